/*
 * Provides a StorageEngine that does no storage work: it can fill the role of a backend, but it
 * turns down the operations it is asked for. Apart from setupWithConfig, close and
 * checkCloudFilesExit, which return without doing anything, each method calls its listener's
 * onException with the code 31210 and DEFAULT_MESSAGE. That call happens on the caller's thread
 * before the method returns, so no result callback follows it. No state is kept between calls.
 */
package cn.dradaria.cloud.ali.framework;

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

/**
 * Holds no fields besides a constant, so one instance can be shared and its methods called in any
 * order, even after close.
 */
public class EmptyStorageEngine implements StorageEngine {
    /**
     * The one message sent with every rejection; with the fixed code it lets callers handle any
     * unsupported operation the same way.
     */
    private static final String DEFAULT_MESSAGE = "存储引擎不支持这个操作";
    /**
     * Ignores both the account and the bundle because there is nothing to store, so later calls
     * behave the same whether or not this ran.
     */
    @Override
    public void setupWithConfig(PCSAccountInfo account, Bundle bundle) {

    }

    /**
     * Nothing is opened by this engine, so there is nothing to release here.
     */
    @Override
    public void close() {

    }

    /**
     * Login fails at once and authRes is never read; the listener is used without a null check, so
     * a null listener ends in a NullPointerException.
     */
    @Override
    public void loginPCS(AuthReq authRes, SimpleListener<PCSAccountInfo> listener) {
        listener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void getQuota(SimpleListener<QuotaRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    /**
     * expiresInSec is ignored, so any value gives the same rejection as getQuota.
     */
    @Override
    public void updateQuota(SimpleListener<QuotaRes> simpleListener,
                            long expiresInSec) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void getUserInfo(SimpleListener<UserInfoRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    /**
     * No argument is checked: a null path or an unknown order gets the same error as a valid one.
     */
    @Override
    public void getFileList(String path, String order, String desc,
                            SimpleListener<ListInfoRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    /**
     * marker and limit are not read, so a zero or negative limit gets no separate error.
     */
    @Override
    public void getFileListByPage(String path, String order, String desc,
                                  String marker, int limit, SimpleListener<ListInfoRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void getFileListExByPage(String path, String order, String desc,
                                    String marker, String category, int limit, SimpleListener<ListInfoRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    /**
     * The failure goes only to simpleListener; progressListener is never used, so it may be null
     * here.
     */
    @Override
    public void getFileTaskList(SimpleListener<List<FileTransferTask>> simpleListener,
                                ProgressListener<FileTransferTask> progressListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void getFileMeta(String path, boolean optimization,
                            SimpleListener<MetaRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void checkCloudFilesExit(List<String> filePaths, SimpleListener<ListInfoRes> simpleListener) {

    }

    @Override
    public void makeDir(String path, SimpleListener<FileInfoRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void copyFiles(List<FromToInfo> infos, SimpleListener<FromToRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void moveFiles(List<FromToInfo> infos, SimpleListener<FromToRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void renameFiles(List<FromToInfo> infos, SimpleListener<FromToRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    /**
     * Like the other calls that would change files, this one changes nothing before it fails, so
     * there is nothing to undo after the error.
     */
    @Override
    public void deleteFiles(List<String> path, SimpleListener<SimpleRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void diffWithCursor(String cursor,
                               SimpleListener<DiffRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    /**
     * The transfer methods send the error to progressListener rather than to a SimpleListener, so
     * that listener must be non-null; the task list is not read and each task keeps the state it
     * had.
     */
    @Override
    public void uploadFile(List<FileTransferTask> tasks,
                           ProgressListener<FileTransferTask> progressListener) {
        progressListener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void cloudMatch(FileTransferTask task, FileTransferTask.UpDownloadPolicy policy, SimpleListener<FileInfoRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void downloadFile(List<FileTransferTask> fileInfoRes,
                             ProgressListener<FileTransferTask> progressListener) {
        progressListener.onException(31210, DEFAULT_MESSAGE);
    }

    /**
     * The MediaType is not inspected, so every media type gets the same reply.
     */
    @Override
    public void getMediaStreamList(MediaType type, int count, int page, SimpleListener<ListInfoRes> listener) {
        listener.onException(31210, DEFAULT_MESSAGE);
    }

    /**
     * Pausing, removing and restarting a single task all report through progressListener and leave
     * the given task unchanged.
     */
    @Override
    public void pauseTask(FileTransferTask fileInfoRes,
                          ProgressListener<FileTransferTask> progressListener) {
        progressListener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void removeTask(FileTransferTask fileInfoRes,
                           ProgressListener<FileTransferTask> progressListener) {
        progressListener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void restartTask(FileTransferTask fileInfoRes,
                            ProgressListener<FileTransferTask> progressListener) {
        progressListener.onException(31210, DEFAULT_MESSAGE);
    }

    /**
     * The bulk variants ignore the FileTaskType, so a call for uploads and one for downloads fail
     * in the same way.
     */
    @Override
    public void pauseAllTask(FileTaskType type,
                             ProgressListener<FileTransferTask> progressListener) {
        progressListener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void removeAllTask(FileTaskType type,
                              ProgressListener<FileTransferTask> progressListener) {
        progressListener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void restartAllTask(FileTaskType type,
                               ProgressListener<FileTransferTask> progressListener) {
        progressListener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void search(String path, String key, boolean recurse,
                       boolean optimization, SimpleListener<ListInfoRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    /**
     * width, height and quality are not range-checked and no thumbnail is made.
     */
    @Override
    public void thumbnail(String path, int width, int height, int quality,
                          SimpleListener<ThumbnailRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    /**
     * Deleting, trashing and restoring by id, and the recycle-bin calls, reject the request in the
     * same way as the path-based calls.
     */
    @Override
    public void deleteFilesByFiledId(List<String> fileIds,
                                     SimpleListener<SimpleRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void trashFiles(List<String> fileIds,
                           SimpleListener<SimpleRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void getRecyclebinList(String lastFileId,
                                  int limit, SimpleListener<RecyclebinListInfoRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void restoreFiles(List<String> fileIds,
                             SimpleListener<SimpleRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void clearRecyclebin(SimpleListener<SimpleRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    /**
     * url, target_path, timeout, client_id and file_name are ignored and no download task is
     * created, so the cancel and query calls below have no task ids to act on and fail as well.
     */
    @Override
    public void addCloudDownloadTask(final String url, final String target_path, final long timeout, final long client_id,final String file_name,final SimpleListener<CloudDownloadRes> listener){
        listener.onException(31210, DEFAULT_MESSAGE);

    }

    @Override
    public void cancelCloudDownloadTask(String taskId, SimpleListener<CloudDownloadRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    /**
     * limit, status, offset and asc are not read.
     */
    @Override
    public void getCloudDownloadTaskList(int limit, int status, int offset, boolean asc, SimpleListener<CloudDownloadListRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    @Override
    public void queryCloudDownloadTaskProgress(List<String> tasks, SimpleListener<CloudDownloadQueryProgressRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }

    /**
     * Both cloud-download queries fail whatever the task id list holds, even if it is empty or
     * null, since the list is never read.
     */
    @Override
    public void queryCloudDownloadTaskStatus(List<String> tasks, SimpleListener<CloudDownloadQueryStatusRes> simpleListener) {
        simpleListener.onException(31210, DEFAULT_MESSAGE);
    }
}
