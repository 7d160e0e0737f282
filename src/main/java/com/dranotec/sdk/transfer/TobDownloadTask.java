/*
 * Runs one file download as a transfer task on top of DownloadManager. The manager is created
 * lazily with this task as its status listener. Control calls (start, pause, resume, cancel) go to
 * the manager keyed by targetPath. The manager's callbacks are forwarded to the delegate field, so
 * setDelegate must be called before start because every callback dereferences it. Status is kept
 * as a TransferStatus ordinal and changes both on control calls and on callbacks. A static list of
 * started tasks lets pauseAll, resumeAll and cancelAll act on every live download, and
 * getDownloadTasks rebuilds paused tasks from stored rows.
 */
package com.dranotec.sdk.transfer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dranotec.sdk.common.NuLog;
import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.download.DownloadManager;
import com.dranotec.sdk.download.DownloadStatusListener;
import com.dranotec.sdk.download.ErrorCode;
import com.dranotec.sdk.download.db.DataManagerHelper;
import com.dranotec.sdk.photoods.TobPhotoOdsManager;
import com.dranotec.sdk.photoods.model.TobPhotoOds;

/**
 * 数据的下载
 */
public class TobDownloadTask extends TobTransferTask implements DownloadStatusListener {
    private static final String TAG = "TobDownloadTask";
    /**
     * Null when built with the constructors that take only ids and paths; it is passed on to
     * DownloadManager and to the request's destination setup.
     */
    private Context mContext;
    /**
     * Also the key for pause, resume and delete on the manager, and the destination directory
     * given to the request.
     */
    private String targetPath;//目标地址
    private long totalBytes;
    /**
     * Only filled from stored rows in getDownloadTasks; progress callbacks do not update it.
     */
    private long receivedBytes;
    private String downloadUrl;
    private String fileName;
    private String fileId;
    private DownloadManager downloadManager;

    public String getFileId() {
        return fileId;
    }

