/*
 * Adapts a BackupProxy to the Composer contract for one remote app's backup. prepareOutputDir runs
 * the whole remote backup synchronously through the proxy and returns its status code. Cancelling
 * stops the remote task, and the subfolder name matches the one runBackup appends to the path.
 */
package com.braranor.backup.ui;

import android.content.Context;

import com.braranor.backup.composer.Composer;
import com.braranor.log.ASlog;

public class ThirdPartyBackupComposer extends Composer {

    BackupProxy proxy;
    String backupPath;

    public ThirdPartyBackupComposer(Context context,BackupProxy proxy) {
        super(context);
        this.proxy = proxy;
        // The error count starts at 1, and dataType is copied from the proxy at construction, so
        // later changes to proxy.dataType are not seen.
        errorCount = 1;
        dataType = proxy.dataType;
    }

    @Override
    public synchronized void setCancelled(boolean cancel) {
        super.setCancelled(cancel);
        if(cancel){
            proxy.stopBackupService();
        }
    }

    @Override
    public int prepareOutputDir() {
        ASlog.infoTagged("", "third compose");
        return proxy.runBackup(backupPath, false);
    }

    @Override
    public String getSubFolder() {
        if(proxy!=null && proxy.getPackageName().equals("com.talletia.mifavor.launcher"))
            return "DeskTopLayout";
        return proxy.getPackageName();
    }

    public void releaseProxy(){
        proxy = null;
    }

    public String setBackupPath2(String path) {
        backupPath = path;
        return path;
    }

    @Override
    public boolean isRemote(){
        return true;
    }
}
