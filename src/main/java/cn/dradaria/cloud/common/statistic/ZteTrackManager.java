/*
 * Delivers analytics events as Bundles to a bound external Messenger service on a background
 * HandlerThread, and only when a system boolean flag is on. init must run first: it creates the
 * shared thread and handler. sendEvent posts a send message (what 1) and reschedules an unbind
 * message (what 2) for 3 seconds later. On the track thread, sendToService binds on demand and
 * waits on the thread object until the connection callbacks set the messenger and notify;
 * unbindService clears that state. TrackLog's methods have empty bodies, so none of the log calls
 * output anything.
 */
package cn.dradaria.cloud.common.statistic;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;

import com.util.Utils;

public class ZteTrackManager {
    /**
     * Read once at class load. When false, init and sendEvent return early and no thread is ever
     * created.
     */
    private final static boolean analyticsEnabled = Utils.getSystemBoolean("ZTE_FEATURE_MINDSYNC_ANALYTICS", false);
    /**
     * Static, so it is shared across instances. The thread object doubles as the lock and the
     * wait/notify monitor for messenger and serviceBound.
     */
    static HandlerThread trackThread = null;
    static EventHandler trackHandler = null;
    private Messenger messenger;
    private boolean serviceBound;
    private Context context;
    /**
     * True only when the last bindService call was accepted. sendToService waits only then, since
     * otherwise no connection callback would arrive to wake it.
     */
    private boolean bindPending;

