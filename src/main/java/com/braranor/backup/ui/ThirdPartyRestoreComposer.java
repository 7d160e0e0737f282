/*
 * Adapts a BackupProxy to the Composer contract for one remote app's restore. prepareOutputDir
 * runs runRestore on the stored path with isOldVersion and remainPath both false, and returns its
 * status code.
 */
package com.braranor.backup.ui;

import android.content.Context;

import com.braranor.backup.composer.Composer;
import com.braranor.log.ASlog;

public class ThirdPartyRestoreComposer extends Composer {

    BackupProxy proxy;
    String restorePath;

    public ThirdPartyRestoreComposer(Context context, BackupProxy proxy) {
        super(context);
        this.proxy = proxy;
        errorCount = 1;
        dataType = proxy.dataType;
    }

    @Override
    public int prepareOutputDir() {
        ASlog.infoTagged("", "third compose");
        return proxy.runRestore(restorePath, false, false);
    }

    public void releaseProxy(){
        proxy = null;
    }



    public String setRestorePath(String path) {
        restorePath = path;
        return path;
    }

    @Override
    public String getSubFolder() {
        // The package name comes from appInfo, which is set only after the service connects.
        return proxy.appInfo.getPackageName();
    }

    @Override
    public boolean isRemote(){
        return true;
    }
}
