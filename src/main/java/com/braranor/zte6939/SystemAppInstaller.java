package com.braranor.zte6939;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.braranor.rootmgr.util.ShellUtils;

/**
 * Installs with the rights of a system app.
 */
public class SystemAppInstaller {

    public static boolean checkSystemApp(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** The pm output, which holds "Success" when the package was installed. */
    public String installApk(String apkPath) {
        ShellUtils.CommandResult result = ShellUtils.executeSingle("pm install -r " + apkPath, false, true);
        return result.successMsg != null && !result.successMsg.isEmpty() ? result.successMsg : result.errorMsg;
    }

    public boolean forceStopApp(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(packageName);
        ShellUtils.CommandResult result = ShellUtils.executeSingle("am force-stop " + packageName, false, true);
        return result.errorMsg == null || result.errorMsg.isEmpty();
    }
}
