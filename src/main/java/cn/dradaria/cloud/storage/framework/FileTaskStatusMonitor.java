/*
 * Tracks the transfer tasks of one storage engine in a cache keyed by request id, and turns the
 * engine's status reports into listener callbacks. Tasks enter through addTasks or restoreTasks.
 * Reports arrive in onStatus, are merged into the cached entry, and are then passed either to the
 * upload helper or straight to the dispatcher. Finished and some failed tasks are dropped from the
 * cache, and finished ones are also written to the database. Network events arrive only between
 * startMonitoring and stopMonitoring; they post pause or restart work onto a main-looper handler,
 * which acts on cached tasks according to the engine type.
 */
package cn.dradaria.cloud.storage.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.cloud.net.NetCtrl;
import cn.dradaria.cloud.storage.StatusListener;
import cn.dradaria.cloud.storage.common.FileTaskType;
import cn.dradaria.cloud.storage.common.IFileTaskCallback;
import cn.dradaria.cloud.storage.common.StorageEngineType;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.provider.StorageDBManager;
import cn.dradaria.cloud.utils.BatchOperation;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ProgressListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FileTaskStatusMonitor implements ProgressListener<FileTransferTask>, NetworkMonitorReceiver.INetworkMonitor {

    /**
     * Bound to the main looper, so delayed restarts and the network pause and restart runnables
     * run on the main thread.
     */
    private final Handler handler;

    private final IdleChecker idleCtrl;

    private final UpDownloadStatusHelper upDownloadHelper;

    private final TaskStatusDispatcher callbackDispatcher;

    /**
     * Maps request id to entry. It is a ConcurrentHashMap, so the loops below can iterate while
     * other threads put or remove entries without a ConcurrentModificationException.
     */
    private final Map<String, TaskEntry> taskCache;
    private final NetworkMonitorReceiver networkReceiver;

    private final Context context;

    private final NBStorageManager storageManager;

    private boolean hasListener = true;

    private boolean isMonitoring;

    private final BatchOperation batchOperation;

    /**
     * Held only by the network pause and restart runnables; addTasks and removeCacheTask lock on
     * this instead.
     */
    private Object cacheLock = new Object();


    public FileTaskStatusMonitor(Context context, NBStorageManager manager, StatusListener<FileTransferTask> listener) {
        this.storageManager = manager;
        this.context = context;

        this.callbackDispatcher = new TaskStatusDispatcher(this, listener);
        if (null == listener) {
            hasListener = false;
        }
        this.taskCache = new ConcurrentHashMap<>();
        this.batchOperation = new BatchOperation(context.getContentResolver());
        this.upDownloadHelper = new UpDownloadStatusHelper(context, this);
        this.handler = new Handler(Looper.getMainLooper());
        this.networkReceiver = new NetworkMonitorReceiver(context, this);
        this.idleCtrl = new IdleChecker(this);
    }

    /**
     * Duplicates are removed from the caller's list through the iterator, so afterwards the list
     * holds only newly accepted tasks and must support remove. A duplicate keeps its existing
     * request id and receives the callback, and it is restarted if it had failed.
     */
    public void addTasks(List<FileTransferTask> tasks, IFileTaskCallback callback) {
        final Iterator<FileTransferTask> iterator = tasks.iterator();
        if (LogUtil.DEBUG)
            LogUtil.d("addFileTask:" + tasks.size());

        while (iterator.hasNext()) {
            final FileTransferTask task = iterator.next();

            // 检测重复
            FileTransferTask dupTask = findDuplicateTask(task);
            if (dupTask == null) {
                // Each accepted task gets a fresh random request id; this id is the cache key and
                // the key for callback registration.
                task.setRequestId(UUID.randomUUID().toString());
                TargetRenamer.renameTarget(context.getContentResolver(), storageManager.getEngineType(), task);
                synchronized (this) {
                    taskCache.put(task.getRequestId(), new TaskEntry(task));
                }
                registerCallback(task, callback);
            } else {
                iterator.remove();
                registerCallback(dupTask, callback);
                if (dupTask.getStatusTaskCode() == FileTransferTask.STATE_TASK_FAILED) {
                    storageManager.restartDirect(dupTask);
                }
            }
        }
    }

    public Collection<FileTransferTask> getAllTasks() {
        List<FileTransferTask> list = new ArrayList<>();
        try {
            for (TaskEntry e : taskCache.values()) {
                list.add(e.task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<FileTransferTask> getPendingDownloads() {
        List<FileTransferTask> list = new ArrayList<>();
        try {
            for (TaskEntry entry : taskCache.values()) {
                // Selects running tasks whose type is TYPE_TASK_UPLOAD.
                if (FileTransferTask.STATE_TASK_RUNNING == entry.task.getStatusTaskCode() && entry.task.getType() == FileTransferTask.TYPE_TASK_UPLOAD) {
                    list.add(entry.task);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Replaces the whole cache. Tasks that are done, that failed with file-exists, or that have
     * status -2011 are skipped; the same three cases are removed in handleTaskStatus. A task with
     * a null request id throws inside the try, so restoring stops at that task and the tasks
     * before it stay cached.
     */
    public void restoreTasks(List<FileTransferTask> tasks, IFileTaskCallback callback) {
        try {
            taskCache.clear();
            for (FileTransferTask t : tasks) {
                if (t.getStatusTaskCode() != FileTransferTask.STATE_TASK_DONE
                        && t.getStatusTaskCode() != FileTransferTask.STATE_TASK_FAILED_FILE_EXIST
                        && t.getStatusTaskCode() != -2011) {
                    Objects.requireNonNull(t.getRequestId());
                    taskCache.put(t.getRequestId(), new TaskEntry(t));
                    if (callback != null) {
                        registerCallback(t, callback);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized void flushCallbacks() {
        callbackDispatcher.notifyIdle();
    }

    public void registerCallback(FileTransferTask dupTask, IFileTaskCallback callback) {
        if (null != callback) {
            callbackDispatcher.registerCallback(dupTask.getRequestId(), callback);
        }
    }

    @Override
    public void onStatus(int status, long currentSize, long totalSize, FileTransferTask task) {
        if (null == task) {
            return;
        }

        if (LogUtil.DEBUG)
            LogUtil.d("onStatus:" + task);

        LogUtil.d_tag("nubiaCloud_Tran", " FileTaskStatusMonitor task is not in cache:" + status + " type is " + task.getType());
        task = handleTaskStatus(status, task);
        if (status == FileTransferTask.STATE_TASK_FAILED && handleTaskFailure(task)) {
            return;
        }

        dispatchStatus(status, currentSize, totalSize, task);
    }

    /**
     * Upload reports go to upDownloadHelper.scheduleReport; every other type goes to the
     * dispatcher right away.
     */
    private void dispatchStatus(int status, long currentSize, long totalSize, FileTransferTask task) {
        if (task.getType() == FileTransferTask.TYPE_TASK_UPLOAD) {
            upDownloadHelper.scheduleReport(task);
        } else {
            reportProgress(status, currentSize, totalSize, task);
        }
    }

    /**
     * Returns the cached task object when one exists, so callers always see the same instance per
     * request id. Otherwise it returns the incoming report unchanged.
     */
    private FileTransferTask handleTaskStatus(int status, FileTransferTask task) {
        long costTime = 0;
        long progress = 0;
        LogUtil.d_tag("nubiaCloud_Tran", "handleFileTransferTaskStatus state is " + status);
        TaskEntry entry = taskCache.get(task.getRequestId());
        FileTransferTask rTask;
        if (entry != null) {
            long lastUpdateTime = entry.lastUpdateTime;
            // updateTask moves lastUpdateTime to the current second, so costTime is the number of
            // whole seconds since the previous report for this task.
            entry.updateTask(task);
            costTime = entry.lastUpdateTime - lastUpdateTime;
            progress = task.getCurrentSize() - entry.task.getCurrentSize();
            rTask = entry.task;
        } else {
            rTask = task;
            if (LogUtil.DEBUG)
                LogUtil.e("task is not in cache:" + rTask);
        }

        rTask.init(task);

        // Speed is set only for BAIDU_PCS. It is bytes divided by whole seconds, and it is skipped
        // when costTime is 0 to avoid dividing by zero. Example: costTime 4 and progress 4000 give
        // 1000 bytes per second.
        switch (storageManager.getEngineType()) {
            case BAIDU_PCS:
                if (costTime != 0)
                    rTask.setBytesPerSecond(progress / costTime);
                break;
            default:
                break;
        }

        if (task.getType() == FileTransferTask.TYPE_TASK_DOWNLOAD_NO_SHOW_Notification) {
        } else {
            int taskType = task.getType();
        }

        // A completed task leaves the cache, and its transfer record is queued into batchOperation
        // and executed at once.
        if (status == FileTransferTask.STATE_TASK_DONE) {
            removeCacheTask(rTask);
            StorageDBManager.addTransferInsert(storageManager.getEngineType(), task, batchOperation);
            batchOperation.execute();
        } else if (status == FileTransferTask.STATE_TASK_FAILED_FILE_EXIST || status == -2011) {
            removeCacheTask(rTask);
        } else if (storageManager.getEngineType() == StorageEngineType.NUBIA_PCS) {
            if (status == FileTransferTask.STATE_TASK_FAILED && rTask.getMessage().contains("file md5 check failded")) {
                removeCacheTask(rTask);
            }
        }
        return rTask;
    }

    private boolean handleTaskFailure(FileTransferTask task) {
        if (LogUtil.DEBUG)
            LogUtil.e("onStatus_failed:" + task.getErrorCode() + " " + task.getMessage());
        // These codes schedule a delayed restart when Wi-Fi is up, and 31112 pauses all tasks of
        // every type; any other code changes nothing here.
        switch (task.getErrorCode()) {
            case 31021:
            case 39008:
            case 39018:
                scheduleRestart(task);
                break;
            case 31112:
                storageManager.pauseAllTask(FileTaskType.ALL.intValue(), null);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Restarts only when Wi-Fi is connected at failure time, after 10 seconds. When the timer
     * fires, the task is restarted only if it is still cached and its entry state is not
     * STATE_TASK_PAUSE, so a task removed or user-paused in the meantime is left alone.
     */
    private boolean scheduleRestart(FileTransferTask task) {
        if (NetCtrl.isWifiConnected(context)) {
            if (LogUtil.DEBUG)
                LogUtil.e(task.getSource() + " --task will be restart after " + 10 + " second");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TaskEntry taskEntry = taskCache.get(task.requestId);
                    if (taskEntry != null && taskEntry.taskState != FileTransferTask.STATE_TASK_PAUSE)
                        storageManager.restartDirect(task);
                }
            }, 10 * 1000);
            return true;
        }
        return false;
    }

    /**
     * Runs one second after a connect event, and only if Wi-Fi is connected then. ALI_PCS restarts
     * everything with a single call. BAIDU_PCS restarts each entry whose state is not
     * STATE_TASK_PAUSE, which includes entries marked PAUSED_STATUS by pauseTaskRunnable.
     */
    private final Runnable restartTaskRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.d_tag("nubiaCloud_Tran", "NetCtrl.isWifiConnected is " + NetCtrl.isWifiConnected(context));

            if (NetCtrl.isWifiConnected(context)) {
                LogUtil.d_tag("nubiaCloud_Tran", "restartTask lockCache");
                synchronized (cacheLock) {
                    LogUtil.d_tag("nubiaCloud_Tran", "restartTask mFileTaskCache.values() size is " + taskCache.values().size());
                    if (taskCache.values().size() <= 0) {
                        return;
                    }
                    if (storageManager.getEngineType() == StorageEngineType.ALI_PCS) {
                        storageManager.restartAllTask(0, null);
                    }

                    for (TaskEntry taskEntry : taskCache.values()) {
                        LogUtil.d_tag("nubiaWifi", "taskEntry.taskState is " + taskEntry.taskState);
                        if (taskEntry.taskState != FileTransferTask.STATE_TASK_PAUSE) {
                            if (storageManager.getEngineType() == StorageEngineType.BAIDU_PCS)
                                storageManager.restartDirect(taskEntry.task);
                        }
                    }
                }
            }
        }
    };

    /**
     * ALI_PCS pauses everything with one call. BAIDU_PCS pauses each entry not already in
     * STATE_TASK_PAUSE and marks it PAUSED_STATUS, which tells these network pauses apart from
     * user pauses when the network returns.
     */
    private final Runnable pauseTaskRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.d_tag("nubiaCloud_Tran", "pauseTask lockCache");
            synchronized (cacheLock) {
                LogUtil.d_tag("nubiaCloud_Tran", "pauseTask mFileTaskCache.values() size is " + taskCache.values().size());
                if (taskCache.values().size() <= 0) {
                    return;
                }

                if (storageManager.getEngineType() == StorageEngineType.ALI_PCS) {
                    LogUtil.d("nubiaCloud_Tran", "pauseAllTask");
                    storageManager.pauseAllTask(0, null);
                } else if (storageManager.getEngineType() == StorageEngineType.BAIDU_PCS) {
                    for (TaskEntry entry : taskCache.values()) {
                        if (entry.taskState != FileTransferTask.STATE_TASK_PAUSE) {
                            entry.taskState = TaskEntry.PAUSED_STATUS;
                            if (storageManager.getEngineType() == StorageEngineType.BAIDU_PCS)
                                storageManager.pauseTask(entry.task, null);
                        }
                    }
                }
            }
        }
    };

    /**
     * Removing before posting leaves at most one pending pause, even when disconnect events come
     * in bursts.
     */
    @Override
    public void onDisconnected() {
        LogUtil.d_tag("nubiaCloud_Tran", "onWifiDisConnected");
        handler.removeCallbacks(pauseTaskRunnable);
        handler.post(pauseTaskRunnable);
    }

    /**
     * Removing and reposting makes the restart wait until one second after the last connect event,
     * so rapid reconnects cause a single restart pass.
     */
    @Override
    public void onConnected() {
        handler.removeCallbacks(restartTaskRunnable);
        handler.postDelayed(restartTaskRunnable, 1000);
    }

    synchronized void notifyIdleCtrl() {
        idleCtrl.scheduleIdleCheck();
    }

    public void callbackAllTasks(IFileTaskCallback callback) {
        if (null != callback) {
            try {
                for (TaskEntry entry : taskCache.values()) {
                    callbackDispatcher.registerCallback(entry.task.getRequestId(), callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag is set only after register succeeds, so a failed register leaves monitoring off and
     * a later call can retry it.
     */
    public void startMonitoring() {
        try {
            if (isMonitoring == false) {
                networkReceiver.register();
                isMonitoring = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (LogUtil.DEBUG)
            LogUtil.d("onWork--mIdleCtrl.start");
    }

    @Override
    public void onException(int errCode, String message) {
    }

    /**
     * Unknown ids are a no-op, because the map's remove returns null for them.
     */
    public synchronized void removeCacheTask(FileTransferTask task) {
        try {
            taskCache.remove(task.getRequestId());
        } catch (Exception e) {
            LogUtil.e("nubiaCloud_Tran", "removeCacheTask requestId=" + task.getRequestId() + "," + e.getMessage());
        }
    }

    public void stopMonitoring() {
        try {
            if (isMonitoring == true) {
                if (null != networkReceiver)
                    networkReceiver.unregister();
                isMonitoring = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportProgress(int status, long currentSize, long totalSize, FileTransferTask task) {
        callbackDispatcher.onStatusChanged(status, currentSize, totalSize, task);
    }

    int getCacheSize() {
        return taskCache.size();
    }

    /**
     * Returns the first cached task whose source and target are both equal to the new task's, or
     * null when there is none.
     */
    private FileTransferTask findDuplicateTask(FileTransferTask task) {
        try {
            for (TaskEntry e : taskCache.values()) {
                if (task.getSource().equals(e.task.getSource()) && task.getTarget().equals(e.task.getTarget())) {
                    return e.task;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps a cached task with its last report time in whole seconds and a state that is either a
     * task status code or PAUSED_STATUS.
     */
    private static class TaskEntry {
        public static int PAUSED_STATUS = -102;
        public final FileTransferTask task;

        public TaskEntry(FileTransferTask task) {
            this.task = task;
            this.lastUpdateTime = System.currentTimeMillis() / 1000;
            // A new entry starts in STATE_TASK_PAUSE, so network restarts skip it until a status
            // report sets a different state.
            taskState = FileTransferTask.STATE_TASK_PAUSE;
        }

        /**
         * An incoming pause report does not overwrite PAUSED_STATUS, so an entry paused by a
         * disconnect keeps that mark and is restarted on reconnect. Any other incoming status
         * replaces the state.
         */
        public void updateTask(FileTransferTask task) {
            this.lastUpdateTime = System.currentTimeMillis() / 1000;

            if (task == null || task.getStatusTaskCode() == FileTransferTask.STATE_TASK_PAUSE) {
                if (taskState != PAUSED_STATUS)
                    taskState = task.getStatusTaskCode();
            } else {
                taskState = task.getStatusTaskCode();
            }
        }

        public long lastUpdateTime;
        public int taskState;
    }

    @Override
    public long progressInterval() {
        return 1 * 1000;
    }
}
