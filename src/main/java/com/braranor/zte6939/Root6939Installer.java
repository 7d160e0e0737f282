package com.braranor.zte6939;

/**
 * Installs through the vendor app service.
 */
public class Root6939Installer {
    public String installApk(String apkPath) {
        return Zte6939Client.getInstance().installApk(apkPath);
    }
}
