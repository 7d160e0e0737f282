/*
 * File utilities for backup data: recursive directory copy, stream-to-file writes, text reads and
 * writes, guarded directory deletion and media scanning. copyDirectory walks a tree and hands each
 * regular file to copyFile. deleteDir screens out empty and root paths, then deleteDirectory
 * removes children before their parent, with each removal going through deleteFile's fallback to a
 * root-privileged delete. Most methods report failure as false, null or an error string, but
 * createFile and writeStringToFile throw IOException.
 */
package com.braranor.backup.cloudbackup.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.common.PathInfo;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.braranor.util.ApplicationHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class FileHelper {

    private String storageRoot = Environment.getExternalStorageDirectory()
            .getPath() + "/";

    private String baseDir;

    /**
     * The context is not read; the base directory comes from PathInfo.getBaseDir().
     */
    public FileHelper(Context context) {
        baseDir = PathInfo.getBaseDir();
    }

    /**
     * Without a context, the base directory falls back to PathInfo's default.
     */
    public FileHelper() {
        baseDir = PathInfo.getDefaultBaseDir();
    }

    /**
     * Copies the contents of fromDirPath into toDirPath, creating each child directory on the
     * destination before recursing. toDirPath itself must already exist, since only child
     * directories are ensured. The first failure returns false at once and leaves earlier copies
     * in place, and entries that are neither files nor directories are skipped.
     */
    public static boolean copyDirectory(String fromDirPath, String toDirPath) {
        File oldDir = new File(fromDirPath);
        if (!oldDir.exists() || !oldDir.isDirectory()) {
            return false;
        }

        File[] mMediaFiles = oldDir.listFiles();
        // listFiles returns null on an I/O error or when listing is not permitted, which counts as
        // failure.
        if (mMediaFiles == null) {
            return false;
        }
        for (File f : mMediaFiles) {

            // For example, copying /a to /x turns child b.txt into /x/b.txt.
            String toChildFile = toDirPath + File.separator + f.getName();
            if (f.isDirectory()) {
                if (!CommonFunctions.ensureDirectory(toChildFile)) {
                    return false;
                }
                if (!FileHelper.copyDirectory(
                        f.getAbsolutePath(), toChildFile)) {
                    return false;
                }
            } else if (f.isFile()) {
                if (!FileHelper.copyFile(f.getAbsolutePath(), toChildFile)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * copy file
     */
    public static boolean copyFile(String fromFilePath, String toFilePath) {

        // Streams the source into the destination in 1024-byte chunks, creating or truncating the
        // destination. A missing or non-regular source returns false before any stream opens, and
        // any exception prints a stack trace and returns false. The finally block closes the
        // output first, then the input.
        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            File srcFile = new File(fromFilePath);
            File dstFile = new File(toFilePath);
            if (!srcFile.exists() || !srcFile.isFile()) {
                return false;
            }
            is = new FileInputStream(srcFile);
            os = new FileOutputStream(dstFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            os.flush();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

    }

    /**
     * delete a local folder <br/>
     * DO NOT delete file
     */
    private boolean deleteDirectory(File dir) {

        // Refuses null, missing and plain-file arguments, so a bare file path never gets deleted
        // here.
        if (dir == null || !dir.exists() || dir.isFile()) {
            return false;
        }

        File[] files = dir.listFiles();
        if (files != null) {
            // Children go first so the directory is empty when its own delete runs; failures on
            // children are only logged.
            for (File file : files) {
                if (file.isFile()) {
                    boolean result = this.deleteFile(file);
                    ASlog.infoMsg("delete result =" + result);
                } else if (file.isDirectory()) {
                    deleteDirectory(file); // 递规的方式删除文件夹
                }
            }
        }

        // The returned result covers dir itself only, not its children.
        boolean result = this.deleteFile(dir);
        ASlog.infoMsg("dir.delete result =" + result);
        return result;
    }

    /**
     * The result is from the last attempt made, so true means either the plain delete or the root
     * delete succeeded.
     */
    private boolean deleteFile(File file) {
        // 删除失败时尝试用root删除
        boolean result = file.delete();
        if (!result) {
            result = RootFileWrapper.createRootFile(
                    ApplicationHelper.getContext(), file).delete();
            ASlog.infoMsg("delete result =" + result);
        }
        return result;
    }

    /**
     * Returns null when the file is missing or cannot be opened; otherwise the caller owns the
     * reader and must close it. It decodes with the platform default charset, the same one
     * writeStringToFile encodes with.
     */
    public static BufferedReader openReader(String filePath) {
        File file = new File(filePath);
        if (!file.exists())
            return null;

        try {
            FileInputStream in = new FileInputStream(file);
            return new BufferedReader(new InputStreamReader(in,
                    Charset.defaultCharset()));
        } catch (IOException e) {
            ASlog.errorMsg(e.getMessage());
            return null;
        }
    }

    /**
     * 从InputStream中写入到文件。如果出错，则返回错误信息。
     * 失败和成功的判定依据是返回为空或者不为空。为空代表成功，不为空代表出错。
     */
    public static String writeInputStreamToFile2(InputStream in, String dstFilePath) {
        ASlog.debugTagged("FileHelper", "writeInputStreamToFile start dstPath=" + dstFilePath);
        FileOutputStream out = null;
        // Records the failure so it can be returned as a message; a close failure is recorded
        // later and replaces an earlier write failure.
        Exception exception = null;
        try {
            File dstFile = new File(dstFilePath);
            // Creates or truncates the destination; a missing parent directory ends up in the
            // catch block.
            out = new FileOutputStream(dstFile);
            byte[] buffer = new byte[1024];
            int length;
            // Reads the input to its end but never closes it, so closing in stays with the caller.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } catch (Exception e) {
            exception = e;
            ASlog.errorWithThrowable("FileHelper", "writeInputStreamToFile() failed", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    exception = e;
                    e.printStackTrace();
                }
            }
        }

        ASlog.debugTagged("FileHelper", "writeInputStreamToFile end");
        if (exception != null) {
            return exception.getMessage();
        }
        return null;
    }

    /**
     * createNewFile returns false when the file already exists, which is only logged, and the File
     * is returned either way; a missing parent directory throws IOException instead.
     */
    public File createFile(String path) throws IOException {
        File file = new File(path);
        boolean result = file.createNewFile();
        ASlog.infoMsg("createNewFile result =" + result);
        return file;
    }

    /**
     * delete a folder locally,this function is strong we can delete any local
     * stuff even root stuff note that only folder can be delete
     */
    public boolean deleteDir(String dirName) {
        ASlog.debugTagged("lwp", "lwp enter delDir dirName=" + dirName);
        // Refuses empty names and the root directory, with or without a trailing slash, compared
        // case-insensitively; for example, if getRootDir() returned /r, both /r and /R/ give false
        // while /r/x goes on.
        if ((TextUtils.isEmpty(dirName)) || dirName.equalsIgnoreCase(PathInfo.getRootDir()) || dirName.equalsIgnoreCase(PathInfo.getRootDir() + "/")) {
            return false;
        }

        // defaultIfEmpty cannot change dirName at this point, since empty names have already
        // returned.
        File dir = new File(defaultIfEmpty(dirName));
        try {
            return deleteDirectory(dir);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }

    /**
     * Maps null or empty input to the empty string and returns any other string unchanged.
     */
    private String defaultIfEmpty(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    /**
     * Asks the media scanner to index one file path. Directories are ignored, and a null context
     * or an empty path does nothing. The scan is started with no MIME type and no completion
     * callback, so the method returns before indexing finishes.
     */
    public void scanMediaFile(String path, Context context) {
        ASlog.debugMsg("input path: " + path);
        File file = new File(path);
        if (file.isDirectory() == true) {
            return;
        }
        if (context != null && !TextUtils.isEmpty(path)) {
            MediaScannerConnection.scanFile(context, new String[] {
                    path
            }, null, null);
        }
    }

    /**
     * Returns false without touching the file when either argument is null. Otherwise it writes
     * content in the platform default charset, appending or truncating according to isAppend, and
     * returns true. I/O errors reach the caller after the finally block closes both streams.
     */
    public boolean writeStringToFile(File file, String content, boolean isAppend)
            throws IOException {
        boolean result = false;
        if (null == content || null == file) {
            return result;
        }
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            fos = new FileOutputStream(file, isAppend);
            osw = new OutputStreamWriter(fos, Charset.defaultCharset());
            osw.write(content);
            osw.flush();
            result = true;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            if (osw != null) {
                osw.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        return result;
    }

}
