/*
 * Detects, on the main thread, when file transfers have gone quiet. After activity, callers invoke
 * scheduleIdleCheck, and the check runs 20 seconds later. It reads from the shared
 * FileTaskStatusMonitor how many tasks are still cached and how many are pending or running, then
 * flushes the monitor's callbacks, re-arms itself or stops.
 */
package cn.dradaria.cloud.storage.framework;

import android.os.Handler;
import android.os.Looper;

import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.utils.LogUtil;

class IdleChecker {

    private final FileTaskStatusMonitor monitor;
    private final Handler handler;
    private long idleDelayMillis = 20000;

    public IdleChecker(FileTaskStatusMonitor monitor) {
        this.monitor = monitor;
        handler = new Handler(Looper.getMainLooper());
    }

    private final Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            int pendingTasks = monitor.getCacheSize();
            int runningTasks = 0;
            for (FileTransferTask task : monitor.getAllTasks()) {
                int status = task.getStatusTaskCode();
                if (status == FileTransferTask.STATE_TASK_PENDING || status == FileTransferTask.STATE_TASK_RUNNING) {
                    runningTasks++;
                }
            }

            if (LogUtil.DEBUG) {
                LogUtil.d("IdleRunnable:runingTaskSize:" + runningTasks);
            }

            // An empty cache flushes. A non-empty cache with no pending or running task ends the
            // cycle without flushing or rescheduling.
            if (pendingTasks == 0) {
                monitor.flushCallbacks();
            } else if (runningTasks > 0) {
                handler.postDelayed(this, idleDelayMillis);
            }
        }
    };

    void scheduleIdleCheck() {
        // Removing first debounces repeated calls, so only the latest call's 20-second timer
        // survives.
        handler.removeCallbacks(idleRunnable);
        handler.postDelayed(idleRunnable, idleDelayMillis);
    }
}
