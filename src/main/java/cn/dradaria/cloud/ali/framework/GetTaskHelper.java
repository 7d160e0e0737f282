/*
 * Builds the list of file transfer tasks a caller sees by joining finished tasks stored through
 * TransferInfo with active ones held in TaskManager. getFileTaskList holds TaskManager.waitLock
 * and serves from the TaskManager cache when it has entries. Otherwise getTaskOnline fetches
 * download tasks, then upload tasks, and passes the merged list to onRunListCallback. That method
 * registers each fetched task not yet cached, restarts it and attaches the caller's progress
 * listener, so later calls take the cached path.
 */
package cn.dradaria.cloud.ali.framework;

import android.content.Context;

import cn.dradaria.cloud.ali.http.request.GetDownTaskRequest;
import cn.dradaria.cloud.ali.http.request.GetUploadTaskRequest;
import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.ali.provider.TransferInfo;
import cn.dradaria.cloud.ali.task.ALiTask;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ProgressListener;
import cn.dradaria.cloud.utils.SimpleListener;

import com.dranotec.sdk.transfer.TobDownloadTask;
import com.dranotec.sdk.transfer.TobUploadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * An enum with a single constant, used as a singleton; it keeps no state of its own, and the
 * shared task state lives in TaskManager.
 */
public enum GetTaskHelper {
    INSTANCE;
    private static final String TAG = GetTaskHelper.class.getSimpleName();

    private GetTaskHelper() {

    }

    /**
     * 先获取下载任务，再获取上传任务，合并后交给 onRunListCallback 处理
     */
    private void getTaskOnline(final Context context, final ProgressListener<FileTransferTask> progressListener, final SimpleListener<List<FileTransferTask>> simpleListener) {
        LogUtil.d_tag(TAG, "getTaskOnline()");
        // Both callbacks write to this list: downloads are added first and uploads after, so the
        // merged list keeps that order.
        final List<ALiTask<?>> list = new ArrayList<>();
        TobDownloadTask.getDownloadTasks(context, GetDownTaskRequest.newRequest(context, progressListener, new IFileOper<List<ALiTask<?>>>() {
            @Override
            public void onComplete(List<ALiTask<?>> result) {
                list.addAll(result);
                // The upload fetch starts only inside the download completion, so the two requests
                // never overlap and a failed download fetch skips the upload fetch entirely.
                TobUploadTask.getUploadTasks(GetUploadTaskRequest.newRequest(context, progressListener, new IFileOper<List<ALiTask<?>>>() {
                    @Override
                    public void onComplete(List<ALiTask<?>> result) {
                        list.addAll(result);
                        onRunListCallback(context, list, simpleListener, progressListener);
                    }

                    // An error at either stage goes only to simpleListener; onRunListCallback is
                    // not reached and any tasks already collected are dropped.
                    @Override
                    public void onException(int code, String msg) {
                        if (simpleListener != null) {
                            simpleListener.onException(code, msg);
                        }
                    }
                }));
            }

            @Override
            public void onException(int code, String msg) {
                if (simpleListener != null) {
                    simpleListener.onException(code, msg);
                }
            }
        }));
    }

    public void getFileTaskList(final Context context, final SimpleListener<List<FileTransferTask>> simpleListener,
                                final ProgressListener<FileTransferTask> progressListener) {
        // Holding waitLock keeps the size check and the walk over mTaskMap together under the lock
        // that TaskManager exposes.
        synchronized (TaskManager.waitLock) {
            LogUtil.d_tag(TAG, "TaskManager getFileTaskList size:" + TaskManager.INSTANCE.mTaskMap.size() + "," + TaskManager.INSTANCE);
            // Example: 2 finished tasks in TransferInfo and 3 entries in mTaskMap give a 5-element
            // list with the finished ones first; on this path progressListener is not attached to
            // the cached tasks.
            if (TaskManager.INSTANCE.mTaskMap.size() > 0) {
                //cache
                List<FileTransferTask> list = new ArrayList<>();
                //add done task
                List<FileTransferTask> doneTasks = TransferInfo.getTaskListByState(context, FileTransferTask.STATE_TASK_DONE);
                if (doneTasks != null) {
                    list.addAll(doneTasks);
                }
                for (ALiTask task : TaskManager.INSTANCE.mTaskMap.values()) {
                    list.add(task.getOriginTask());
                }
                if (simpleListener != null) {
                    LogUtil.d_tag(TAG, " onComplete file size is " + list.size());
                    simpleListener.onComplete(list);
                }
            } else {
                // An empty cache sends the call to the network fetch instead.
                getTaskOnline(context, progressListener, simpleListener);
            }
        }
    }

    public void onRunListCallback(Context context, List<ALiTask<?>> result,
                                  final SimpleListener<List<FileTransferTask>> listener,
                                  ProgressListener<FileTransferTask> progressListener) {
        LogUtil.d_tag(TAG, "onRunListCallback");
        List<FileTransferTask> list = new ArrayList<>();
        //添加done的task
        List<FileTransferTask> doneTasks = TransferInfo.getTaskListByState(context, FileTransferTask.STATE_TASK_DONE);
        if (doneTasks != null) {
            list.addAll(doneTasks);
        }
        LogUtil.d_tag(TAG, " DONE TASK SIZE IS " + list.size());
        if (result != null) {
            for (ALiTask task : result) {
                // The lookup uses the fetched task's origin FileTransferTask; a null result means
                // the task is not yet in the cache.
                ALiTask item = TaskManager.INSTANCE.getTask(task.getOriginTask());
                if (item == null) { //没有缓存的任务，全部添加进去
                    TaskManager.INSTANCE.addTask(task);
                    // The listener is set before restart, so whatever restart reports has a
                    // listener to reach.
                    task.setProgressListener(progressListener);
                    task.restart();
                } else {
                    // A task already in the cache is not restarted; only its progress listener is
                    // replaced with the current caller's.
                    item.setProgressListener(progressListener);
                }
                // In both branches the list gets the fetched task's origin task, not the cached
                // item's.
                list.add(task.getOriginTask());
            }
            if (listener != null) {
                LogUtil.d_tag(TAG, " onComplete file size is " + list.size());
                listener.onComplete(list);
            }
        }
    }
}
