package com.braranor.zte6939;

import com.talletia.zbackup.BindPlatService;
import com.talletia.zbackup.platservice.IZBackupPlatServiceInstallCallback;

import java.util.List;

/**
 * Installs through the platform service.
 */
public class RootPlatServiceInstaller {
    public String installApk(String apkPath) {
        return BindPlatService.getInstance().installApk(apkPath, new IZBackupPlatServiceInstallCallback.Stub() {
        }) ? "Success" : "Failure";
    }

    public String installApks(List<String> apkPaths) {
        return BindPlatService.getInstance().installApks(apkPaths, new IZBackupPlatServiceInstallCallback.Stub() {
        }) ? "Success" : "Failure";
    }

    public boolean killProcess(String packageName) {
        return BindPlatService.getInstance().killProcess(packageName);
    }
}
