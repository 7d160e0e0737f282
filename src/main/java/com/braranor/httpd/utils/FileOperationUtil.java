/*
 * Helpers that delete, create and name files and folders for the server. Writes go through
 * RootFileWrapper when ASconstant.useRootFileAccess is set, and through plain java.io.File
 * otherwise. createDirectoryPath and resolveLocalPath walk a path one segment at a time, creating
 * missing folders with mkdirs and stopping at the first folder that can't be made.
 * getUniqueFileName probes with exists until it finds a free name. A static map gives the folder
 * name used for each backup DataType.
 */
package com.braranor.httpd.utils;

import android.content.Context;
import android.text.TextUtils;

import com.braranor.backup.composer.DataType;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.braranor.share.constant.ASconstant;
import com.braranor.share.sdk.platform.ASlocalInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileOperationUtil {

    /**
     * Returns true when nothing exists at the path, so a missing file counts as already deleted.
     * Otherwise it reports the result of the root or plain delete.
     */
    public static boolean deleteFile(Context context, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            if (ASconstant.useRootFileAccess) {
                return RootFileWrapper.createRootFile(context, file).delete();
            } else {
                return file.delete();
            }
        }
        return true;
    }

    public static boolean exists(String filePath) {
        // Uses plain File access even in root mode.
        File file = new File(filePath);
        return file.exists();
    }

    public static boolean mkdirs(Context context, File file) {
        // Anything already at that path counts as success, even when it is a regular file rather
        // than a folder.
        if (file.exists()) {
            return true;
        }
        if (ASconstant.useRootFileAccess) {
            return RootFileWrapper.createRootFile(context, file).mkdirs();
        } else {
            return file.mkdirs();
        }
    }

    /**
     * Inserts _1, _2, … before the extension until no entry of that name exists in dstRootPath.
     * Example: with a.txt and a_1.txt present, "a.txt" becomes "a_2.txt". When the only dot is the
     * first character, as in ".nomedia", there is no extension, so the suffix goes at the end:
     * ".nomedia_1".
     */
    public static String getUniqueFileName(String dstRootPath, String dstFileName) {
        String ext = "";
        int index = dstFileName.lastIndexOf(".");
        String name;

        if (index > 0) {
            name = dstFileName.substring(0, dstFileName.lastIndexOf("."));
            ext = dstFileName.substring(dstFileName.lastIndexOf("."));
        } else {
            name = dstFileName;
        }

        // A base name of "." is returned unchanged with no clash check. That base comes from "."
        // itself or from a name such as "..txt".
        if (name.equals(".")) {
            return dstFileName;
        }
        int i = 0;
        while (true) {
            if (i > 0) {
                dstFileName = name + "_" + Integer.toString(i) + ext;
            }
            if (!FileOperationUtil.exists((new File(dstRootPath, dstFileName)).getPath())) {
                break;
            }
            i++;
        }
        return dstFileName;
    }

    /**
     * Makes sure dstPath exists, creates each non-empty segment of bkpPath beneath it, and returns
     * the deepest folder reached. Example: dstPath "/sdcard/out" with bkpPath "a//b" creates
     * /sdcard/out/a and then /sdcard/out/a/b, and returns the latter. If b can't be made, the path
     * of a is returned. Whether making dstPath itself succeeds is not checked.
     */
    public static String createDirectoryPath(Context context, String dstPath, String bkpPath) {
        File root = new File(dstPath);
        if (!root.exists()) {
            if (ASconstant.useRootFileAccess) {
                RootFileWrapper.createRootFile(context, root).mkdirs();
            } else {
                root.mkdirs();
            }
        }
        if (TextUtils.isEmpty(bkpPath)) {
            return root.getAbsolutePath();
        }
        String[] allPath = bkpPath.split("/");
        // A bkpPath made only of slashes splits to an empty array, so dstPath comes back
        // unchanged.
        if (allPath.length < 1) {
            return dstPath;
        }
        for (String item : allPath) {
            if (TextUtils.isEmpty(item))
                continue;
            File current = new File(dstPath, item);
            if (!current.exists()) {
                if (!mkdirs(context, current))
                    return dstPath;
                else
                    dstPath = current.getAbsolutePath();
            } else {
                dstPath = current.getAbsolutePath();
            }

        }
        return dstPath;
    }

    /**
     * An existing file returns true. In plain mode the boolean from createNewFile is ignored, and
     * only an IOException gives false.
     */
    public static boolean createFile(Context context, String path) {
        File f = new File(path);
        if (!f.exists()) {

            if (ASconstant.useRootFileAccess) {
                return RootFileWrapper.createRootFile(context, f).createFile();
            } else {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * An existing path is returned as is. A missing path that lies under the external storage root
     * is rebuilt below that root, one folder per segment, including the last segment, and the
     * deepest folder reached is returned. Example: with root "/sdcard", "/sdcard/x/y" creates
     * /sdcard/x and /sdcard/x/y. Null input, an unknown root, or a path outside the root gives
     * null.
     */
    public static String resolveLocalPath(Context context, String localPath) {
        if (localPath == null) {
            return null;
        }
        File f = new File(localPath);
        if (f.exists()) {
            return localPath;
        }

        String rootDir = ASlocalInfo.getExternalPath();
        if (rootDir == null) {
            return null;
        }
        if (!localPath.startsWith(rootDir)) {
            return null;
        }
        int ii = rootDir.length();
        String tmp = localPath.substring(ii, localPath.length());
        String[] allPath = tmp.split("/");
        if (allPath.length < 1) {
            return rootDir;
        }
        for (String item : allPath) {
            if (TextUtils.isEmpty(item))
                continue;
            File current = null;
            // With an empty root the first segment becomes a bare relative name instead of a child
            // of the root.
            if (TextUtils.isEmpty(rootDir)) {
                current = new File(item);
            } else {
                current = new File(rootDir, item);
            }
            if (!current.exists()) {
                if (!mkdirs(context, current))
                    return rootDir;
                else
                    rootDir = current.getAbsolutePath();
            } else {
                rootDir = current.getAbsolutePath();
            }

        }
        return rootDir;
    }

    /**
     * Folder name for each backup DataType; a type not listed here maps to null. The map is a
     * mutable anonymous HashMap subclass filled in its initializer block.
     */
    public final static Map<DataType, String> dirNamesByDataType;
    static {
        dirNamesByDataType = new HashMap<DataType, String>() {{
            put(DataType.PHONEBOOK,     "Contact");
            put(DataType.SMS,           "Sms");
            put(DataType.MMS,           "Mms");
            put(DataType.CALENDAR,      "Calendar");
            put(DataType.CALLHISTORY,   "CallHistory");
            put(DataType.ALARM,         "Alarm");
            put(DataType.SETTINGS,      "Setting");
            put(DataType.FAVORITES,     "Desktop");
            put(DataType.BLOCK,         "Block");

            put(DataType.WIFI,          "wifi");

            put(DataType.THIRD_PARTY,   "DeskTopLayout");
            put(DataType.CAMERA,        "Camera");
            put(DataType.AUDIO,         "Audio");

            put(DataType.PICS,          "Image");
            put(DataType.VIDEO,         "Video");
        }};
    }
}
