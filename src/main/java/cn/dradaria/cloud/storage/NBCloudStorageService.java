/*
 * Runs as an Android service that hands clients a storage-manager binder and keeps a notification
 * showing how many transfer tasks are unfinished. The first time it is created in the process, it
 * starts the native client with the log flag and environment from CloudStorageApplication, then
 * waits up to half a second. Binding also starts the service. Each start records its id so that
 * onIdle can stop the service once the manager reports it is idle. Status callbacks from the
 * manager drive notification refreshes, which query the task list and count the tasks that are not
 * done.
 */
package cn.dradaria.cloud.storage;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.cloud.ali.NativeClientInitializer;
import cn.dradaria.cloud.storage.common.StorageEngineCallback;
import cn.dradaria.cloud.storage.common.StorageEngineType;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.framework.NBStorageManager;
import cn.dradaria.cloud.storage.notification.NotificationHandler;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SimpleListener;

import java.util.List;

public class NBCloudStorageService extends Service implements StatusListener<FileTransferTask> {
    private NBStorageManager storageManager;
    /**
     * Static, so native init runs once per process even if the service is destroyed and created
     * again.
     */
    private static boolean nativeInitialized;
    private Object lock = new Object();
    /**
     * Latest start id, -1 until the first onStartCommand. stopSelfResult in onIdle stops the
     * service only if no newer start has arrived since this id was recorded.
     */
    int lastStartId = -1;
    private NotificationHandler notificationHandler;

    /**
     * The intent action selects the engine type; each bind gets that type's manager.
     */
    private IBinder createBinder(Intent intent) {
        // Each bind replaces the stored manager, so onDestroy pauses the monitor of whichever
        // manager was bound last.
        storageManager = NBStorageManager.getInstance(this,
                StorageEngineType.valueOfAction(intent.getAction()), this);
        return storageManager.asBinder();
    }

    @Override
    public void onIdle() {
        if (LogUtil.DEBUG) {
            LogUtil.d("NBCloudStorageService_onIdle()");
        }
        stopForeground(true);
        // Returns false and leaves the service running when a newer start id exists than
        // lastStartId.
        boolean stopResult = stopSelfResult(lastStartId);
        LogUtil.d("NBCloudStorageService_onIdlestopResult =" + stopResult);
    }

    void refreshNotification(int status) {
        // Only task creation, removal and completion change the number of unfinished tasks, so
        // progress states skip the list query altogether.
        if (status == FileTransferTask.STATE_TASK_CREATE
                || status == FileTransferTask.STATE_TASK_REMOVE
                || status == FileTransferTask.STATE_TASK_DONE) {
            SimpleListener listener = new SimpleListener<List<FileTransferTask>>() {
                @Override
                public void onComplete(List<FileTransferTask> result) {
                    // A null or empty list leaves the current notification untouched. Example:
                    // three tasks with one in STATE_TASK_DONE give count 2, and
                    // showNotification(2) runs.
                    if (result != null && result.size() != 0) {
                        int count = 0;
                        for (FileTransferTask fileTransferTask : result) {
                            if (fileTransferTask.getStatusTaskCode()
                                    != FileTransferTask.STATE_TASK_DONE) {
                                count++;
                            }
                        }
                        LogUtil.d("exampleCloud_noti", "count=" + count);
                        notificationHandler.showNotification(count);
                    }
                }

                @Override
                public void onException(int errorType, String errorMsg) {
                }
            };
            // The list arrives asynchronously through the engine callback, which forwards it to
            // the counting listener above. No progress listener is passed.
            storageManager.getFileTaskList(new StorageEngineCallback(listener) {
                @Override
                public void onGetFileTaskListFinished(List<FileTransferTask> fileTasks) {
                    listener.onComplete(fileTasks);
                }
            }, null);
        }
    }

    @Override
    public void onStatus(int state, long pos, long length, FileTransferTask task) {
        if (LogUtil.DEBUG) {
            LogUtil.d_tag("exampleCloud_noti", "state=" + state + "FileTransferTask=" + task);
        }
        refreshNotification(state);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (LogUtil.DEBUG) {
            LogUtil.d("NBCloudStorageService_onBind()");
        }
        try {
            // Starting the service as well as binding keeps it alive after the last client
            // unbinds, until onIdle stops it. A failed start is logged, and binding still
            // proceeds.
            startService(new Intent(this, NBCloudStorageService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return createBinder(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("NBCloudStorageService_onCreate() " + System.currentTimeMillis());
        notificationHandler = NotificationHandler.getInstance(this);
        if (!nativeInitialized) {
            nativeInitialized = true;
            boolean debug = CloudStorageApplication.getInstance().getLogEnabled();
            String env = CloudStorageApplication.getInstance().getEnv();
            // Daily mode overrides whatever env was set, so the native client gets "daily".
            if (CloudStorageApplication.getInstance().getDailyMode()) {
                env = "daily";
            }
            LogUtil.d("NBCloudStorageService", "env=" + env + ", isLog=" + debug);
            LogUtil.d("NBCloudStorageService", "so \u5e93\u52a0\u8f7d\u5f00\u59cb=" + System.currentTimeMillis());
            NativeClientInitializer.getInstance(this)
                    .init(env, debug);
            // Waits on the private lock for up to 500 ms before onCreate returns. The wait ends
            // early only if that lock is notified or the thread is interrupted.
            synchronized (this.lock) {
                try {
                    this.lock.wait(500L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        LogUtil.d("NBCloudStorageService", "NBCloudStorageService onCreate over=" + System
                .currentTimeMillis());
    }

    @Override
    public void onDestroy() {
        LogUtil.d("NBCloudStorageService_onDestroy()");
        try {
            if (storageManager != null) {
                // Pauses the last bound manager's monitoring. Failures are logged so that
                // super.onDestroy still runs.
                storageManager.pauseMonitor();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (LogUtil.DEBUG) {
            LogUtil.d("NBCloudStorageService_onStartCommand():startId=" + startId);
        }
        // Recorded so that onIdle stops the service only against the most recent start.
        lastStartId = startId;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (LogUtil.DEBUG) {
            LogUtil.d("NBCloudStorageService_onUnbind()");
        }
        return super.onUnbind(intent);
    }
}
