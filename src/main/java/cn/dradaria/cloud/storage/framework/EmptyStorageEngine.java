/*
 * Answers the StorageEngine operations with a refusal rather than real work. setupWithConfig,
 * checkCloudFilesExit and close have empty bodies. Every other method first returns quietly when
 * its listener is null, and otherwise calls that listener's onException once with code 31210 and
 * one fixed message. The refusal happens synchronously on the caller's thread before the method
 * returns. No other argument is read, no server is contacted and no state is kept, so the class
 * has no fields and needs no particular order of calls.
 */
package cn.dradaria.cloud.storage.framework;

import android.os.Bundle;

import cn.dradaria.cloud.storage.common.FileTaskType;
import cn.dradaria.cloud.storage.common.MediaType;
import cn.dradaria.cloud.storage.common.StorageEngine;
import cn.dradaria.cloud.storage.common.account.AuthReq;
import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadListRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryProgressRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryStatusRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadRes;
import cn.dradaria.cloud.storage.common.bean.DiffRes;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToInfo;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.MetaRes;
import cn.dradaria.cloud.storage.common.bean.QuotaRes;
import cn.dradaria.cloud.storage.common.bean.RecyclebinListInfoRes;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;
import cn.dradaria.cloud.storage.common.bean.UserInfoRes;
import cn.dradaria.cloud.utils.ProgressListener;
import cn.dradaria.cloud.utils.SimpleListener;

import java.util.List;

public class EmptyStorageEngine implements StorageEngine {
    /**
     * Neither the account nor the bundle is stored, so every method behaves the same whether or
     * not this has been called first.
     */
    @Override
    public void setupWithConfig(PCSAccountInfo pcsAccountInfo, Bundle config) {

    }

    @Override
    public void pauseAllTask(FileTaskType type, ProgressListener<FileTransferTask> progressListener) {
        // A null listener means nobody can be told, so the call simply returns without throwing;
        // the same guard opens each refusing method below.
        if(progressListener==null)return;
        // The message text is a fixed literal passed through unchanged; code that reacts to this
        // refusal can compare the numeric code 31210 instead of the wording.
        progressListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");
    }

