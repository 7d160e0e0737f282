/*
 * Gives a JobIntentService subclass an IntentService-style worker. onCreate starts a
 * HandlerThread, and each start command becomes a message whose intent is handed to the abstract
 * handleIntent on that thread, one at a time in order. Subclasses can post, delay and remove
 * runnables on the same looper, and clearPendingMessages empties its queue.
 */
package cn.dradaria.cloud.sync.service;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.JobIntentService;

public abstract class SyncService extends JobIntentService {

    private String name;
    private boolean redeliver;
    private volatile Looper looper;
    private volatile MessageHandler handler;

    public SyncService(String name) {
        super();
        this.name = name;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[" + name + "]");
        thread.start();

        looper = thread.getLooper();
        handler = new MessageHandler(looper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Relies on onCreate having built the handler; the intent travels in obj to handleMessage.
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    /**
     * Removes every queued callback and message on the worker looper, whatever the argument.
     */
    protected void clearPendingMessages(Object object) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

    }

    protected abstract void handleIntent(Intent intent);

    private final class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            SyncService.this.handleIntent((Intent) msg.obj);
        }
    }

    protected void postDelayedTask(Runnable task, int delay) {
        handler.postDelayed(task, delay);
    }

    protected void removeTask(Runnable task) {
        handler.removeCallbacks(task);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }


    @Override
    public void onDestroy() {
        // Quitting discards pending messages and delayed runnables without running them and ends
        // the thread.
        looper.quit();
        super.onDestroy();
    }

}
