/*
 * Routes transfer status changes to two audiences. Every change first reaches the
 * IFileTaskCallback sets registered under the task's request id. Then, when the task has a request
 * id and a listener exists, one summary task is chosen for the StatusListener, normally the
 * earliest-created running task in the FileTaskStatusMonitor. lastNotifyTask carries that choice
 * between calls, and the synchronized methods serialise its updates together with the callback
 * sets.
 */
package cn.dradaria.cloud.storage.framework;

import cn.dradaria.cloud.storage.StatusListener;
import cn.dradaria.cloud.storage.common.IFileTaskCallback;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.utils.LogUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class TaskStatusDispatcher {

    private final FileTaskStatusMonitor monitor;
    private final StatusListener<FileTransferTask> listener;
    /**
     * Keyed by request id. The inner HashSets are touched only inside synchronized methods.
     */
    private final Map<String, Set<IFileTaskCallback>> callbacks;
    /**
     * The task last shown to the listener. Running updates for the same request skip the rescan of
     * all tasks and go straight to the listener.
     */
    private FileTransferTask lastNotifyTask;


    public TaskStatusDispatcher(FileTaskStatusMonitor monitor, StatusListener<FileTransferTask> listener) {
        this.monitor = monitor;
        this.listener = listener;
        callbacks = new ConcurrentHashMap<>();
    }


    private synchronized void notifyCallbacks(int state, long currentSize, long totalSize, FileTransferTask task) {

        //通知该任务注册的回调
        Set<IFileTaskCallback> sets = task.getRequestId() == null ? null : callbacks.get(task.getRequestId());

        // A callback that throws is removed through the iterator, so it gets no later updates
        // while the other callbacks still do.
        if (sets != null && sets.size() > 0) {
            Iterator<IFileTaskCallback> iterator = sets.iterator();
            while (iterator.hasNext()) {
                IFileTaskCallback callback = iterator.next();
                try {
                    callback.onFileTaskStatus(state, currentSize, totalSize, task);
                } catch (Exception e) {
                    iterator.remove();
                    LogUtil.e("notifyStatusChanged.Exception:" + e.getMessage());
                    LogUtil.d("onStatus:" + task);
                }
            }

            // Once a request reaches DONE its whole callback set is discarded, so a later
            // registration under the same id starts with a fresh set.
            if (state == FileTransferTask.STATE_TASK_DONE) {
                callbacks.remove(task.getRequestId());
            }

        } else {
            if (LogUtil.DEBUG) {
                LogUtil.d("--status:" + task);
            }
        }


    }

    private synchronized void dispatchStatus(int state, long currentSize, long totalSize, FileTransferTask task) {
        //1.如果是上次通知的同一任务且当前state是正在传输状态，则直接通知(类型为3、4的任务不通知)
        if (lastNotifyTask != null && task.requestId.equals(lastNotifyTask.requestId) && state == FileTransferTask.STATE_TASK_RUNNING) {
            if (task.getType() != FileTransferTask.TYPE_TASK_DOWNLOAD_NO_SHOW_Notification && task.getType() != FileTransferTask.TYPE_TASK_UPLOAD_NO_SHOW_Notification) {
                listener.onStatus(state, currentSize, totalSize, task);
            }
            return;
        }


        //2、找到创建时间最早的正在传输的任务和创建时间最早的其他任务
        //3、有正在传输的任务则通知它，否则根据当前任务的状态选择
        //4、都没有则说明全部任务都执行结束
        FileTransferTask trasingTask = null;
        FileTransferTask lastestTask = null;
        // Because the comparisons use <=, ties in creation time go to the task met later in the
        // iteration. For example, with running tasks created at 100 and 90 seconds, the one at 90
        // is chosen.
        for (FileTransferTask entry : monitor.getAllTasks()) {
            if (entry.getStatusTaskCode() == FileTransferTask.STATE_TASK_RUNNING) {
                if (trasingTask == null || entry.getTaskTimeSecond() <= trasingTask.getTaskTimeSecond()) {
                    trasingTask = entry;
                }
            } else {
                if (lastestTask == null || entry.getTaskTimeSecond() <= lastestTask.getTaskTimeSecond()) {
                    lastestTask = entry;
                }
            }
        }

        if (trasingTask != null) {
            lastNotifyTask = trasingTask;
        } else if (lastestTask != null) {
            // With nothing running, a paused current task hands the display to the
            // earliest-created non-running task. Any other state keeps the current task on
            // display.
            if (task.getStatusTaskCode() == FileTransferTask.STATE_TASK_PAUSE) {
                lastNotifyTask = lastestTask;
            } else {
                lastNotifyTask = task;
            }

        } else {
            // The monitor holds no tasks, so the previously shown task is marked DONE and the
            // listener receives a finished state below.
            if (lastNotifyTask != null) {
                lastNotifyTask.setStatusTaskCode(FileTransferTask.STATE_TASK_DONE);
            }
        }

        // Reached only when lastNotifyTask was never set and the monitor holds no tasks. The
        // current task is shown and marked DONE unless the state is a file-exists failure or
        // -2011.
        if (lastNotifyTask == null && task != null) {

            lastNotifyTask = task;
            if (LogUtil.DEBUG) {

                LogUtil.d_tag("nubiaCloudTran", "ret state is  " + task.getStatusTaskCode()
                        + " mLastTaskNotifyTask is " + lastNotifyTask);
            }

            if (state != FileTransferTask.STATE_TASK_FAILED_FILE_EXIST && state != -2011) {
                lastNotifyTask.setStatusTaskCode(FileTransferTask.STATE_TASK_DONE);
            }
        }

        LogUtil.d_tag("nubiaCloudTran", " state is  " + state + " mLastTaskNotifyTask is " + lastNotifyTask);
        boolean notifyTopTransfer = (task.getType() != FileTransferTask.TYPE_TASK_DOWNLOAD_NO_SHOW_Notification && task.getType() != FileTransferTask.TYPE_TASK_UPLOAD_NO_SHOW_Notification);

        if (lastNotifyTask != null && state != FileTransferTask.STATE_TASK_DOWN_REMOVE && notifyTopTransfer) {

            if (LogUtil.DEBUG) {
                LogUtil.d_tag("nubiaCloudTran", " state is  "
                        + state + " getCodeState is " + lastNotifyTask.getStatusTaskCode());
            }

            int finalState;
            // A DONE mark on the shown task overrides the incoming state. For example, a failure
            // arriving after the monitor emptied is reported as DONE.
            if (lastNotifyTask.getStatusTaskCode() == FileTransferTask.STATE_TASK_DONE) {
                finalState = FileTransferTask.STATE_TASK_DONE;
            } else {
                finalState = state;
            }

            listener.onStatus(finalState,
                    lastNotifyTask.getCurrentSize(),
                    lastNotifyTask.getTotalSize(),
                    lastNotifyTask);

        }

    }

    void notifyIdle() {
        if (listener != null) {
            listener.onIdle();
        }
    }

    /**
     * Registered callbacks are notified before the listener, whether or not a listener exists.
     */
    public void onStatusChanged(int state, long currentSize, long totalSize, FileTransferTask entry) {
        notifyCallbacks(state, currentSize, totalSize, entry);
        if (entry != null && entry.requestId != null && listener != null) {
            dispatchStatus(state, currentSize, totalSize, entry);
        }
    }

    public synchronized void registerCallback(String requestId, IFileTaskCallback callback) {
        if (callback != null) {
            Set<IFileTaskCallback> sets = callbacks.get(requestId);
            if (sets == null) {
                sets = new HashSet<>();
                callbacks.put(requestId, sets);
            }

            // HashSet.add keeps an existing equal element, so removing it first makes the set hold
            // the newly passed instance.
            sets.remove(callback);
            sets.add(callback);
        }
    }

}
