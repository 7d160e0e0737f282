package cn.dradaria.trafficcontrol.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.trafficcontrol.interfaces.IDisconnectListener;

/**
 * Unbinds an idle connection: each request pushes the unbind IDLE_MS further away, and it happens
 * only when no request is waiting.
 */
public class DisconnectTask implements Runnable {
    private static final long IDLE_MS = 60 * 1000;
    private static DisconnectTask instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IDisconnectListener listener;
    private Context context;

    /** The task for the listener (one per process). */
    public static synchronized DisconnectTask getInstance(IDisconnectListener listener) {
        if (instance == null) {
            instance = new DisconnectTask();
        }
        instance.listener = listener;
        return instance;
    }

    /** Schedules the unbind IDLE_MS from now. */
    public synchronized void schedule(Context context) {
        this.context = context.getApplicationContext();
        handler.removeCallbacks(this);
        handler.postDelayed(this, IDLE_MS);
    }

    @Override
    public synchronized void run() {
        if (listener != null && listener.isQueueEmpty()) {
            listener.disconnect(context);
        }
    }
}
