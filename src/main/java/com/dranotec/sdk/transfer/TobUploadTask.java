/*
 * Manages one file upload and keeps a static registry of uploads in progress. A constructor fills
 * in the target folder id, the local path and the file name. It then calls init, which builds a
 * TransferFileInfo whose status listener turns upload events into delegate callbacks and
 * mTransferTaskStatus values, and wraps it in a FileUploadEntity. start hands that entity to a
 * FileUploadThread on the ApiCloud executor and registers the task in sTasks; completion, cancel
 * events and cancel() remove it again. pauseAll, resumeAll and cancelAll fan out to every
 * registered task, and getUploadTasks rebuilds paused tasks from rows returned by the block DAO.
 */
package com.dranotec.sdk.transfer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import android.database.Cursor;
import android.os.SystemClock;

import com.dranotec.sdk.bean.transfer.FileStatusListener;
import com.dranotec.sdk.bean.transfer.TransferFileInfo;
import com.dranotec.sdk.common.NuLog;
import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.framework.ApiCloud;
import com.dranotec.sdk.framework.domain.upload.thread.FileUploadThread;
import com.dranotec.sdk.framework.entity.FileUploadEntity;
import com.dranotec.sdk.repository.provider.CloudProvider;
import com.dranotec.sdk.repository.provider.bean.TBlock;
import com.dranotec.sdk.repository.provider.dao.BlockDao;
import com.dranotec.sdk.repository.provider.dao.SliceDao;

import java.io.File;
import java.io.IOException;
import java.sql.SQLDataException;

public class TobUploadTask extends TobTransferTask {
    /**
     * 上传进度回调 最小步长
     * */
    public static final int MIN_PROGRESS_STEP = 64 * 1024;
    /**
     * 上传进度回调 最小间隔时长: 2 秒
     * */
    public static final long MIN_PROGRESS_TIME = 2 * 1000L;

    private final static String TAG = "TobUploadTask";

    // 文件对象
    private File mFile;
    /**
     * Slice and block DAOs are fetched by table name from CloudProvider; cancel() uses both to
     * delete this upload's stored rows.
     */
    private SliceDao mSliceDao;
    private BlockDao mBlockDao;

    private String sourcePath;
    private String fileName;
    private long pid;   // 目的文件夹ID
    /**
     * Set by uploadFile and cleared by cancel(). It is the runnable that cancel() removes from the
     * executor.
     */
    private FileUploadThread task;

    private FileUploadEntity fileUploadEntity;
    /**
     * Smoothed speed in bytes per second; 0 means no sample has been taken yet.
     */
    private long mSpeed;
    private long mLastUpdateBytes;
    private long mLastUpdateTime;
    /**
     * Start time, in elapsedRealtime milliseconds, and byte count of the current speed sample.
     */
    private long mSpeedSampleStart;
    private long mSpeedSampleBytes;

    /** Started uploads that have not finished or been cancelled yet. */
    private static final List<TobUploadTask> sTasks = new CopyOnWriteArrayList<>();

    public static void pauseAll() {
        for (TobUploadTask task : sTasks) {
            task.pause();
        }
    }

    public static void restoreTask() {

    }

    /**
     * The loop runs over a snapshot of the CopyOnWriteArrayList, so each task's cancel() can
     * remove it from sTasks mid-loop without a ConcurrentModificationException.
     */
    public static void cancelAll() {
        for (TobUploadTask task : sTasks) {
            task.cancel();
        }
    }

    public static void resumeAll() {
        for (TobUploadTask task : sTasks) {
            task.resume();
        }
    }

    /**
     *
     * @param odsParentId 文件上传到哪一个pid下
     * @param localPath  文件上传全路径，带文件名字
     * */
    public TobUploadTask(long odsParentId, String localPath) {
        // this() runs first to set up the DAOs and the INIT status. The server name is the last
        // segment of localPath, and init must come after pid and sourcePath are set because it
        // builds TransferFileInfo from them.
        this();
        this.pid = odsParentId;
        this.sourcePath = localPath;
        mFile = new File(this.sourcePath);
        this.fileName = mFile.getName();
        init();
    }

