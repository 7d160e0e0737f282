/*
 * Connects the transfer list UI to a CloudStorage obtained from CloudStorageFactory. The
 * constructor wraps the two UI callbacks in adapters, one for the task list and one for progress.
 * That single progress adapter is passed to the load, restart, remove and pause calls, so status
 * from all of them reaches the same TransferStatusCallback. Every engine call catches and prints
 * its exceptions; only loadFileTasks also falls back, by reporting an empty list. close passes
 * through to the engine's close.
 */
package cn.dradaria.cloud.storage.ui;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.IBinder;

import cn.dradaria.cloud.storage.common.CloudStorage;
import cn.dradaria.cloud.storage.common.CloudStorageFactory;
import cn.dradaria.cloud.storage.common.StorageEngineType;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ProgressListener;
import cn.dradaria.cloud.utils.SimpleListener;

import java.util.ArrayList;
import java.util.List;

public class TransferListStorage implements ITransferWork {
    private Context context;

    private SimpleListener<List<FileTransferTask>> taskListListener;
    private ProgressListener<FileTransferTask> progressListener;

    private CloudStorage cloudStorage;

    public TransferListStorage(Context context, GetFileTaskListCallback callback, TransferStatusCallback statusCallback) {
        this.context = context;
        // The engine type is fixed here; each instance gets its own storage from the factory.
        cloudStorage = CloudStorageFactory.get(context, StorageEngineType.ALI_PCS);
        taskListListener = new TaskListAdapter(this.context, callback);
        progressListener = new ProgressCallbackAdapter(statusCallback);
    }

    public void loadFileTasks() {
        LogUtil.d_tag("nubiaCloud_transfer", "getFileTaskList");
        try {
            cloudStorage.getFileTaskList(taskListListener, progressListener);
        } catch (Exception e) {
            e.printStackTrace();
            // An engine call that throws still produces an onComplete, with an empty list, so the
            // UI receives a result.
            taskListListener.onComplete(new ArrayList<FileTransferTask>());
        }
    }

    @Override
    public void restartTask(FileTransferTask fileTask) {
        LogUtil.d_tag("nubiaCloud_transfer", "restartTask");
        try {
            cloudStorage.restartTask(fileTask, progressListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        if (cloudStorage != null) {
            cloudStorage.close();
        }
    }

    @Override
    public IBinder asBinder() {
        // There is no binder behind this object, so null is returned.
        return null;
    }

    @Override
    public void removeTask(FileTransferTask transTask) {
        LogUtil.d_tag("nubiaCloud_transfer", "removeTask");
        try {
            cloudStorage.removeTask(transTask, progressListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pauseTask(FileTransferTask transTask) {
        LogUtil.d_tag("nubiaCloud_transfer", "pauseTask");
        try {
            cloudStorage.pauseTask(transTask, progressListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes engine progress and errors on to the TransferStatusCallback, catching any exception
     * the callback throws so that it does not propagate back into the engine.
     */
    static class ProgressCallbackAdapter implements ProgressListener<FileTransferTask> {
        private TransferStatusCallback statusCallback;

        public ProgressCallbackAdapter(TransferStatusCallback statusCallback) {
            this.statusCallback = statusCallback;
        }

        @Override
        public long progressInterval() {
            // The engine is given 1000 as its progress interval.
            return 1000;
        }

        @Override
        public void onStatus(int state, long currentSize, long totalSize, FileTransferTask task) {
            if (LogUtil.DEBUG) {
                // Debug builds log every status, including the task's string form.
                LogUtil.d_tag("nubiaCloud_transfer", "onStatus is:state=" + state + "&currentSize=" + currentSize + "&totalSize=" + totalSize
                        + "&task=" + task.toString());
            }
            try {
                if (null != statusCallback) {
                    statusCallback.onStatus(state, currentSize, totalSize, task);
                } else {
                    LogUtil.d("nubiaCloud_transfer", "mTranStatusListener=" + statusCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("nubiaCloud_transfer", "ProgressL onException");
            }
        }

        @Override
        public void onException(int errorCode, String errMsg) {
            try {
                if (null != statusCallback) {
                    statusCallback.onException(errorCode, errMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the engine's task list or error to the GetFileTaskListCallback, then asks the media
     * scanner to index the targets of finished tasks.
     */
    static class TaskListAdapter implements SimpleListener<List<FileTransferTask>> {
        private Context context;
        private GetFileTaskListCallback callback;

        public TaskListAdapter(Context context, GetFileTaskListCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onComplete(List<FileTransferTask> fileTasks) {
            LogUtil.d_tag("nubiaCloud_transfer", "onComplete is " + callback);
            // A null list is still forwarded to the callback, but no scan happens.
            if (fileTasks != null) {
                LogUtil.d_tag("nubiaCloud_transfer", "ret is " + fileTasks.size());
            }
            try {
                if (callback != null) {
                    // Callback exceptions are caught so that the media scan below still runs.
                    callback.onComplete(fileTasks);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fileTasks == null) {
                return;
            }
            // 刷新文件列表:Camera&Music&File等
            for (FileTransferTask fileTask : fileTasks) {
                // Example: of three tasks with one at STATE_TASK_DONE, only that task's target
                // path is passed to scanFile, with no MIME types and no completion listener.
                if (fileTask.getStatusTaskCode() == FileTransferTask.STATE_TASK_DONE) {
                    MediaScannerConnection.scanFile(context, new String[]{fileTask.getTarget()}, null, null);
                }
            }
        }

        @Override
        public void onException(int errorCode, String errMsg) {
            LogUtil.d_tag("nubiaCloud_transfer", " onException is " + errorCode + " errorMsg is " + errMsg);
            try {
                if (callback != null) {
                    callback.onException(errorCode, errMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
