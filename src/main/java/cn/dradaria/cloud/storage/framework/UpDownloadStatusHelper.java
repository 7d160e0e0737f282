/*
 * Keeps progress and speed updates for downloads flowing on a private HandlerThread.
 * scheduleReport posts the task's current state to FileTaskStatusMonitor one second later, and
 * each report arms a speed check for one second after that. The speed check estimates throughput
 * and reports every pending download again, which re-arms it. The loop ends when the monitor has
 * no pending downloads; the thread then quits, and the next call recreates it.
 */
package cn.dradaria.cloud.storage.framework;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.dradaria.cloud.storage.common.bean.FileTransferTask;

import java.util.List;
import java.util.Random;

class UpDownloadStatusHelper {

    private HandlerThread statusThread;
    private Handler handler;
    private final Context context;
    private final FileTaskStatusMonitor monitor;
    private long lastTxBytes;
    private long lastTimeSecond;

    public UpDownloadStatusHelper(Context context, FileTaskStatusMonitor monitor) {
        this.context = context;
        this.monitor = monitor;
        ensureThread();
    }

    private synchronized void ensureThread() {
        // stopThread clears both fields together, so if either is null the thread must be rebuilt.
        if (statusThread == null || handler == null) {
            statusThread = new HandlerThread("stauts_update");
            statusThread.start();
            handler = new TaskHandler(statusThread.getLooper());
        }
    }

    private void reportStatus(int status, long currentSize, long totalSize, FileTransferTask entry) {
        monitor.reportProgress(status, currentSize, totalSize, entry);
        ensureThread();
        // Message 1 is the speed check. Dropping any queued copy keeps at most one check
        // outstanding.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    public class TaskHandler extends Handler {
        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                checkTransferSpeed();
            }
        }

    }

    private synchronized void stopThread() {
        if (statusThread != null) {
            statusThread.quitSafely();
            statusThread = null;
            handler = null;
        }
    }

    private void checkTransferSpeed() {
        List<FileTransferTask> pendingTasks = monitor.getPendingDownloads();
        if (pendingTasks.size() > 0) {
            long currentTime = System.currentTimeMillis() / 1000;
            // Two checks within the same wall-clock second would divide by zero below, so the
            // second one is skipped.
            if (currentTime == lastTimeSecond) {
                //One second does not complete the calculation
                return;
            }

            long currentTxBytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
            // The rate counts all bytes received by this app's uid, not only these tasks.
            long speedBytes = (currentTxBytes - lastTxBytes) / (currentTime - lastTimeSecond);
            lastTxBytes = currentTxBytes;
            lastTimeSecond = currentTime;
            for (FileTransferTask task : pendingTasks) {
                Random random = new Random();
                int effective = random.nextInt(10) + 85;
                // The rate is split evenly across pending downloads and scaled by a random 85 to
                // 94 percent. For example, 1,000,000 B/s over two tasks at 90 percent gives
                // 450,000 B/s each.
                task.setBytesPerSecond((long) ((speedBytes / pendingTasks.size()) * (effective / 100.0f)));
                reportStatus(FileTransferTask.STATE_TASK_RUNNING, task.getCurrentSize(), task.getTotalSize(), task);
            }
        } else {
            stopThread();
        }
    }

    synchronized void scheduleReport(final FileTransferTask task) {
        ensureThread();
        // Only the queued speed check is cancelled. Runnables posted by earlier calls stay queued,
        // and each still reports.
        handler.removeMessages(1);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                reportStatus(task.getStatusTaskCode(), task.getCurrentSize(), task.getTotalSize(), task);
            }
        };

        handler.postDelayed(runnable, 1000);
    }
}