    public static void getUploadTasks(TobRequest<TobUploadTask[]> request) {
        NuLog.dDebug(TAG, "getUploadTasks");
        BlockDao blockDao = (BlockDao) CloudProvider.INSTANCE.getDao("T_BLOCK");
        Cursor cursor = blockDao.queryPauseData();
        if (cursor != null) {
            // Rows with a null file name or path, or a negative parent id, are not turned into
            // tasks.
            TobUploadTask[] tasks = new TobUploadTask[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                long parent_id = cursor.getLong(cursor.getColumnIndex("parent_id"));
                String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
                String localPath = cursor.getString(cursor.getColumnIndex("local_path"));
                if (fileName != null && localPath != null && parent_id >= 0) {
                    TobUploadTask tobUploadTask = new TobUploadTask(parent_id, fileName, localPath);
                    // The status is set directly to PAUSED. These tasks join sTasks only once
                    // start() is called.
                    tobUploadTask.mTransferTaskStatus = TransferStatus.STATUS_PAUSED.ordinal();
                    tasks[i++] = tobUploadTask;
                }
            }
            cursor.close();
            request.getResponse().onResponse(tasks);
        } else {
            // A null cursor is reported as a null array, not an empty one.
            request.getResponse().onResponse(null);
        }
    }

    /**
     * @param parent_id 上传到哪个文件夹
     * @param fileName 上传到服务器的文件名字
     * @param localPath 文件在本机上的绝对路径
     * */
    public TobUploadTask(long parent_id, String fileName, String localPath) {
        this();
        this.pid = parent_id;
        // Unlike the two-argument constructor, this keeps the given server-side name instead of
        // taking it from the path.
        this.fileName = fileName;
        this.sourcePath = localPath;
        mFile = new File(this.sourcePath);
        init();
    }

    public TobUploadTask() {
        CloudProvider provider = CloudProvider.INSTANCE;
        mSliceDao = (SliceDao) provider.getDao("T_SLICE");
        mBlockDao = (BlockDao) provider.getDao("T_BLOCK");
        mTransferType = TransferType.UPLOAD;
        // Status values are stored as ordinals of TransferStatus.
        mTransferTaskStatus = TransferStatus.STATUS_INIT.ordinal();
    }

