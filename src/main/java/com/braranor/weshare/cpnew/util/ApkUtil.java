/*
 * Reads the SDK version bounds of a package from its PackageInfo's applicationInfo fields.
 */
package com.braranor.weshare.cpnew.util;

import android.content.pm.PackageInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ApkUtil {
    public static int getMinSdkVersion(PackageInfo pi) throws IOException, XmlPullParserException {
        return pi.applicationInfo.minSdkVersion;// 获取最小sdk版本
    }

    /**
     * Reads targetSdkVersion from the installed application info, like getMinSdkVersion.
     */
    public static int getTargetSdkVersion(PackageInfo pi) throws IOException, XmlPullParserException {
        return pi.applicationInfo.targetSdkVersion;
    }
}
