/*
 * Restores one downloaded CloudTransItem on a background thread. App items are installed through
 * RootWraper, after unzipping when the file is a "#zip" bundle; every other type goes to a restore
 * Composer from ComposerFactory, which writes into an internal or external cache folder chosen by
 * type. Except when the task was stopped before it began, the work ends in finishRestore, which
 * sets the item state, reports to the LocalProcessCallback and deletes temporary data. setStopped
 * can arrive from another thread at any time, so stopped and composer are volatile, and the flag
 * is passed to the composer whenever one exists.
 */
package com.talletia.cloud.backup.module.engine.restore.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.ComposerFactory;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.composer.launcher.DeskTopRestoreComposer;
import com.braranor.backup.composer.launcher.LauncherInstance;
import com.braranor.backup.reporter.IProgressReporter;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.RootWraper;
import com.braranor.weshare.cpnew.CpType;
import com.braranor.weshare.cpnew.util.ApkInstallResultUtil;
import com.talletia.cloud.backup.module.engine.base.LocalProcessCallback;
import com.talletia.cloud.backup.module.entity.CloudTransItem;
import com.talletia.cloud.utils.CloudBackupUtils;
import com.talletia.cloud.utils.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 下载还原操作
 */
public class CRestoreTask extends AsyncTask<Void, Void, Void> {
    private volatile boolean stopped = false;
    private CloudTransItem transItem;
    private volatile Composer composer = null;
    private Context context;
    private LocalProcessCallback callback = null;

    public CRestoreTask(CloudTransItem cloudTransItem, Context context) {
        transItem = cloudTransItem;
        this.context = context;
    }


    /**
     * Runs on the background thread, so the callback does too. srcPath is not read here. State 410
     * is written on success and 420 on failure.
     */
    private void finishRestore(boolean isSuccess, String srcPath) {
        ASlog.debugTagged("CRestoreTask", "finishRestore-:" + isSuccess);

        if (isSuccess) {
            transItem.setState(410);
        } else {
            transItem.setState(420);
        }

        // The callback is notified before temporary data for the item type is deleted.
        if (callback != null) {
            callback.onItemProcessed(transItem);
        }
        CloudBackupUtils.deleteTmpData(transItem.getItemType());
    }


    private List<String> unzipApks(String srcPath) {
        // Each call unzips into a new folder named by a random long under the external cache path.
        String dstDir = CloudBackupUtils.getExternalCloudCachePath(context)
                + String.valueOf(new Random().nextLong());
        try {
            ZipUtil.unzip(srcPath, dstDir);
        } catch (Exception e) {
            ASlog.errorThrowable("unzip file failed ", e);
        }
        File dstFile = new File(dstDir);
        List<String> files = new ArrayList<>();
        if (dstFile.exists() && dstFile.isDirectory()) {
            File[] apkFiles = dstFile.listFiles();
            if (apkFiles != null && apkFiles.length > 0) {
                for (File f : apkFiles) {
                    if (f != null && f.getPath().endsWith("apk")) {
                        files.add(f.getAbsolutePath());
                    }
                }
            }
        }

        // Returns null, not an empty list, when no entry name ends in "apk".
        return files.size() <= 0 ? null : files;
    }


    private void installApk(CloudTransItem transItem) {

        // Installers are set up lazily; if none exists even after setup, the item fails without
        // touching the file.
        if (!RootWraper.hasInstaller()) {
            RootWraper.initInstallers(context.getApplicationContext());
            ASlog.errorTagged("CRestoreTask", "RootWraper.init");
        }
        if (!RootWraper.hasInstaller()) {
            finishRestore(false, null);
            ASlog.errorTagged("CRestoreTask", "!RootWraper.canInstallSilent after init return");
            return;
        }

        // Only the first sub file is installed, and the downloaded package is read from its
        // preview path.
        String path = transItem.getSubFiles().get(0).getPreviewPath();
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            finishRestore(false, null);
            ASlog.errorTagged("CRestoreTask", "installApk-error-path:" + transItem.getSubFiles().get(0).getThumbPath());
            return;
        }
        int installRet;
        if (path.endsWith("#zip")) {
            List<String> files = unzipApks(path);
            installRet = RootWraper.runCommands(files);
        } else {
            installRet = RootWraper.runCommand(path);
        }

