/*
 * Tests whether optimized .odex files exist for an installed APK, either next to it or in arm and
 * arm64 subfolders of its directory.
 */
package com.braranor.share.sdk.provide;

import java.io.File;

public class ASappProvider {

    public class ASappInfo {
    }

    public static boolean hasOdexFile(String apkPath) {
        String tmp = "";
        // Cuts the path at the first ".apk", so "/system/app/Foo.apk" checks
        // "/system/app/Foo.odex".
        int index = apkPath.indexOf(".apk");

        if (index != -1) {
            tmp = apkPath.substring(0, index);
        }

        String odexPath = tmp + ".odex";

        File odexFile = new File(odexPath);
        if (odexFile.exists()) {
            return true;
        }

        return false;
    }

    /**
     * For "/system/app/Foo/Foo.apk" this checks "/system/app/Foo/arm/Foo.odex" and then
     * "/system/app/Foo/arm64/Foo.odex", returning true if either exists.
     */
    public static boolean hasArmOdex(String apkPath) {
        int apkLength = apkPath.length();
        int slashIndex = apkPath.lastIndexOf("/");
        String apkName = apkPath.substring(slashIndex + 1, apkLength);
        int apkIndex = apkName.indexOf(".apk");
        String tmp = apkName;
        if (apkIndex != -1) {
            tmp = apkName.substring(0, apkIndex);
        }

        String preApkPath = "";
        // Without a slash the prefix stays empty, so the checked paths start at "/arm/".
        if (slashIndex != -1) {
            preApkPath = apkPath.substring(0, slashIndex);
        }

        String armOdexPath = preApkPath + "/arm/" + tmp + ".odex";

        File armOdexFile = new File(armOdexPath);
        if (armOdexFile.exists()) {
            return true;
        }

        String arm64OdexPath = preApkPath + "/arm64/" + tmp + ".odex";
        File arm64OdexFile = new File(arm64OdexPath);
        if (arm64OdexFile.exists()) {
            return true;
        }

        return false;
    }
}
