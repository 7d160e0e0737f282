package com.braranor.zte6939;

import android.content.Context;

import com.braranor.rootmgr.RootInstalld;

/**
 * Installs through the installd pm service command.
 */
public class RootInstalldInstaller {
    private final RootInstalld installd = new RootInstalld();

    public String installApk(String apkPath) {
        return installd.installApk(apkPath) == 0 ? "Success" : installd.getMessage();
    }

    public boolean forceStopApp(Context context, String packageName) {
        return installd.forceStop(packageName) == 0;
    }
}