    @Override
    public void pauseTask(FileTransferTask task, ProgressListener<FileTransferTask> progressListener) {
        if(progressListener==null)return;
        progressListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void uploadFile(List<FileTransferTask> infos, ProgressListener<FileTransferTask> progressListener) {
        if(progressListener==null)return;
        progressListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void removeTask(FileTransferTask task, ProgressListener<FileTransferTask> progressListener) {
        if(progressListener==null)return;
        progressListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void restartTask(FileTransferTask task, ProgressListener<FileTransferTask> progressListener) {
        if(progressListener==null)return;
        progressListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void downloadFile(List<FileTransferTask> infos, ProgressListener<FileTransferTask> progressListener) {
        if(progressListener==null)return;
        progressListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void restartAllTask(FileTaskType type, ProgressListener<FileTransferTask> progressListener) {
        if(progressListener==null)return;
        progressListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void removeAllTask(FileTaskType type, ProgressListener<FileTransferTask> progressListener) {
        if(progressListener==null)return;
        progressListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void getFileTaskList(SimpleListener<List<FileTransferTask>> listener, ProgressListener<FileTransferTask> progressListener) {
        if(listener==null)return;
        listener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void deleteFiles(List<String> fileIds, SimpleListener<SimpleRes> simpleListener) {
        if(simpleListener==null)return;
        simpleListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    /**
     * Copy, move and rename all refuse in the same way, so no FromToRes is ever delivered to the
     * listener.
     */
    @Override
    public void copyFiles(List<FromToInfo> qos, SimpleListener<FromToRes> simpleListener) {
        if(simpleListener==null)return;
        simpleListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void moveFiles(List<FromToInfo> qos, SimpleListener<FromToRes> simpleListener) {
        if(simpleListener==null)return;
        simpleListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void renameFiles(List<FromToInfo> qos, SimpleListener<FromToRes> simpleListener) {
        if(simpleListener==null)return;
        simpleListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void getFileMeta(String path, boolean isThumbNail, SimpleListener<MetaRes> simpleListener) {
        if(simpleListener==null)return;
        simpleListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void search(String path, String keyword, boolean b, boolean isChinese,SimpleListener<ListInfoRes> listener) {
        if(listener==null)return;
        listener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void cloudMatch(FileTransferTask req, FileTransferTask.UpDownloadPolicy isRapidUpload, SimpleListener<FileInfoRes> simpleListener) {
        if(simpleListener==null)return;
        simpleListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void loginPCS(AuthReq req,SimpleListener<PCSAccountInfo> loginPcsListener) {
        if(loginPcsListener==null)return;
        loginPcsListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");
    }

    @Override
    public void getQuota(SimpleListener<QuotaRes> quotaListener) {
        if(quotaListener==null)return;
        quotaListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");
    }

    @Override
    public void updateQuota(SimpleListener<QuotaRes> quotaListener, long l) {
        if(quotaListener==null)return;
        quotaListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void makeDir(String fileName, SimpleListener<FileInfoRes> simpleListener) {
        if(simpleListener==null)return;
        simpleListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void diffWithCursor(String string, SimpleListener<DiffRes> diffResSimpleListener) {
        if(diffResSimpleListener==null)return;
        diffResSimpleListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void getFileListByPage(String parentId,String type, String category, String cursor, int pageSize, SimpleListener<ListInfoRes> simpleListener) {
        if(simpleListener==null)return;
        simpleListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void getFileList(String path,String type, String category, SimpleListener<ListInfoRes> simpleListener) {
        if(simpleListener==null)return;
        simpleListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");
    }

    @Override
    public void getFileListExByPage(String cloudId,String order, String type, String path, String category, int pageSize,SimpleListener<ListInfoRes> simpleListener) {
        if(simpleListener==null)return;
        simpleListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void getUserInfo(SimpleListener<UserInfoRes> listener) {
        if(listener==null)return;
        listener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void checkCloudFilesExit(List<String> md5s, SimpleListener<ListInfoRes> listener) {

    }

    @Override
    public void getRecyclebinList(String cursor, int pageSize, SimpleListener<RecyclebinListInfoRes> listener) {
        if(listener==null)return;
        listener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void trashFiles(List<String> fileIds, SimpleListener<SimpleRes> simpleListener) {
        if(simpleListener==null)return;
        simpleListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void restoreFiles(List<String> fileIds, SimpleListener<SimpleRes> listener) {
        if(listener==null)return;
        listener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void clearRecyclebin(SimpleListener<SimpleRes> listener) {
        if(listener==null)return;
        listener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void deleteFilesByFiledId(List<String> fileIds, SimpleListener<SimpleRes> simpleListener) {
        if(simpleListener==null)return;
        simpleListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void queryCloudDownloadTaskStatus(List<String> fileIds, SimpleListener<CloudDownloadQueryStatusRes> simpleListener) {
        if(simpleListener==null)return;
        simpleListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void queryCloudDownloadTaskProgress(List<String> fileIds, SimpleListener<CloudDownloadQueryProgressRes> simpleListener) {
        if(simpleListener==null)return;
        simpleListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void getCloudDownloadTaskList(int type, int state, int page, boolean flag, SimpleListener<CloudDownloadListRes> simpleListener) {
        if(simpleListener==null)return;
        simpleListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void getMediaStreamList(MediaType type, int lastId, int pageSize, SimpleListener<ListInfoRes> simpleListener) {
        if(simpleListener==null)return;
        simpleListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }


    @Override
    public void thumbnail(String fileId, int w, int h, int type, SimpleListener<ThumbnailRes> simpleListener) {
        if(simpleListener==null)return;
        simpleListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void addCloudDownloadTask(String cloudDownloadUrl, String isAuto, long type, long location, String downloadUrl, SimpleListener<CloudDownloadRes> simpleListener) {
        if(simpleListener==null)return;
        simpleListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void cancelCloudDownloadTask(String cloudDownloadUrl, SimpleListener<CloudDownloadRes> simpleListener) {
        if(simpleListener==null)return;
        simpleListener.onException(31210, "\u5b58\u50a8\u5f15\u64ce\u4e0d\u652f\u6301\u8fd9\u4e2a\u64cd\u4f5c");

    }

    @Override
    public void close() {

    }
}
