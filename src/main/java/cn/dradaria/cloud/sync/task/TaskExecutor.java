/*
 * Runs submitted runnables one at a time, in order, on a lazily started HandlerThread, and quits
 * that thread after ten seconds without new work. Each task is wrapped so that, after it runs, a
 * quit runnable is scheduled and quitPending set. A later execute removes that runnable and clears
 * the flag. State changes happen under the executor's monitor, and cancel drops queued tasks and
 * quits at once.
 */
package cn.dradaria.cloud.sync.task;

import android.os.Handler;
import android.os.HandlerThread;

import cn.dradaria.cloud.utils.LogUtil;

import java.util.concurrent.Executor;

public class TaskExecutor implements Executor {

    private Handler handler;
    private HandlerThread handlerThread;
    private final QuitRunnable quitTask = new QuitRunnable();
    private boolean quitPending;

    private void ensureThread() {
        if (this.handler == null) {
            this.handlerThread = new HandlerThread("NBCloudTask");
            this.handlerThread.start();
            this.handler = new Handler(this.handlerThread.getLooper());
        }
    }

    public synchronized void cancel() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        quitThread();

    }

    public synchronized void quitThread() {
        if (this.handlerThread != null) {
            this.handlerThread.quit();
        }
        this.handler = null;
        LogUtil.d("TaskExecutor: quit");
    }

    @Override
    public synchronized void execute(Runnable runnable) {
        LogUtil.d("TaskExecutor:execute");
        if (handler == null) {
            ensureThread();
        }
        // Clearing quitPending too covers a quit runnable already running and waiting on the
        // monitor: it then sees false and leaves the thread alive.
        handler.removeCallbacks(quitTask);
        quitPending = false;
        handler.post(new TaskWrapper(runnable));
    }

    private class QuitRunnable implements Runnable {

        private QuitRunnable() {
        }

        @Override
        public void run() {
            synchronized (TaskExecutor.this) {
                if (quitPending) {
                    quitThread();
                }
            }
        }
    }

    private class TaskWrapper implements Runnable {
        public Runnable task;

        public TaskWrapper(Runnable runnable) {
            this.task = runnable;
        }

        @Override
        public void run() {
            this.task.run();
            synchronized (TaskExecutor.this) {
                if (handler != null) {
                    quitPending = true;
                    // Example: a task finishing at 0 s and another submitted at 4 s cancel the
                    // first quit; the thread quits 10 s after the second task ends.
                    handler.postDelayed(quitTask, 10 * 1000);
                }
            }
        }

    }
}
