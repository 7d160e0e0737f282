/*
 * Looks up a package's version code through the package manager. Because every exception is
 * swallowed, an uninstalled package or any failed lookup gives 0 instead of throwing.
 */
package com.braranor.weshare.activity.permmgr;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApplicationUtil {

    public static int getVersionCode(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }
}
