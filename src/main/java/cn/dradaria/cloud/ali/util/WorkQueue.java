/*
 * A single process-wide background thread that runs posted Runnables one at a time, in the order
 * they are posted.
 */
package cn.dradaria.cloud.ali.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;

public class WorkQueue {

    private final static String TAG = "WorkQueue";

    private static WorkQueue sInstance = null;

    private Handler mHandler;
    private HandlerThread mThread = new HandlerThread(TAG);

    private WorkQueue() {
        // The thread must be started before getLooper is called, or no looper would exist for the
        // Handler.
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public synchronized void add(Runnable runnable) {
        mHandler.post(runnable);
    }

    public static WorkQueue getInstance() {
        synchronized (WorkQueue.class) {
            if (null == sInstance) {
                sInstance = new WorkQueue();
            }
        }
        return sInstance;
    }

    @SuppressLint("NewApi")
    public void quit() {
        // After quit, Runnables that are still queued or posted later do not run.
        mThread.quit();
    }
}
