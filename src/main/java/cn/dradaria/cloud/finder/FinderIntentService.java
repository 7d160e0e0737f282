/*
 * A Service that queues each start intent onto one background HandlerThread and runs
 * onHandleIntent for them one at a time, in arrival order. Nothing here stops the service after a
 * message is handled; the looper is quit only in onDestroy.
 */
package cn.dradaria.cloud.finder;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

public abstract class FinderIntentService extends Service {
    private String name;
    private boolean redeliver;

    private volatile Looper looper;
    private volatile ServiceHandler handler;

    public FinderIntentService(String name) {
        this.name = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[" + name + "]");
        thread.start();

        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
    }

    @Override
    public void onDestroy() {
        // Quitting discards any intents still waiting in the queue.
        looper.quit();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Message msg = handler.obtainMessage();
        // startId rides along in arg1, but handleMessage passes only the intent on.
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // With redeliver false, pending intents are not redelivered if the process is killed.
        return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void onHandleIntent(Intent intent);

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
        }
    }
}
