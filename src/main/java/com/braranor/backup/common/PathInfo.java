package com.braranor.backup.common;

import android.content.Context;
import android.os.Environment;

import com.braranor.share.sdk.platform.ASlocalInfo;

/**
 * Storage paths of the backup engine: the phone storage root, the removable card, the app's own
 * data folder on storage and the app-private data root.
 */
public class PathInfo {
    /** 0 = phone storage, 1 = SD card, 2 = OTG. */
    public static int backupPathType = 0;

    private static final String DATA_PATH = "/data/data/";

    /** The app's data folder on phone storage, ending with "/". */
    public static String getRootPath() {
        return ASlocalInfo.getCloudDataPath();
    }

    /** The phone storage root, without a trailing "/". */
    public static String getRootPath(Context context) {
        return getStoragePath();
    }

    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getStoragePath(Context context) {
        return getStoragePath();
    }

    public static String getInternalRootPath(Context context) {
        return getStoragePath();
    }

    public static String getExternalStoragePath(Context context) {
        return getStoragePath();
    }

    public static String getSdPath(Context context) {
        return getStoragePath();
    }

    public static String getLocalRoot(Context context) {
        return getStoragePath();
    }

    public static String getInnerStoragePath(Context context) {
        return getStoragePath();
    }

    public static String getPhoneStoragePath() {
        return getStoragePath();
    }

    public static String getInnerSdcardPath() {
        return getStoragePath();
    }

    public static String getRootDir() {
        return getStoragePath();
    }

    /** The removable card, null when none is mounted. */
    public static String getSdCardExtPath() {
        return ASlocalInfo.getRemovableStoragePath();
    }

    /** No OTG volume is known to this build. */
    public static String getOtgPath() {
        return null;
    }

    /** Files under here are readable only through root and are copied out first. */
    public static String getPathTwoRoot() {
        return DATA_PATH;
    }

    public static String getRootOnlyPath() {
        return DATA_PATH;
    }

    public static String getDataPath() {
        return DATA_PATH;
    }

    public static String getAppDataRoot() {
        return DATA_PATH;
    }

    public static String getBackupPath() {
        return ASlocalInfo.getBackupPath() + "/";
    }

    public static String getBaseDir() {
        return getRootPath();
    }

    public static String getDefaultBaseDir() {
        return getRootPath();
    }

    public static int getStorageLocation() {
        return backupPathType;
    }

    public static int getStorageType() {
        return backupPathType;
    }

    public static int getTargetStorageType() {
        return backupPathType;
    }

    public static String convertPath(String path) {
        return path;
    }

    public static String checkPath(String path) {
        return path;
    }

    public static String resolvePath(String path) {
        return path;
    }
}