    private void init() {
        TransferFileInfo transferFileInfo = new TransferFileInfo(this.sourcePath, pid);
        transferFileInfo.setFileStatusListener(new FileStatusListener<TransferFileInfo>() {
            @Override
            public void onPartStatus(TransferFileInfo obj, int whichPart, long progress, long total, int code) {
            }

            @Override
            public void onStatus(TransferFileInfo obj, long progressCount, long fileTotal, int code) {
                // FLAG_ERROR, FLAG_ERROR_FILE_EXIST and -2011 all set STATUS_ERROR. FLAG_START and
                // FLAG_PAUSE only notify the delegate and leave mTransferTaskStatus unchanged.
                switch (code) {
                    case FileStatusListener.FLAG_ERROR:
                        if (delegate != null) delegate.onError(code);
                        mTransferTaskStatus = TransferStatus.STATUS_ERROR.ordinal();
                        break;
                    case FileStatusListener.FLAG_PAUSE:
                        if (delegate != null) delegate.onPause(progressCount);
                        break;
                    case FileStatusListener.FLAG_CANCEL:
                        // Removing from sTasks here, as well as in cancel(), keeps the registry
                        // right when the cancel event comes from the upload itself. remove does
                        // nothing if the task is already gone.
                        sTasks.remove(TobUploadTask.this);
                        if (delegate != null) delegate.onCancel();
                        mTransferTaskStatus = TransferStatus.STATUS_CANCELLD.ordinal();
                        break;
                    case FileStatusListener.FLAG_START:
                        if (delegate != null) delegate.onStart();
                        break;
                    case FileStatusListener.FLAG_ING:
                        try {
                            // An IOException is only printed, and the status still moves to
                            // TRANSFERING.
                            updateProgress(progressCount);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mTransferTaskStatus = TransferStatus.STATUS_TRANSFERING.ordinal();
                        break;
                    case FileStatusListener.FLAG_COMPLETE:
                        sTasks.remove(TobUploadTask.this);
                        if (delegate != null) delegate.onComplete();
                        mTransferTaskStatus = TransferStatus.STATUS_COMPLETED.ordinal();
                        break;
                    case FileStatusListener.FLAG_ERROR_FILE_EXIST:
                        if (delegate != null) delegate.onError(code);
                        mTransferTaskStatus = TransferStatus.STATUS_ERROR.ordinal();
                        break;
                    case -2011:
                        if (delegate != null) delegate.onError(code);
                        mTransferTaskStatus = TransferStatus.STATUS_ERROR.ordinal();
                        break;
                    default:
                        break;
                }
            }
        });
        fileUploadEntity = new FileUploadEntity(transferFileInfo);
    }

    @Override
    public void cancel() {
        NuLog.iDebug(TAG, "task cancel name=" + fileName);
        try {
            if (fileUploadEntity != null) {
                // The entity is cancelled first. Then the thread is removed from the executor and
                // the task from sTasks, and task and entity are nulled so that later start, pause
                // or resume calls skip their entity work.
                fileUploadEntity.uploadCancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiCloud.INSTANCE.executor().remove(task);
        sTasks.remove(this);
        task = null;
        fileUploadEntity = null;
        if (delegate != null) delegate.onCancel();
        mTransferTaskStatus = TransferStatus.STATUS_CANCELLD.ordinal();
        try {
            NuLog.iDebug(TAG, "task cancel sourcePath=" + this.sourcePath + " pid=" + pid);
            // The block row for this path and folder id is deleted together with the slices keyed
            // by its file id. A null file id leaves the slices in place.
            TBlock block = mBlockDao.findByUpload(this.sourcePath, pid);
            if (block != null) {
                NuLog.iDebug(TAG, "task cancel block=" + block.getFileName() + " fileId=" + block.getFileId());
                mBlockDao.delete(block);
                String blockIdentifier = block.getFileId();
                if (blockIdentifier != null) {
                    mSliceDao.deleteByBlockId(blockIdentifier);
                }
            }
        } catch (SQLDataException e) {
            // A database failure is only printed; the status is already CANCELLD at this point.
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        NuLog.dDebug(TAG, "task pause");
        try {
            if (fileUploadEntity != null) {
                fileUploadEntity.uploadPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The status becomes PAUSED at once, without waiting for a FLAG_PAUSE event.
        mTransferTaskStatus = TransferStatus.STATUS_PAUSED.ordinal();
    }

    @Override
    public void resume() {
        NuLog.dDebug(TAG, "task resume");
        try {
            if (fileUploadEntity != null) {
                // Restarts the same entity and leaves mTransferTaskStatus as it is; the next
                // FLAG_ING event sets it to TRANSFERING.
                fileUploadEntity.upload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        // After cancel() the entity is null, so start does nothing.
        if (fileUploadEntity != null) {
            NuLog.dDebug(TAG, "task start");
            uploadFile(fileUploadEntity);
        }
    }

    public void uploadFile(FileUploadEntity uploadEntity) {
        // Each call creates a new thread object, while the contains check keeps a restarted task
        // from appearing twice in sTasks.
        task = new FileUploadThread(uploadEntity);
        if (!sTasks.contains(this)) {
            sTasks.add(this);
        }
        ApiCloud.INSTANCE.executor().execute(task);
    }

    public String getLocalPath() {
        return sourcePath;
    }

    public long getPhotoOdsParentId() {
        return pid;
    }

    public String getPhotoOdsName() {
        return fileName;
    }

    public String getServerPath() {
        // The folder id as a decimal string, for example pid 42 gives "42".
        return "" + pid;
    }

    private void updateProgress(long bytes) throws IOException {
        long now = SystemClock.elapsedRealtime();

        final long sampleDelta = now - mSpeedSampleStart;
        if (sampleDelta > 500) {
            // A new sample is taken only when more than 500 ms have passed. Example: 1,000,000
            // more bytes over 800 ms gives 1,000,000 * 1000 / 800 = 1,250,000 bytes/s.
            final long sampleSpeed = ((bytes - mSpeedSampleBytes) * 1000) / sampleDelta;

            if (mSpeed == 0) {
                mSpeed = sampleSpeed;
            } else {
                // Weights the old speed 3 to 1 against the new sample. From 1,000,000, a sample of
                // 1,250,000 gives (3,000,000 + 1,250,000) / 4 = 1,062,500.
                mSpeed = ((mSpeed * 3) + sampleSpeed) / 4;
            }

            if (delegate != null) {
                // The speed is narrowed to int before it is reported with the current byte count.
                delegate.reportSnapInfo((int) mSpeed, bytes);
            }
            mSpeedSampleStart = now;
            mSpeedSampleBytes = bytes;
        }

        // Both conditions must hold: more than 65,536 bytes and more than 2,000 ms since the last
        // mark. Only the mark fields are updated here.
        if ((bytes - mLastUpdateBytes) > MIN_PROGRESS_STEP
                && (now - mLastUpdateTime) > MIN_PROGRESS_TIME) {
            mLastUpdateBytes = bytes;
            mLastUpdateTime = now;

        }
    }

}