        // A non-zero result fails the item. When the installer's error text maps to a positive
        // string resource id, the item's path is overwritten with that message text.
        if (installRet != 0) {
            String reason = RootWraper.getErrorInfo();
            ASlog.errorTagged("CRestoreTask", "examplecloud install apk error installRet:" + installRet + "--" + reason);
            if (reason != null) {
                int errCode = ApkInstallResultUtil.toErrorStringRes(reason, 0);
                if (errCode > 0) {
                    transItem.setPath(context.getString(errCode));
                }
            }
            finishRestore(false, null);
        } else {
            finishRestore(true, null);
        }
        // The downloaded file is deleted only after a result is reported; the early returns above
        // leave it in place.
        new File(path).delete();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A task that is stopped or cancelled before it runs reports nothing to the callback, so
        // the engine's finished count leaves it out.
        if (stopped || isCancelled()) {
            return null;
        }
        DataType dataType = CpType.getDataType(transItem.getItemType());
        String outputDir = CloudBackupUtils.getCloudCachePath(context);
        // Settings, launcher and block restores use the external cache path; all other types keep
        // the internal one.
        if (dataType == DataType.SETTINGS
                || dataType == DataType.LAUNCHER
                || dataType == DataType.BLOCK) {
            outputDir = CloudBackupUtils.getExternalCloudCachePath(context);
        }
        if (TextUtils.isEmpty(outputDir)) {
            finishRestore(false, null);
            return null;
        }

        if (dataType == DataType.LAUNCHER) {
            LauncherInstance.getInstance().setHandled(true);
        }

        if (dataType == DataType.APPS) {
            installApk(transItem);
        } else {
            Composer composer = ComposerFactory.createRestoreComposer(dataType, context, outputDir);
            composer.setReporter(progressReporter);
            this.composer = composer;
            // Checked again after the composer is published: a setStopped call made before the
            // assignment found composer null, so the cancellation is applied here instead.
            if (stopped) {
                composer.setCancelled(true);
            }
            if (dataType == DataType.LAUNCHER) {
                composer.setOneKeyMode(true); // 设置当前为一键式
            }

            if (composer.isRemote()) {
                int result = composer.prepareOutputDir();
                // 8193: OKB_TASK_SUCCESS
                if (result == 8193) {
                    String srcPath = outputDir + composer.getSubFolder();
                    ASlog.debugTagged("CRestoreTask", "start:" + dataType + "--OKB_TASK_SUCCESS:" + srcPath);
                    // On success finishRestore runs before the composer reports the result code.
                    finishRestore(true, srcPath);
                    composer.reportProgress(result);
                } else {
                    ASlog.debugTagged("CRestoreTask", "start:" + dataType + "--result:" + result);
                    composer.clearData();
                    finishRestore(false, null);
                }
            } else {
                // A composer that is not remote counts as a failure without preparing any output.
                finishRestore(false, null);
            }
            // A desktop restore composer releases its proxy after success and after failure alike.
            if (composer instanceof DeskTopRestoreComposer) {
                ((DeskTopRestoreComposer) composer).releaseProxy();
                ASlog.debugTagged("CRestoreTask", "dev setClearProxy");
            }
        }
        return null;
    }

    public void setStopped(boolean stopped) {

        this.stopped = stopped;
        if (composer != null) {
            composer.setCancelled(stopped);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    /**
     * Every method is empty, so composer events are ignored and the engine learns of progress only
     * through finishRestore.
     */
    private IProgressReporter progressReporter = new IProgressReporter() {
        @Override
        public void notifyBegin(Composer source) {

        }

        @Override
        public void notifyProgress(int total, int position) {

        }

        @Override
        public void notifySuccess(Composer source) {

        }

        @Override
        public void notifyFailed(Composer source, String reason) {

        }

        @Override
        public void notifyCompleted(Composer source, Bundle result) {

        }

        @Override
        public void notifyResult(int state) {

        }

        @Override
        public void notifyEnd() {

        }
    };
    public void setCallback(LocalProcessCallback callback) {
        this.callback = callback;
    }

}
