/*
 * Drives one file transfer through the transfer SDK and keeps its FileTransferTask record in step
 * with it. Subclasses supply mTobTransferTask and mTotalSize. Calls to start, pause, resume,
 * restart and stop go to the SDK task, attaching ALiTaskRequestResult as its delegate if none is
 * set. The SDK then calls back into that delegate, which updates mTask, writes it through
 * TransferInfo, updates TaskManager, and queues a RefreshRunnable so the listener gets each
 * status. The mRunning and mError flags, set by those callbacks, decide what later start and
 * resume calls do.
 */
package cn.dradaria.cloud.ali.task;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import cn.dradaria.cloud.ali.framework.TaskManager;
import cn.dradaria.cloud.ali.provider.TransferInfo;
import cn.dradaria.cloud.ali.util.ALiErrorUtil;
import cn.dradaria.cloud.ali.util.WorkQueue;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ProgressListener;

import com.dranotec.sdk.transfer.TobTransferDelegate;
import com.dranotec.sdk.transfer.TobTransferTask;

public abstract class ALiTask<T extends TobTransferTask> {
    public static final String TAG = "nubiaCloud_ALi_ALiTask";
    public static final int DOWNLOAD = 1;
    public static final int UPLOAD = 2;
    protected Context mContext;
    protected T mTobTransferTask;
    protected FileTransferTask mTask;
    protected ProgressListener<FileTransferTask> mProgressListener;
    protected long mTotalSize = 0;
    protected long mCurrentSize = 0;
    private int mTaskId = -1;//关联mTask的taskID
    protected int style = DOWNLOAD;
    private boolean mRunning = false;
    private boolean mError = false;
    protected ALiTaskRequestResult mALiTaskRequestResult;
    private long mLastTime = 0;
    private static final long REFRESH_INTERVAL = 1000;

    /**
     * Shared id counter for all instances; it is only incremented inside the constructor's lock on
     * ALiTask.class.
     */
    public static int sIncreaseTaskId = 1;

    /**
     * mTask must be non-null here, because its taskId is overwritten with the new numeric id.
     */
    public ALiTask(Context context, FileTransferTask info, ProgressListener<FileTransferTask> listener) {
        mContext = context;
        mTask = info;
        mProgressListener = listener;
        // The lock stops two constructors racing on the counter: with the counter at 5, one gets 5
        // and the next gets 6.
        synchronized (ALiTask.class) {
            mTaskId = sIncreaseTaskId++;
        }
        mTask.taskId = String.valueOf(mTaskId);
        mALiTaskRequestResult = new ALiTaskRequestResult();
    }

    /**
     * Copies the code and its looked-up message onto mTask; does nothing when mTask is null.
     */
    private void setError(int error) {
        if (null == mTask) {
            return;
        }
        mTask.setErrorCode(error);
        mTask.setMessage(ALiErrorUtil.getErrorMessage(error));
    }

    /**
     * The cancel's onCancel callback normally calls destroy itself; only a task already marked as
     * errored is destroyed right away here.
     */
    public void deleteTask() {
        stop();
        if (mError) {
            destroy();
        }
    }