    private void bindService() {
        TrackLog.info("ZteTrackManager", "bindServiceInvoked");
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.talletia.analytics",
                "com.talletia.analytics.datacollection.DataCollectionService");
        intent.setComponent(cn);
        // Reset first, so a null context or a throwing bind does not leave a true value from an
        // earlier attempt.
        bindPending = false;
        if (context != null) {
            try {
                bindPending = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                bindPending = false;
                TrackLog.error("ZteTrackManager", "bindServiceInvoked failed : " + e);
            }
        }
    }

    /**
     * Runs on the track thread. Messages are dropped under a monkey test run. It waits only when
     * bindService accepted the bind; the wait has no timeout, and only a connection callback's
     * notify ends it. If the service still is not connected, the message is dropped without retry.
     */
    private void sendToService(Message msg) {
        TrackLog.info("ZteTrackManager", "sendToService");
        if (ActivityManager.isUserAMonkey()) {
            TrackLog.info("ZteTrackManager", "isUserAMonkey, not sendToService");
            return;
        }
        try {
            // The monitor is held across both bind and wait. wait releases it, which lets a
            // connection callback on another thread take the same lock, set messenger and call
            // notify.
            synchronized (trackThread) {
                if (!serviceBound || null == messenger) {
                    TrackLog.info("ZteTrackManager", "need bindServiceInvoked");
                    bindService();
                    // woken by the service connection callbacks
                    if (bindPending) {
                        trackThread.wait();
                    }
                }
                if (serviceBound && null != messenger) {
                    TrackLog.info("ZteTrackManager", "sendToService " + msg.getData());
                    messenger.send(msg);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the track thread for message 2. It clears the messenger under the lock, then unbinds
     * outside it. It returns early when serviceBound is false, so a bind that never connected is
     * not unbound here.
     */
    private void unbindService() {
        TrackLog.info("ZteTrackManager", "unbindServiceInvoked");
        synchronized (trackThread) {
            if (!serviceBound) {
                return;
            }
            messenger = null;
            serviceBound = false;
        }
        if (context != null) {
            context.unbindService(serviceConnection);
        }
    }

    final class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            TrackLog.info("ZteTrackManager", "handleMessage " + msg.what);
            // Code 1 sends the bundle and code 2 unbinds; sendEvent posts only these two codes.
            switch (msg.what) {
                case 1:
                    sendToService(msg);
                    break;
                case 2:
                    unbindService();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Both callbacks update the binding state under the trackThread lock and notify, waking a
     * sendToService blocked in wait. After a disconnect it wakes with serviceBound false, so that
     * message is dropped.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TrackLog.info("ZteTrackManager", "onServiceConnected " + name);
            synchronized (trackThread) {
                messenger = new Messenger(service);
                serviceBound = true;
                trackThread.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            TrackLog.info("ZteTrackManager", "onServiceDisconnected " + name);
            synchronized (trackThread) {
                messenger = null;
                serviceBound = false;
                trackThread.notify();
            }
        }
    };

    // auto backup success.
    public void reportAutoBackupSuccess(){
        sendOwnedEvent("com.talletia.cloud", "autoCloudBackupSuccess", new Bundle());
    }

    public void sendCloudEvent(String eventId) {
        sendOwnedEvent("com.talletia.cloud", eventId, new Bundle());
    }

    public void extendCloudSpace() {
        sendOwnedEvent("com.talletia.cloud", "extendCloudSpace", new Bundle());
    }

    // start auto cloud backup.
    public void startAutoCloudBackup(){
        sendOwnedEvent("com.talletia.cloud", "startAutoCloudBackup", new Bundle());
    }

    // start manual cloud backup.
    public void startManualCloudBackup(){
        sendOwnedEvent("com.talletia.cloud", "startManualCloudBackup", new Bundle());
    }
    /**
     * Example: dataType "Contact" with syncAction 2 sends the event "startContact" with
     * syncPriority 2.
     */
    public void startSync(String dataType, int syncAction) {
        Bundle bundle = new Bundle();
        bundle.putInt("syncPriority", syncAction);
        sendOwnedEvent("com.talletia.cloud", "start" + dataType, bundle);
    }

    /**
     * Keeps the given context for binding. The thread and handler are created only on the first
     * call made while the flag is on; later calls only replace the context. If the looper is null,
     * the handler stays null and sendEvent drops every event.
     */
    public void init(Context context) {
        TrackLog.info("ZteTrackManager", "init");
        if (!analyticsEnabled) {
            TrackLog.info("ZteTrackManager", "ZTE_FEATURE_MINDSYNC_ANALYTICS is false, init return.");
            return;
        }
        this.context = context;
        if (trackHandler == null) {
            trackThread = new HandlerThread("ZteTrackEvent",
                    Process.THREAD_PRIORITY_BACKGROUND);
            trackThread.start();
            Looper looper = trackThread.getLooper();
            if (looper != null) {
                trackHandler = new EventHandler(looper);
            }
        }
    }

    public void sendEvent(Bundle bundle) {
        TrackLog.info("ZteTrackManager", "sendEvent " + bundle.toString());
        if (!analyticsEnabled) {
            TrackLog.info("ZteTrackManager", "ZTE_FEATURE_MINDSYNC_ANALYTICS is false, sendEvent return.");
            return;
        }

        if (trackHandler == null) {
            TrackLog.info("ZteTrackManager", "sTrackHandler is null , can not sendEvent");
            return;
        }

        // Cancels the pending unbind, queues the send, then posts a fresh unbind 3000 ms later.
        // Events 1 s apart therefore reuse one connection, and the unbind runs 3 s after the last
        // event. The handler is serial, so the unbind always follows the send.
        trackHandler.removeMessages(2);
        Message message = trackHandler.obtainMessage(1);
        message.setData(bundle);
        trackHandler.sendMessage(message);
        trackHandler.sendMessageDelayed(trackHandler.obtainMessage(2), 3000);
    }

    /**
     * Writes owner_name and event_name into the caller's bundle, modifying it, before sending.
     */
    public void sendOwnedEvent(String ownerID, String eventID, Bundle eventBundle){
        eventBundle.putString("owner_name",ownerID);
        eventBundle.putString("event_name",eventID);
        sendEvent(eventBundle);
    }

    private ZteTrackManager() {

    }

    /**
     * The holder class is initialized on first access from getInstance, so the single instance is
     * created lazily and only once, by JVM class initialization.
     */
    private static class SingletonHolder {
        private static final ZteTrackManager INSTANCE = new ZteTrackManager();
    }

    public static ZteTrackManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    static class TrackLog {
        static void info(String tag, String msg) {
        }

        static void error(String tag, String msg) {
        }
    }
}
