/*
 * Static file helpers for the attachment code: recursive delete, path-guarded delete and existence
 * checks, MD5 hashing, and size and modification-time reads. Where a helper checks for empty paths
 * or missing files, it returns null, 0 or false instead of throwing.
 */
package cn.dradaria.cloud.sync.attachment;

import android.text.TextUtils;

import cn.dradaria.cloud.utils.CommonUtil;
import cn.dradaria.cloud.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                // Children are deleted first because File.delete cannot remove a non-empty
                // directory. listFiles returns null on an I/O error, and then only the directory
                // delete is tried.
                File[] files = fileOrDirectory.listFiles();
                if (files != null) {
                    for (File child : files) {
                        deleteRecursively(child);
                    }
                }
                fileOrDirectory.delete();
            }
        }
    }

    public static void deleteFile(String filePath) {
        // Paths rejected by CommonUtil.isSafePath are left untouched, with no signal to the
        // caller.
        if (!CommonUtil.isSafePath(filePath)) {
            return;
        }
        final File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    public static String getFileMd5(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }

        MessageDigest digest = null;
        FileInputStream in = null;

        // The file is hashed in 1024-byte chunks, so a large attachment is never read into memory
        // at once.
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Signum 1 makes the digest a positive number, and the hex form is not zero-padded: a
        // digest whose first byte is 0x0a gives 31 characters instead of 32.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return bigInt.toString(16);
    }

    public static long getFileSize(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }

        File file = new File(filePath);
        // A missing file or a directory also returns 0, so 0 does not tell an empty file from an
        // absent one.
        if (!(file.exists() && file.isFile())) {
            if (LogUtil.DEBUG)
                LogUtil.d("\u6587\u4ef6\u4e0d\u5b58\u5728\u6216\u4e0d\u662f\u6587\u4ef6" + filePath);
            return 0;
        }

        return file.length();
    }

    public static long getLastModifiedSeconds(String filePath) {
        final File file = new File(filePath);
        // Milliseconds are truncated to whole seconds, so 1500 becomes 1; a missing file yields 0
        // because File.lastModified returns 0 for it.
        return file.lastModified() / 1000;
    }

    public static boolean isFileExists(String filePath) {
        if (!CommonUtil.isSafePath(filePath)) {
            return false;
        }
        final File file = new File(filePath);
        return file.exists();
    }

}