    public long getReceivedBytes() {
        return receivedBytes;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public TobDownloadTask(Context context) {
        this.mContext = context;
        this.mTransferType = TransferType.DOWNLOAD;
        this.mTransferTaskStatus = TransferStatus.STATUS_INIT.ordinal();
    }

    public TobDownloadTask(String fileId, String targetPath, String downloadUrl) {
        this.fileId = fileId;
        this.targetPath = targetPath;
        this.downloadUrl = downloadUrl;
        this.mTransferType = TransferType.DOWNLOAD;
        this.mTransferTaskStatus = TransferStatus.STATUS_INIT.ordinal();
    }

    public TobDownloadTask(String fileId, String targetPath) {
        this.fileId = fileId;
        this.targetPath = targetPath;
        this.mTransferType = TransferType.DOWNLOAD;
        this.mTransferTaskStatus = TransferStatus.STATUS_INIT.ordinal();
    }

    /**
     * Copies URL, size, name and file id from source, which must not be null; the other
     * constructors leave totalBytes at 0 and fileName null, and start passes them on unchanged.
     */
    public TobDownloadTask(Context context, String targetPath, TobPhotoOds source) {
        this.mTransferType = TransferType.DOWNLOAD;
        this.mContext = context;
        this.targetPath = targetPath;
        this.downloadUrl = source.getDownloadUrl();
        this.totalBytes = source.getPhotoOdsSize();
        this.fileName = source.getPhotoOdsName();
        this.fileId = source.getFileId();
        this.mTransferTaskStatus = TransferStatus.STATUS_INIT.ordinal();
    }

    /**
     * Leaves the status at 0 (STATUS_UNKNOWN), which getStatus reports as STATUS_INIT and isValid
     * reports as false.
     */
    private TobDownloadTask() {
        this.mTransferType = TransferType.DOWNLOAD;
    }

    /** Started downloads that have not finished or been cancelled yet. */
    private static final List<TobDownloadTask> sTasks = new CopyOnWriteArrayList<>();

    /**
     * Ignores taskNative and returns a bare task with no context, path or URL.
     */
    private static TobDownloadTask createByNative(long taskNative) {
        return new TobDownloadTask();
    }

    /**
     * Iterates a snapshot of the copy-on-write list, so callbacks that remove tasks during the
     * loop cause no ConcurrentModificationException; cancelled tasks leave the list only when
     * onCancel arrives.
     */
    public static void cancelAll() {
        for (TobDownloadTask task : sTasks) {
            task.cancel();
        }
    }

    public static void getDownloadTasks(final TobRequest<TobDownloadTask[]> request) {

    }

    /**
     * Each task's status becomes STATUS_PAUSED at once, and the tasks stay in the list.
     */
    public static void pauseAll() {
        for (TobDownloadTask task : sTasks) {
            task.pause();
        }
    }

    /**
     * resume leaves each status unchanged until that task's next onStart or progress report.
     */
    public static void resumeAll() {
        for (TobDownloadTask task : sTasks) {
            task.resume();
        }
    }

    public static void restoreTask() {

    }

    /**
     * Creates the manager on first need; onComplete is the one user of downloadManager that skips
     * this, so it relies on an earlier control call having created it.
     */
    private void checkDownloadManagerInit() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(mContext, this);
        }
    }

    @Override
    public void cancel() {
        checkDownloadManagerInit();
        downloadManager.delete(targetPath);
        // Marked cancelled right away, before any onCancel arrives; removal from sTasks waits for
        // that callback.
        this.mTransferTaskStatus = TransferStatus.STATUS_CANCELLD.ordinal();
    }

    @Override
    public void onCancel() {
        // Leaving sTasks here keeps cancelAll and the others from acting on a finished download.
        sTasks.remove(this);
        this.delegate.onCancel();
        this.mTransferTaskStatus = TransferStatus.STATUS_CANCELLD.ordinal();
    }

    @Override
    public void onComplete() {
        sTasks.remove(this);
        // The delegate is told before the status changes, so getStatus read inside its onComplete
        // still returns the previous value.
        this.delegate.onComplete();
        this.mTransferTaskStatus = TransferStatus.STATUS_COMPLETED.ordinal();
        // Removes the manager's record for this path once the download is done.
        downloadManager.deleteByPath(targetPath);
    }

    @Override
    public void onError(int reason) {
        // Status and membership in sTasks are left as they were, so a failed task still receives
        // pauseAll, resumeAll and cancelAll.
        this.delegate.onError(reason);
    }

    @Override
    public void onPause() {
        this.delegate.onPause();
        this.mTransferTaskStatus = TransferStatus.STATUS_PAUSED.ordinal();
    }

    @Override
    public void onPause(long l) {
        // Passes the value through without changing status.
        this.delegate.onPause(l);
    }

    @Override
    public void onStart() {
        this.delegate.onStart();
        // onStart means queued; only the progress reports below move the status to
        // STATUS_TRANSFERING.
        this.mTransferTaskStatus = TransferStatus.STATUS_WAITING.ordinal();
    }

    @Override
    public void pause() {
        checkDownloadManagerInit();
        downloadManager.pause(targetPath);
        this.mTransferTaskStatus = TransferStatus.STATUS_PAUSED.ordinal();
    }

    @Override
    public void reportSnapInfo(int progress, double speed) {
        this.delegate.reportSnapInfo(progress, speed);
        this.mTransferTaskStatus = TransferStatus.STATUS_TRANSFERING.ordinal();
    }

    @Override
    public void reportSnapInfo(int progress, long size) {
        this.delegate.reportSnapInfo(progress, size);
        this.mTransferTaskStatus = TransferStatus.STATUS_TRANSFERING.ordinal();
    }

    @Override
    public void resume() {
        NuLog.dDebug(TAG, "resume fileId="+fileId);
        checkDownloadManagerInit();
        // Status stays as it was, often STATUS_PAUSED, until the manager reports start or
        // progress.
        downloadManager.resume(targetPath);
    }

    @Override
    public void start() {
        NuLog.eDebug("TobDownloadTask start");
        // Set before enqueueing. If the request throws, the delegate gets onError below and status
        // stays STATUS_WAITING.
        this.mTransferTaskStatus = TransferStatus.STATUS_WAITING.ordinal();
        checkDownloadManagerInit();
        // The contains check keeps a task started twice from appearing twice in the list, where
        // the bulk calls would act on it twice.
        if (!sTasks.contains(this)) {
            sTasks.add(this);
        }
        // targetPath is passed as the destination directory and the MIME type as null.
        startingDownload(mContext, downloadUrl, null, totalBytes, fileName, targetPath, fileId);
    }

    @Override
    public void onDestroy() {
        this.delegate.onDestroy();
    }

    /**
     * 提交一个下载
     *
     * @param downloadUrl
     * @param fileHint
     * @param totalSize
     * @param destinationDir
     * @param fileId
     */
    private void startingDownload(Context mContext, String downloadUrl, String mimeType, long totalSize, String fileHint, String destinationDir, String fileId) {
        // A bad URL or a failed request is reported through onError as a bad request; exceptions
        // other than IllegalArgumentException are logged too.
        try {
            // Request is an inner class of DownloadManager, so the request is tied to this task's
            // manager instance.
            DownloadManager.Request request = downloadManager.new Request(Uri.parse(downloadUrl));
            request.setTitle(fileHint);
            request.setDestinationDir(mContext, destinationDir);
            request.setTotalSize(totalSize);
            request.setMimeType(mimeType);
            request.setFileId(fileId);
            downloadManager.enqueue(request);
        } catch (IllegalArgumentException e) {
            onError(ErrorCode.STATUS_BAD_REQUEST);
        } catch (Exception e) {
            NuLog.w("Request exception = " + e.getMessage());
            onError(ErrorCode.STATUS_BAD_REQUEST);
        }
    }

    /**
     * Reads paused downloads from the download database and answers before returning: a null
     * cursor gives null, an empty cursor an empty array.
     */
    public static void getDownloadTasks(Context context, TobRequest<TobDownloadTask[]> request) {
        NuLog.dDebug(TAG, "getDownloadTasks");
        DataManagerHelper dataManagerHelper = new DataManagerHelper(context);
        Cursor cursor = dataManagerHelper.queryPauseData();
        if (cursor != null) {
            // The array is sized from getCount and each moveToNext fills the next slot, so every
            // entry is set once the loop ends.
            TobDownloadTask[] tasks = new TobDownloadTask[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {

                TobDownloadTask task = new TobDownloadTask(context);
                task.fileId = cursor.getString(cursor.getColumnIndex("file_id"));
                task.targetPath = cursor.getString(cursor.getColumnIndex("_data"));
                task.totalBytes = cursor.getLong(cursor.getColumnIndex("total_size"));
                task.receivedBytes = cursor.getLong(cursor.getColumnIndex("size"));
                task.downloadUrl = cursor.getString(cursor.getColumnIndex("url"));
                task.fileName = cursor.getString(cursor.getColumnIndex("name"));
                // Rebuilt tasks start as STATUS_PAUSED and are not added to sTasks, so pauseAll
                // and the others ignore them until start is called.
                task.mTransferTaskStatus = TransferStatus.STATUS_PAUSED.ordinal();
                tasks[i] = task;
                NuLog.dDebug(TAG, "task i=" + i + " fileid=" + task.fileId + " targetPath=" + task.targetPath
                        + " tB=" + task.totalBytes + " reB=" + task.receivedBytes);
                i++;
                // When a photo record with this file id exists, its file id and download URL
                // replace the stored ones, so a resumed task uses the record's URL; the log above
                // shows the stored values.
                TobPhotoOds ods = TobPhotoOdsManager.getPhotoOdsByFileId(task.fileId);
                if(ods!=null) {
                    task.fileId = ods.getFileId();
                    task.downloadUrl = ods.getDownloadUrl();
                }
            }
            cursor.close();
            request.getResponse().onResponse(tasks);
        } else {
            request.getResponse().onResponse(null);
        }
    }

    /**
     * Hands the array straight to the request's response listener.
     */
    private static void onGetDownloadTasks(TobDownloadTask[] tobDownloadTasks, TobRequest<TobDownloadTask[]> request) {
        NuLog.i(TAG, "onGetDownloadTasks");
        request.getResponse().onResponse(tobDownloadTasks);
    }
}
