/*
 * Copies an APK with root file access into a destination folder under a given file name, and
 * deletes the copy when the composer reports cancellation. prepareCopy must run first: it stores
 * srcFile and dstFile in fields and creates the destination folder and an empty destination file.
 * The two public copy methods then read those fields. The two methods differ only in where the
 * root context comes from and in whether they accept a null composer.
 */
package com.braranor.backup.application;

import android.content.Context;

import com.braranor.backup.composer.Composer;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.util.StringReplaceUtil;

import java.io.File;
import java.io.IOException;

public class AppsCopyAppToSD {

    /**
     * Set by each prepareCopy call and read by the copy that follows it, so each call replaces the
     * previous pair.
     */
    private File srcFile = null;
    private File dstFile = null;
    private Context context = null;

    public AppsCopyAppToSD(Context context) {
        this.context = context;
    }

    /**
     * Returns false when the source is missing or when creating the folder or file throws; a false
     * result from mkdirs or createFile is only logged.
     */
    private boolean prepareCopy(String srcFileName, String dstFilePath, String copyApkName) {
        srcFile = new File(srcFileName);
        if (!srcFile.exists()) {
            return false;
        }
        File mDirFileDstFilePath = new File(dstFilePath);
        // Plain concatenation, so dstFilePath needs a trailing separator: /sdcard/apk/ plus a.apk
        // gives /sdcard/apk/a.apk, while /sdcard/apk gives /sdcard/apka.apk.
        dstFile = new File(dstFilePath + copyApkName);
        try {
            if (!mDirFileDstFilePath.exists()) {
                boolean result = RootFileWrapper.createRootFile(context, mDirFileDstFilePath).mkdirs();
                ASlog.debugMsg("Create the path:" + StringReplaceUtil.maskString(dstFilePath)
                        + "result is " + result);
            }

            if (!dstFile.exists()) {
                boolean result = RootFileWrapper.createRootFile(context, dstFile).createFile();
                ASlog.debugMsg("Create the path:" + StringReplaceUtil.maskString(dstFilePath)
                        + "result is " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * composer is used without a null check, both for its context and for its cancel flag, so
     * callers must pass one.
     */
    public boolean copyAppToSd(String srcFileName, String dstFilePath, String copyApkName, Composer composer) {
        if (srcFileName == null || dstFilePath == null || copyApkName == null) {
            return false;
        }

        if (!prepareCopy(srcFileName, dstFilePath, copyApkName)) {
            return false;
        }

        boolean ret = RootFileWrapper.createRootFile(composer.getContext(), srcFile).copyTo(dstFile);

        // Checked only after the copy finishes; the copied file is removed, yet ret still reports
        // the result of the copy itself.
        if (composer.isCancelled()) {
            if (dstFile != null && dstFile.exists()) {
                File pathFile = dstFile;
                boolean result = RootFileWrapper.createRootFile(composer.getContext(), pathFile).delete();
                ASlog.debugMsg("delete file result = " + result);
            }
        }
        return ret;
    }

    /**
     * Follows the same steps as copyAppToSd, but uses the context given to the constructor and
     * skips the cancel check when composer is null.
     */
    public boolean copyAppFile(String srcFileName, String dstFilePath,
                               String copyApkName, Composer composer) throws IOException {
        if (srcFileName == null || dstFilePath == null || copyApkName == null) {
            return false;
        }

        if (!prepareCopy(srcFileName, dstFilePath, copyApkName)) {
            return false;
        }

        File dstToFile = dstFile;
        boolean ret = RootFileWrapper.createRootFile(context, srcFile).copyTo(dstToFile);

        if (composer != null && composer.isCancelled()) {
            File delDstFile = dstFile;
            if (delDstFile != null && delDstFile.exists()) {
                boolean result = RootFileWrapper.createRootFile(context, delDstFile).delete();
                ASlog.debugMsg("delete file result = " + result);
            }
        }
        return ret;
    }
}
