/*
 * Maps a remote backup key to a local file path for restore and makes sure the parent directory
 * exists. For types that CloudBackupUtils marks as needing backup, the file goes into the cloud
 * cache folder under the key's last two segments; for other types, the account path and type
 * prefix are cut from the key. Each non-null result then passes through resolveRestorePath, which
 * moves paths that fall under external Android/data or Android/obb folders.
 */
package com.talletia.cloud.backup.module.engine.restore.download;

import android.content.Context;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.talletia.cloud.utils.CloudBackupUtils;

import java.io.File;
import java.io.IOException;

/**
 * restore 配置工具类
 */
public class CLoadUtility {
    /**
     * Returns the path up to, but not including, the last separator; when there is no separator
     * the substring call throws, the exception is caught, and null is returned.
     */
    private static String getParentDir(String path) {
        int tail = path.lastIndexOf(File.separator);
        String dir = null;
        try {
            dir = path.substring(0, tail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dir;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the trailing separator added to the
     * prefix stops a sibling such as "/cache2" from matching the base "/cache". Any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 不同的模块保存至不同的目录
     */
    public static String getSavePathFromKey(Context context, String remoteKey, String accountPath, String type) {
        String savePath = null;
        if (CloudBackupUtils.isTypeNeedBackup(type)) {
            String[] names = remoteKey.split("/");
            String cacheDir = CloudBackupUtils.getCloudCachePath(context);
            // For the key "x/contacts/a.vcf" this gives cacheDir + "contacts" + separator +
            // "a.vcf"; a key ending in "../a.vcf" resolves above cacheDir and is rejected below.
            savePath = cacheDir + names[names.length - 2]
                    + File.separator + names[names.length - 1];
            if (!isInsideDir(cacheDir, savePath)) {
                ASlog.errorTagged("CLoadUtility", "getSavePathFromKey invalid key:" + remoteKey);
                return null;
            }
            // App items get an .apk extension unless the name ends with the "#zip" marker, which
            // CRestoreTask later unzips.
            if ("app".equals(type) && !names[names.length - 1].endsWith("#zip")) {
                savePath += ".apk";
            }
            ASlog.debugTagged("CLoadUtility", "getSavePathFromKey:" + savePath);
        } else {
            try {
                // For example, with an accountPath of length 10 and type "photo", the first 15
                // characters are dropped; a key shorter than that throws, the exception is caught,
                // and savePath stays null.
                savePath = remoteKey.substring(accountPath.length() + type.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (savePath != null) {
            savePath = resolveRestorePath(savePath);
            String dir = getParentDir(savePath);
            File file = new File(dir);
            // A failed mkdirs turns the whole result into null, so callers get null both for
            // rejected keys and for folders that could not be created.
            if (!file.exists()) {
                boolean mak = file.mkdirs();
                ASlog.debugTagged("CLoadUtility", "getSavePathFromKey dir:" + dir + "--mak:" + mak);
                if (!mak) {
                    ASlog.errorTagged("CLoadUtility", "make dir fail");
                    savePath = null;
                }
            }
        }

        return savePath;
    }

    /**
     * 判断给定路径是否可还原至设备
     *
     * @param path 源路径或文件名
     * @return 可还原：true，不可还原：false
     */
    private static boolean isRestorablePath(String path) {
        // The prefixes are matched case-sensitively against the part of the path after the package
        // data folder.
        return path.startsWith("cloudBackup/Setting")
                || path.startsWith("cloudBackup/Block")
                || path.startsWith("cloudBackup/DeskTopLayout")
                || path.startsWith("cloudBackup/app");
    }

    /**
     * 替换路径中的特定段，以便可还原至设备
     *
     * @param savePath 原路径
     * @return 调整后的路径，便于顺利还原至设备
     */
    public static String resolveRestorePath(String savePath) {
        // The external Android/data and Android/obb check ignores case, but the package folder
        // check below is case-sensitive.
        if (savePath == null) {
            return savePath;
        }
        if (savePath.toLowerCase().contains((ASlocalInfo.getExternalPath() +
                "/Android/data/").toLowerCase()) ||
                savePath.toLowerCase().contains((ASlocalInfo.getExternalPath() +
                        "/Android/obb/").toLowerCase())) {
            if (!savePath.contains("Android/data/com.talletia.cloud/")) {
                // A data or obb path outside the package folder is cut down to its last segment
                // and placed in a fixed restore folder on external storage.
                return ASlocalInfo.getExternalPath() + "/ZTECloud/CloudRestore/"
                        + savePath.substring(savePath.lastIndexOf('/') + 1);
            }
            String pathTail = savePath.substring(savePath.indexOf("Android/data/com.talletia.cloud/")
                    + "Android/data/com.talletia.cloud/".length());
            // A tail that matches none of the restorable prefixes keeps its original full path.
            if (isRestorablePath(pathTail)) {
                savePath = ASlocalInfo.getExternalPath() + File.separator + "ZTECloud/"
                        + pathTail;
            }
        }
        return savePath;
    }
}