    /**
     * Clearing the reference makes isValid return false afterwards, so a later start reports
     * STATE_TASK_FAILED. Exceptions from the SDK destroy are printed and swallowed.
     */
    public void destroy() {
        try {
            if (null != mTobTransferTask) {
                mTobTransferTask.destroy();
                mTobTransferTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Takes a snapshot of the listener and the values at call time and queues it on WorkQueue
     * rather than calling the listener directly. Swapping the listener later does not change
     * runnables already queued.
     */
    protected void onStatus(int state, long currentSize, long totalSize) {
        LogUtil.d("nubiaCloud_ALi_ALiTask", "state:" + state + " currentSize:" + currentSize + " totalSize:" + totalSize + " mProgressListener:" + mProgressListener);
        if (null != mProgressListener) {
            WorkQueue.getInstance().add(new RefreshRunnable(mProgressListener, mTask, state, currentSize, totalSize));
        }
    }

    /**
     * Order matters: the record is first filled to full size, stamped in epoch seconds and
     * persisted as done. It is then removed from TaskManager, and only after that is the listener
     * told.
     */
    protected void onSuccess() {
        mTask.setCurrentSize(mTotalSize);
        long finishTime = System.currentTimeMillis() / 1000;
        mTask.setTaskTimeSecond(finishTime);
        mTask.setStatusTaskCode(FileTransferTask.STATE_TASK_DONE);
        updateFileTransfer();
        TaskManager.INSTANCE.removeTask(mTask);
        onStatus(FileTransferTask.STATE_TASK_DONE, mTotalSize, mTotalSize);
    }

    /**
     * One queued status update. Its fields are fixed at construction, so each queued update
     * reports its own values.
     */
    static class RefreshRunnable implements Runnable {
        ProgressListener<FileTransferTask> mListener;
        FileTransferTask mTask;
        int mState;
        long mCurrentSize;
        long mTotalSize;

        public RefreshRunnable(ProgressListener<FileTransferTask> listener, FileTransferTask task, int state, long currentSize, long totalSize) {
            this.mListener = listener;
            this.mTask = task;
            this.mState = state;
            this.mCurrentSize = currentSize;
            this.mTotalSize = totalSize;
        }

        @Override
        public void run() {
            LogUtil.d_tag(TAG, "refresh back state:" + mState + " currentSize:" + mCurrentSize + " totalSize:" + mTotalSize + " mProgressListener:" + mListener);
            if (null != mListener) {
                mListener.onStatus(mState, mCurrentSize, mTotalSize, mTask);
            }
        }

    }

    /**
     * SDK callbacks for the outer task. They read and write the outer task's fields directly, so
     * each one changes the shared task state.
     */
    protected class ALiTaskRequestResult implements TobTransferDelegate {

        @Override
        public void onStart() {
            LogUtil.d_tag(TAG, " onStatus is onStart " + mRunning);
            mRunning = true;
            // Upsert: if no stored row is updated for this requestId, a new row is inserted.
            String key = mTask.requestId;
            mTask.setStatusTaskCode(FileTransferTask.STATE_TASK_CREATE);
            boolean result = TransferInfo.updateFileTransferTask(mContext, key, mTask);
            if (!result) {
                TransferInfo.insertFileTransferTask(mContext, mTask);
            }
            onStatus(FileTransferTask.STATE_TASK_CREATE, 0, mTotalSize);
        }

        @Override
        public void reportSnapInfo(int speed, long currentSize) {
            // Throttled to one update per REFRESH_INTERVAL (1000 ms) on the monotonic clock,
            // sharing mLastTime with the other overload. After an accepted call at 10000, a call
            // at 10800 is dropped and one at 11001 goes through. Dropped calls change nothing.
            long currentTime = SystemClock.elapsedRealtime();
            if (currentTime - mLastTime > REFRESH_INTERVAL) {
                LogUtil.d_tag(TAG, "speed is  currentSize is " + currentSize);
                mLastTime = currentTime;

                if (null != mTask) {
                    mTask.setBytesPerSecond(speed);
                } else {
                    return;
                }

                mCurrentSize = currentSize;
                mTask.setCurrentSize(mCurrentSize);
                mTask.setStatusTaskCode(FileTransferTask.STATE_TASK_RUNNING);
                onStatus(FileTransferTask.STATE_TASK_RUNNING, mCurrentSize, mTotalSize);
            }
        }

        @Override
        public void reportSnapInfo(int speed, double percent) {
            long currentTime = SystemClock.elapsedRealtime();
            if (currentTime - mLastTime > REFRESH_INTERVAL) {
                LogUtil.d_tag(TAG, "speed is " + speed + " percent is " + percent + " currentSize is " + mCurrentSize);
                mLastTime = currentTime;

                if (null != mTask) {
                    mTask.setBytesPerSecond(speed);
                } else {
                    return;
                }

                // percent is multiplied in directly: with mTotalSize 2000000 and percent 0.25 this
                // gives 500000; the cast drops any fraction.
                mCurrentSize = (long)(mTotalSize * percent);
                mTask.setCurrentSize(mCurrentSize);
                mTask.setStatusTaskCode(FileTransferTask.STATE_TASK_RUNNING);
                onStatus(FileTransferTask.STATE_TASK_RUNNING, mCurrentSize, mTotalSize);
            }
        }

        @Override
        public void onPause(long currentSize) {
            LogUtil.d_tag(TAG, " task onPause mRunning=" + mRunning + "&statustaskcode=" + mTask.getStatusTaskCode() + "&source=" + mTask.getSource());
            LogUtil.d_tag(TAG, "pause code is " + mTask.getStatusTaskCode());
            mRunning = false;
            mTask.setStatusTaskCode(FileTransferTask.STATE_TASK_PAUSE);
            updateFileTransfer();
            LogUtil.d_tag(TAG, "ALi onPause mCurrentSize=" + currentSize + " tot=" + mTotalSize);
            onStatus(FileTransferTask.STATE_TASK_PAUSE, currentSize, mTotalSize);
        }

        @Override
        public void onPause() {
            LogUtil.d_tag(TAG, " task onPause mRunning=" + mRunning + "&statustaskcode=" + mTask.getStatusTaskCode() + "&source=" + mTask.getSource());
            LogUtil.d_tag(TAG, "pause code is " + mTask.getStatusTaskCode());
            mRunning = false;
            mTask.setStatusTaskCode(FileTransferTask.STATE_TASK_PAUSE);
            updateFileTransfer();
            onStatus(FileTransferTask.STATE_TASK_PAUSE, mCurrentSize, mTotalSize);
        }

        @Override
        public void onComplete() {
            LogUtil.d_tag(TAG, "task onComplete");

            if (null != mTask) {
                mTask.setErrorCode(0);
                mTask.setMessage("");
            }

            onSuccess();
            destroy();
        }

        @Override
        public void onCancel() {
            LogUtil.d_tag(TAG, "task cancel");
            mTask.setStatusTaskCode(FileTransferTask.STATE_TASK_REMOVE);
            if (null != mTask) {
                TaskManager.INSTANCE.removeTask(mTask);
                TransferInfo.deleteFileTransferTask(mContext, mTask.requestId);
            } else {
                return;
            }
            onStatus(FileTransferTask.STATE_TASK_REMOVE, mCurrentSize, mTotalSize);
            destroy();
        }

        @Override
        public void onError(int error) {
            LogUtil.e(TAG, "ALiTask onError is " + error);
            taskError(error);
        }

        @Override
        public void onDestroy() {
            LogUtil.d_tag(TAG, "onDestroy ");
            mRunning = false;
        }

    }

    /**
     * Sets mError, so a later resume calls start instead of the SDK resume, and deleteTask
     * destroys the SDK task. Error -2011 is stored as the status code itself, 110 becomes
     * STATE_TASK_FAILED_FILE_EXIST, and anything else becomes STATE_TASK_FAILED. Each branch
     * persists the record and reports progress as 0.
     */
    protected void taskError(int errorCode) {
        LogUtil.e(TAG, "TaskManager error is error is " + errorCode);
        mRunning = false;
        mError = true;
        setError(errorCode);
        if (errorCode == -2011) {
            Log.e(TAG, "空间不足");
            mTask.setStatusTaskCode(-2011);
            updateFileTransfer();
            onStatus(-2011, 0, mTotalSize);
        } else if (errorCode == 110) {
            LogUtil.i(TAG, "文件已存在");
            mTask.setStatusTaskCode(FileTransferTask.STATE_TASK_FAILED_FILE_EXIST);
            updateFileTransfer();
            onStatus(FileTransferTask.STATE_TASK_FAILED_FILE_EXIST, 0, mTotalSize);
        } else {
            mTask.setStatusTaskCode(FileTransferTask.STATE_TASK_FAILED);
            updateFileTransfer();
            onStatus(FileTransferTask.STATE_TASK_FAILED, 0, mTotalSize);
        }
    }

    /**
     * Update only: unlike onStart, nothing is inserted when no row matches.
     */
    protected void updateFileTransfer() {
        String key = mTask.requestId;
        TransferInfo.updateFileTransferTask(mContext, key, mTask);
    }

    public String getKey() {
        return "";
    }

    public FileTransferTask getOriginTask() {
        return mTask;
    }

    public boolean isValid() {
        return null != mTobTransferTask && mTobTransferTask.isValid();
    }

    /**
     * Does not change state itself; mRunning and the PAUSE status change when the SDK calls
     * onPause.
     */
    public void pause() {
        LogUtil.d_tag(TAG, " pause isStart is " + mRunning + " state:" + mTask.getStatusTaskCode());
        if (null != mTobTransferTask) {
            if (null == mTobTransferTask.getDelegate()) {
                mTobTransferTask.setDelegate(mALiTaskRequestResult);
            }
            mTobTransferTask.pause();
        }
    }

    /**
     * Acts only on a task whose status is STATE_TASK_FAILED or STATE_TASK_CANCELLED, and only
     * while Wi-Fi is connected. Any other status, or no Wi-Fi, leaves the task as it is.
     */
    public void restart() {
        if (null != mTobTransferTask) {
            if (null == mTobTransferTask.getDelegate()) {
                mTobTransferTask.setDelegate(mALiTaskRequestResult);
            }
            if(null == mTask){
                return;
            }
            final int code = mTask.getStatusTaskCode();
            LogUtil.d_tag(TAG, " ALTask restart getStatusTaskCode() is " + code);
            if (code == FileTransferTask.STATE_TASK_FAILED || code == FileTransferTask.STATE_TASK_CANCELLED) {
                boolean isWifi = ALiErrorUtil.isWifiConnected(mContext);
                LogUtil.d_tag(TAG, " STATE_TASK_CANCELLED isConnectWifi " + isWifi);

                if (isWifi) {
                    start();
                }
            }
        }
    }

    /**
     * Ignored while running. After an error it restarts through start and clears mError; otherwise
     * it asks the SDK to resume.
     */
    public void resume() {
        if (mRunning) {
            return;
        }
        if (mError) {
            start();
            mError = false;
            return;
        }
        if (null != mTobTransferTask) {
            if (null == mTobTransferTask.getDelegate()) {
                mTobTransferTask.setDelegate(mALiTaskRequestResult);
            }
            mTobTransferTask.resume();
        }
    }

    /**
     * A repeat call is ignored while running. A total size of zero or less counts as nothing to
     * send: the task is removed, its row deleted and the SDK task destroyed.
     */
    public void start() {
        LogUtil.d_tag(TAG, " start isStart is " + mRunning + ",totalSize:" + mTotalSize);
        if (mRunning) {
            return;
        }
        if (mTotalSize <= 0) {
            if (null != mTask) {
                mTask.setStatusTaskCode(FileTransferTask.STATE_TASK_REMOVE);

                TaskManager.INSTANCE.removeTask(mTask);
                TransferInfo.deleteFileTransferTask(mContext, mTask.requestId);
            }
            onStatus(FileTransferTask.STATE_TASK_REMOVE, mCurrentSize, mTotalSize);
            destroy();
            return;
        }
        // A missing or invalid SDK task is marked failed and reported, but that status is not
        // written to the store here.
        if (null != mTobTransferTask && mTobTransferTask.isValid()) {
            LogUtil.d_tag(TAG, "task is isValid start ");
            mTobTransferTask.start();
        } else {
            LogUtil.d_tag(TAG, " isValid false ");
            if(null != mTask){
                mTask.setStatusTaskCode(FileTransferTask.STATE_TASK_FAILED);
            }

            onStatus(FileTransferTask.STATE_TASK_FAILED, 0, mTotalSize);
        }
    }

    /**
     * Cancels through the SDK; removing and deleting the record is left to the onCancel callback.
     */
    public void stop() {
        if (null != mTobTransferTask) {
            if (null == mTobTransferTask.getDelegate()) {
                mTobTransferTask.setDelegate(mALiTaskRequestResult);
            }
            mTobTransferTask.cancel();
        }
    }

    /**
     * Only later status updates use the new listener.
     */
    public void setProgressListener(ProgressListener<FileTransferTask> listener) {
        this.mProgressListener = listener;
    }

}
