/*
 * Uploads a device's backup to an OSS bucket, with every object key starting with localTag.
 * startTimedTrans first uploads a JSON "config" object and keeps its bytes in configData. Locally
 * prepared items then arrive through processCallback and are appended to sendItems.
 * nextFileToTransfer walks sendItems using runIndex and each item's transCount, and transferFile
 * uploads the chosen file as a single put or, for large files, a resumable upload. The callbacks
 * send results to messageHandler or onProcessSendFail. Once every item is reported and sent,
 * hasUnfinishedFiles re-uploads configData as "config_confirm", but only if no failure has cleared
 * it.
 */
package com.talletia.cloud.backup.module.engine.backup.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.file.IRootFile;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.braranor.weshare.cpnew.SubFile;
import com.braranor.weshare.cpnew.evt.EvtCpItemStChanged;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.module.aliOss.utils.OssConfig;
import com.talletia.cloud.backup.module.engine.base.BaseOssEngine;
import com.talletia.cloud.backup.module.engine.base.LocalProcessCallback;
import com.talletia.cloud.backup.module.entity.CloudTransItem;
import com.talletia.cloud.utils.CloudBackupType;
import com.talletia.cloud.utils.CloudBackupUtils;
import com.talletia.cloud.utils.PreferenceUtils;
import com.talletia.cloud.utils.ZipUtil;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CUploadManager extends BaseOssEngine {
    private final static String TAG = "CUploadManager";
    /**
     * Static, so it is shared by every instance. startTimedTrans fills it, and it is cleared by
     * non-timeout failures and by deleted source files. hasUnfinishedFiles sends the
     * "config_confirm" object only while it holds bytes, so a single failed item suppresses the
     * confirmation.
     */
    private static byte[] configData;
    /**
     * Holds only the most recent delete request from deleteKey, and each call overwrites it.
     * Uploads are kept in uploadTask instead, so cancel and releaseResources cancel this one
     * separately.
     */
    OSSAsyncTask ossTask;

    /**
     * Shared by the config upload, the config_confirm upload and every non-resumable file upload.
     * All of them therefore end in the same two paths: message 1 on success, or onProcessSendFail
     * on failure.
     */
    protected OSSCompletedCallback putCallback = new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

        @Override
        public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
            ASlog.debugTagged(TAG, "onFailure:");
            // Stays empty if the SDK reports neither exception.
            String message = "";
            if (clientException != null) {
                clientException.printStackTrace();
                message = clientException.getMessage();
                ASlog.debugTagged(TAG, "onFailure clientException:" + message + "--network:" + isNetworkOk(context));
            }
            if (serviceException != null) {
                ASlog.errorTagged(TAG, "ErrorCode" + serviceException.getErrorCode());
                ASlog.errorTagged(TAG, "RequestId" + serviceException.getRequestId());
                ASlog.errorTagged(TAG, "HostId" + serviceException.getHostId());
                ASlog.errorTagged(TAG, "RawMessage" + CloudBackupUtils.encryptDeviceId(serviceException.getRawMessage()));
                // Assigned after the client message, so when both exceptions are present the
                // service message is the one passed on.
                message = serviceException.getMessage();
                ASlog.debugTagged(TAG, "onFailure serviceException:" + message);
            }
            onProcessSendFail(message, clientException, serviceException, false);
        }

        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
            ASlog.debugTagged(TAG, "onSuccess:" + CloudBackupUtils.encryptDeviceId(request.getObjectKey()));
            messageHandler.sendEmptyMessage(1);
        }
    };

    /**
     * Mirrors putCallback for uploads made through asyncResumableUpload, which covers files over
     * the size threshold in transferFile.
     */
    protected OSSCompletedCallback resumableCallback = new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {

        @Override
        public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
            ASlog.debugTagged(TAG, "onFailure:");
            String message = "";
            if (clientException != null) {
                clientException.printStackTrace();
                message = clientException.getMessage();
                ASlog.debugTagged(TAG, "onFailure clientExcepion:" + message + "--network:" + isNetworkOk(context));
            }
            if (serviceException != null) {
                ASlog.errorTagged(TAG, "ErrorCode" + serviceException.getErrorCode());
                ASlog.errorTagged(TAG, "RequestId" + serviceException.getRequestId());
                ASlog.errorTagged(TAG, "HostId" + serviceException.getHostId());
                ASlog.errorTagged(TAG, "RawMessage" + CloudBackupUtils.encryptDeviceId(serviceException.getRawMessage()));
                message = serviceException.getMessage();
                ASlog.debugTagged(TAG, "onFailure serviceException:" + message);
            }
            onProcessSendFail(message, clientException, serviceException, false);
        }

        @Override
        public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
            System.currentTimeMillis();
            ASlog.debugTagged(TAG, "onSuccess:" + CloudBackupUtils.encryptDeviceId(request.getObjectKey()));
            messageHandler.sendEmptyMessage(1);
        }
    };

    public CUploadManager(Context context) {
        super(context);
    }

    @Override
    protected boolean hasUnfinishedFiles() {
        ASlog.debugTagged(TAG, "afterTransAllFile() send config_confirm file oss:" + ossClient);
        if (configData == null || configData.length <= 0) {
            ASlog.debugTagged(TAG, "afterTransAllFile()  config data is empty,so return false");
            return false;
        }
        setState(STATE_TRY_COMPLETE);
        PutObjectRequest put = new PutObjectRequest(OssConfig.getBackupConfig().getBucketName(), localTag + "config_confirm", configData);
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/json;charset=UTF-8");
        put.setMetadata(metadata);
        put.setCRC64(OSSRequest.CRC64Config.YES);
        uploadTask = ossClient.asyncPutObject(put, putCallback);
        return true;
    }

    @Override
    protected void onFileTransferDone() {
        // Indexes sendItems with runIndex, so runIndex must point at an existing entry when this
        // runs, or get throws.
        setState(6);
        topItem.setState(200);
        sendItems.get(runIndex).setState(200);
        transStartTime = System.currentTimeMillis();
    }

    @Override
    public void cancel() {
        // The base cancel runs first, and then the pending delete request is cancelled. The field
        // is read once into a local variable so the null check and the cancel use the same task
        // even if deleteKey replaces it meanwhile.
        super.cancel();
        OSSAsyncTask task = this.ossTask;
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        OSSAsyncTask task = this.ossTask;
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    protected boolean allFilesTransferred() {
        ASlog.debugTagged(TAG, "isFinish backupCount:" + errorCount + "--runIndexImmediate:" + runIndex);
        boolean result = false;
        if (errorCount >= pendingItems.size()
                && sendItems.size() <= runIndex) {
            result = true;
        }
        ASlog.debugTagged(TAG, "isFinish out:" + result);
        return result;
    }

    @Override
    protected boolean isWaitingForBackup() {
        ASlog.debugTagged(TAG, "isWaitForBackup:" + sendItems.size() + "--backupCount:" + errorCount);
        boolean result = true;
        boolean emptyAndPending = sendItems.size() == 0
                && errorCount < pendingItems.size();
        if (sendItems.size() > runIndex || errorCount >= pendingItems.size()) {
            result = emptyAndPending;
        }
        ASlog.debugTagged(TAG, "isWaitForBackup:" + result);
        return result;
    }

    @Override
    protected boolean isAllFinished() {
        return allFilesTransferred();
    }

    @Override
    protected void onItemStateChanged(CloudTransItem item, boolean reSend) {
        ASlog.debugTagged(TAG, "moveToNextItem, addTotal:" + reSend);
        if (reSend) {
            topItem.addTrans(0L);
            item.onSendFailed(true);
        } else {
            item.onSendFailed(true);
        }
    }

    @Override
    protected Pair<String, SubFile> nextFileToTransfer() {
        SubFile file = null;
        String curType = null;

        if (allFilesTransferred())
            return null;

        if (isWaitingForBackup()) {
            ASlog.errorTagged(TAG, "getCurFilePath wait backup");
        } else {
            determineCurIndex();
            if (sendItems.size() > runIndex) {
                CloudTransItem item = sendItems.get(runIndex);
                List<SubFile> files = item.getSubFiles();
                int internalIndex = item.getTransCount();
                ASlog.debugTagged(TAG, "getCurFilePath:" + item.getItemType() + "--files.size:" + files.size()
                        + "--internalIndex:" + internalIndex);
                if (files.size() > internalIndex) {
                    file = files.get(internalIndex);
                    curType = item.getParent().getTypeStr();
                } else {
                    ASlog.errorTagged(TAG, "getCurFilePath internalIndex <= file size");
                }
            } else {
                ASlog.errorTagged(TAG, "getCurFilePath transImmediately.size()<=runIndexImmediate");
            }
        }
        if(file == null)
            return null;

        ASlog.debugTagged(TAG, "getCurFilePath:" + file.getPath() + "--curType:" + curType);
        return new Pair<>(curType, file);
    }

    @Override
    protected void resetRetryIfSucceeded(boolean result, boolean isTimeout) {
        ASlog.errorTagged(TAG, "setItemDone() result:" + result + ",retry:" + isTimeout);
        super.resetRetryIfSucceeded(result, isTimeout);

        CloudTransItem item = getCurrentItem();
        if (item == null) {
            ASlog.errorTagged(TAG, "setItemDone item == null");
            return;
        }

        if (result) {
            ASlog.debugTagged(TAG, "setItemDone addRunIndexTrans");
            SubFile file = item.getCurrentFile();
            if (file != null && file.getExtraJson() != null && file.getExtraJson().length() > 0) {
                topItem.addProgress(file.getExtraJson().length());
            } else {
                topItem.addTrans(0L);
            }

            item.setState(210);
        } else {
            // The event is posted before the item's own state changes below, so it carries the
            // item's previous state.
            topItem.setState(220);
            EventBus.getDefault().post(new EvtCpItemStChanged(item, item.getState()));

            // On a failure, an item in state 120 keeps its state but still clears configData.
            // Otherwise only a non-timeout failure clears configData and sets state 220, so a
            // timed-out item can still lead to a confirmation.
            if (item.getState() == 120) {
                configData = null;
                // do not change item state
            } else {
                if (!isTimeout) {
                    configData = null;
                    item.setState(220);
                }
            }
        }
    }

    @Override
    protected void transferFile(String tag, SubFile file) {
        super.transferFile(tag, file);
        ASlog.debugTagged(TAG, "startTransFile oss:" + ossClient);

        if (file == null)
            return;

        // An "app" file whose path joins several APKs with ",," is merged on a background thread.
        // transferFile then runs again with the merged path. That path no longer contains ",,", so
        // the second pass goes straight on to the upload. The synchronized block only covers
        // starting the task.
        if (tag.equals("app") && (file.getExtraJson() == null) && (file.getPath() != null) && hasSplitPaths(file.getPath())) {
            synchronized (this) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void[] params) {
                        String mergePath = mergeSplitApk(file.getBackupPath(), file.getPath());
                        file.setPath(mergePath);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void param) {
                        transferFile(tag, file);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
        }


        // A missing local file ends this file through onFileDeleted, which moves on by calling
        // startTrans. A null path, which the extra-JSON case may have, skips the check.
        if (file.getPath() != null && !CloudBackupUtils.isFileExsit(file.getPath())) {
            onFileDeleted();
            return;
        }

        PutObjectRequest put;
        ResumableUploadRequest resumableUpload;
        put = null;
        resumableUpload = null;
        final ObjectMetadata metadata = new ObjectMetadata();
        String objectName = null;
        try {
            if (tag.equals("app")) {
                if (file.getExtraJson() == null) {
                    // The key is localTag + "app" + "/" + thumbPath + "#" + backupPath. For
                    // example, thumbPath "com.x" and backupPath "com.x" give "app/com.x#com.x"
                    // after localTag, and a merged split APK adds "#zip".
                    objectName = localTag + tag + File.separator + file.getThumbPath() + "#" + file.getBackupPath();

                    if (file.getPath().endsWith(".zip")) {
                        objectName = objectName + "#zip";
                    }

                    // Files over 50,000,000 bytes use a resumable upload with a checkpoint
                    // directory from getMetaDirPath(true), but only when breakpoint resume is
                    // supported. Everything else is sent as one put. The same rule applies in the
                    // non-app branch below.
                    if (CloudBackupUtils.isSupportBreakpointResume()
                            && (new File(file.getPath()).length() > 50000000L)) {
                        resumableUpload = new ResumableUploadRequest(OssConfig.getBackupConfig().getBucketName(), objectName, file.getPath(), getMetaDirPath(true));
                    } else {
                        put = new PutObjectRequest(OssConfig.getBackupConfig().getBucketName(), objectName, file.getPath());
                    }

                    if (file.getIconPath() != null) {
                        // Deletes the object named by iconPath from the bucket. The result is only
                        // logged, and the upload does not wait for it.
                        deleteKey(file.getIconPath());
                    }
                } else {
                    // This uploads the extra JSON text instead of a file, always under the fixed
                    // key "apkOnAppStore", so a later upload of this kind replaces an earlier one.
                    metadata.setContentType("application/octet-stream");
                    byte[] data = file.getExtraJson().toString().getBytes("UTF-8");
                    ASlog.debugTagged(TAG, "file.getTransArray().toString():" + file.getExtraJson().toString());
                    ASlog.debugTagged(TAG, "startTransFile byte len:" + data.length);
                    put = new PutObjectRequest(OssConfig.getBackupConfig().getBucketName(), localTag + tag + File.separator + "apkOnAppStore", data);
                }
            } else {
                // For other tags the key is localTag + tag + local path. For systemData and notes,
                // the cache directory is replaced by "/". For example, a cache of "/c/" and a path
                // of "/c/sms.db" give "/sms.db". replace acts on every occurrence, while the
                // external cache path is replaced only after a startsWith check.
                String Key = file.getPath();
                if (tag.equals("systemData") || tag.equals("notes")) {
                    String localTagSmall = CloudBackupUtils.getCloudCachePath(context);
                    Key = Key.replace(localTagSmall, File.separator);
                    if (Key.startsWith(CloudBackupUtils.getExternalCloudCachePath(context))) {
                        Key = Key.replace(CloudBackupUtils.getExternalCloudCachePath(context), File.separator);
                    }
                }

                if (CloudBackupUtils.isSupportBreakpointResume()
                        && (new File(file.getPath()).length() > 50000000L)) {
                    resumableUpload = new ResumableUploadRequest(OssConfig.getBackupConfig().getBucketName(), localTag + tag + Key, file.getPath(), getMetaDirPath(true));
                } else {
                    put = new PutObjectRequest(OssConfig.getBackupConfig().getBucketName(), localTag + tag + Key, file.getPath());
                }
            }

            // The modify-time metadata is set only for tags that shouldFileSaveTime accepts and
            // only with a nonzero fileId. fileId is used as epoch milliseconds, as the Date log
            // shows.
            if (CloudBackupType.shouldFileSaveTime(tag) && file.getFileId() != 0) {
                ASlog.debugTagged(TAG, "startTransFile date:" + new Date(file.getFileId()).toString());
                metadata.addUserMetadata("x-oss-meta-modify-time", String.valueOf(file.getFileId()));
            } else {
                ASlog.errorTagged(TAG, "startTransFile type:" + tag + "--getLastModifyTime:" + file.getFileId());
            }

            // Every branch above sets exactly one of put or resumableUpload, so the else branch
            // always has a request.
            if (put != null) {
                put.setMetadata(metadata);
                put.setCRC64(OSSRequest.CRC64Config.YES); // 开启OSSClient 的CRC校验 上传/下载
                uploadTask = ossClient.asyncPutObject(put, putCallback);
            } else {
                resumableUpload.setMetadata(metadata);
                resumableUpload.setCRC64(OSSRequest.CRC64Config.YES); // 开启OSSClient 的CRC校验 上传/下载
                // Cancelling does not delete the partial upload from the server.
                resumableUpload.setDeleteUploadOnCancelling(Boolean.FALSE);
                // Logs the upload progress
                resumableUpload.setProgressCallback(new OSSProgressCallback() {
                    @Override
                    public void onProgress(Object o, long currentSize, long totalSize) {
                        ASlog.debugTagged(TAG, "done: currentSize--" + currentSize + "; totalSize--" + totalSize);
                    }
                });

                uploadTask = ossClient.asyncResumableUpload(resumableUpload, resumableCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ASlog.errorTagged(TAG, "startTransFile Exception");
            processInternalError(0);
        }
    }

    @Override
    protected void startTimedTrans(long time) {
        ASlog.debugTagged(TAG, "sendConfigMsg:" + ossClient);
        PreferenceUtils.setLongPreference(context, "upload_time", time);
        byte[] configTmp = UploadUtility.getConfigBytes(time);
        PutObjectRequest put = new PutObjectRequest(OssConfig.getBackupConfig().getBucketName(), localTag + "config", configTmp);
        final ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/json;charset=UTF-8");
        put.setMetadata(metadata);
        put.setCRC64(OSSRequest.CRC64Config.YES); // 开启OSSClient 的CRC校验 上传/下载
        setState(STATE_TRANS_INIT);
        topItem.setState(200);
        transStartTime = System.currentTimeMillis();
        uploadTask = ossClient.asyncPutObject(put, putCallback);
        synchronized (this) {
            configData = configTmp;
        }
    }

    @Override
    protected void onIdleCheck() {
        ASlog.debugTagged(TAG, "restartSendForBackup");
        startTrans();
    }

    /**
     * Deletes a bucket object without waiting for the result. Both outcomes are only logged, with
     * the key passed through encryptDeviceId.
     */
    private void deleteKey(final String key) {
        ASlog.debugTagged(TAG, "deleteKey:" + CloudBackupUtils.encryptDeviceId(key));
        // 创建删除请求并执行删除。
        DeleteObjectRequest delete = new DeleteObjectRequest(OssConfig.getBackupConfig().getBucketName(), key);
        ossTask = ossClient.asyncDeleteObject(delete, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
            @Override
            public void onFailure(DeleteObjectRequest deleteObjectRequest, ClientException e, ServiceException e1) {
                ASlog.debugTagged(TAG, "deleteKey onFailure:" + CloudBackupUtils.encryptDeviceId(key));
            }

            @Override
            public void onSuccess(
                    DeleteObjectRequest deleteObjectRequest,
                    DeleteObjectResult deleteObjectResult) {
                ASlog.debugTagged(TAG, "deleteKey onSuccess:" + CloudBackupUtils.encryptDeviceId(key));
            }
        });
    }

    /**
     * A runIndex of -1 means nothing has started yet, so it becomes 0. Otherwise runIndex advances
     * by one only when the current item's transCount has reached its file count, and it advances
     * at most one step per call. If runIndex is already past sendItems, it is left unchanged.
     */
    private void determineCurIndex() {
        ASlog.debugTagged(TAG, "determineCurIndex in:" + runIndex);
        if (runIndex == -1) {
            runIndex++;
        } else {
            if (sendItems.size() > runIndex) {
                CloudTransItem item = sendItems.get(runIndex);
                List<SubFile> files = item.getSubFiles();
                long internalIndex = item.getTransCount();
                ASlog.debugTagged(TAG, "getCurFilePath:" + item.getItemType() + "--files.size:" + files.size()
                        + "--internalIndex:" + internalIndex);
                if (files.size() <= internalIndex) {
                    runIndex++;
                }
            } else {
                ASlog.errorTagged(TAG, "determineCurIndex");
            }
        }
        ASlog.debugTagged(TAG, "determineCurIndex out:" + runIndex);
    }

    /**
     * The item's path is replaced with the deleted-file message, and configData is cleared so no
     * confirmation is sent. The item is set to state 220 and reported through onItemStateChanged
     * with reSend true. startTrans then continues with the next file.
     */
    private void onFileDeleted() {
        CloudTransItem item = getCurrentItem();
        if (item != null)
            item.setPath(context.getString(R.string.error_file_deleted));
        ASlog.errorTagged(TAG, "onFileDeleted");
        configData = null;
        if (item != null) {
            item.setState(220);
            onItemStateChanged(item, true);
        }
        startTrans();
    }

    private boolean hasSplitPaths(String path) {
        // A path without ",," splits into one element, which gives false.
        String[] paths = path.split(",,");
        return paths.length > 1;
    }

    /**
     * Copies each ",,"-separated APK into cacheDir + backupPath + "/" through the root file
     * helper, keeping the name after the last '/'. It then zips that directory to cacheDir +
     * backupPath + ".zip". For example, "/a/base.apk,,/a/s1.apk" copies base.apk and s1.apk. A
     * single path is returned unchanged.
     */
    public String mergeSplitApk(String backupPath, String path) {
        String[] paths = path.split(",,");
        String outputPath;
        long startTme = System.currentTimeMillis();
        if (paths.length > 1) {
            String cacheDir = CloudBackupUtils.getCloudCachePath(context);
            IRootFile rootFile = RootFileWrapper.createRootFile(context);
            outputPath = cacheDir + backupPath + "/";
            if (!new File(outputPath).exists()) {
                new File(outputPath).mkdirs();
            }

            for (int i = 0; i < paths.length; i++) {
                String fileName = paths[i];
                fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                rootFile.copyFile(new File(paths[i]),
                        new File(outputPath + "/" + fileName));

            }

            ASlog.debugTagged(TAG, "copy apk time:" + (System.currentTimeMillis() - startTme));

            // Zip errors are only logged, so the existence check below decides the result: the zip
            // path, or null when no zip was written.
            outputPath = cacheDir + backupPath + ".zip";
            try {
                ZipUtil.zip(cacheDir + backupPath + "/", outputPath);
            } catch (Exception e) {
                ASlog.errorWithThrowable(TAG, "zip split apk failed " , e);
            }

            ASlog.debugTagged(TAG, "zip apk time:" + (System.currentTimeMillis() - startTme));

            if (!new File(outputPath).exists())
                outputPath = null;

        } else {
            outputPath = path;
        }

        return outputPath;
    }

    /**
     * Gives the local preparation step the callback that feeds prepared items into sendItems.
     */
    public LocalProcessCallback getProcessCallback() {
        return processCallback;
    }

    /**
     * Stores the argument unchanged in autoMode.
     */
    public void setPaused(boolean isPause) {
        this.autoMode = isPause;
    }

    /**
     * Reports are ignored after cancel. Every other report increments errorCount, which
     * allFilesTransferred and isWaitingForBackup compare with pendingItems.size(). An item in
     * state 110 is queued in sendItems, message 3 is posted, and the file total is corrected by
     * the difference from the type's expected count. For example, 3 subfiles against an expected 5
     * gives addFileCount(-2), while an empty list gives no correction. Any other state adds the
     * type's count to progress instead.
     */
    private LocalProcessCallback processCallback = new LocalProcessCallback() {
        @Override
        public void onItemProcessed(CloudTransItem item) {
            if (canceled) {
                ASlog.debugTagged(TAG, "onProcessEnd canceled");
                return;
            }

            errorCount++;
            ASlog.debugTagged(TAG, "onBackupFinish :" + item.getItemType() + "--backupCount:" + errorCount);

            if (item.getState() == 110) {

                int count = CloudBackupUtils.getFileCountForCpType(item.getItemType());
                if ((item.getSubFiles() != null) && (item.getSubFiles().size() > 0)
                        && (item.getSubFiles().size() != count)) {
                    topItem.addFileCount(item.getSubFiles().size() - count);
                }

                if (sendItems != null) {
                    sendItems.add(item);
                    messageHandler.sendEmptyMessage(3);
                }
            } else {
                int addRunCount = CloudBackupUtils.getFileCountForCpType(item.getItemType());
                ASlog.debugTagged(TAG, "backup error addRunIndexTrans:" + addRunCount);
                topItem.addProgress(addRunCount);
            }
        }
    };
}
