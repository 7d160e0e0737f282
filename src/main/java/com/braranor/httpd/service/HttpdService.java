/*
 * Android service that runs one local HTTP server and lets bound clients control it over the
 * IHttpd binder. A client registers an IHttpdCb. hasFeature then starts the server, choosing
 * ShareServer for mode 1 and PcShareServer otherwise, and posts the foreground notification;
 * binder calls that read server need this to have happened first. Both servers are handed this
 * service, and its notify methods wake the screen and forward events to the callback. Tapping the
 * notification sends an OPEN_ACTIVITY broadcast, which the receiver turns into launching the share
 * activity for the current mode.
 */
package com.braranor.httpd.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.braranor.base.R;
import com.braranor.httpd.ASWebserviceAgent;
import com.braranor.httpd.aidl.IHttpd;
import com.braranor.httpd.aidl.IHttpdCb;
import com.braranor.httpd.aidl.ISendPcCallback;
import com.braranor.httpd.common.Consts;
import com.braranor.httpd.pc.http.PcShareServer;
import com.braranor.httpd.share.http.ShareServer;
import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.weshare.FastBoot;

import java.io.IOException;

public class HttpdService extends Service {
    private static final String OPEN_ACTIVITY = "com.talletia.httpd.OPEN_PC_CONNECT_ACTIVITY";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Null until hasFeature has started a server. getStatus and isActive read it without a check.
     */
    private IHttpServer server;
    private String shareRoot;
    public String shareName;
    public String deviceName;
    private Context serviceContext;
    /**
     * Set by registerCallback. While it is null, every notify method does nothing.
     */
    private IHttpdCb callback;
    protected PowerManager.WakeLock wakeLock;
    /**
     * Written by the binder's deleteFile and read back by getLog.
     */
    private String pcId;
    /** Directory that files uploaded from the PC are written under. */
    public String fileType;
    /** SSID of the Wi-Fi the PC checked in through. */
    public String wifiSsid;
    /**
     * Launches the share activity only once a server exists, passing the mode chosen in
     * startServer.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context serviceContext, Intent intent) {
            if (intent.getAction().equals(OPEN_ACTIVITY)) {
                if (server != null) {
                    ASWebserviceAgent.launchShareActivity(serviceContext, mode);
                }
            }
        }
    };
    /**
     * Makes acquireWakeLock and releaseWakeLock pair up even when they are called repeatedly. A
     * wake lock is reference counted by default, so a second acquire would otherwise need a second
     * release.
     */
    private boolean wakeLockHeld = false;
    private int mode;
    protected int port;

    private void registerOpenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(OPEN_ACTIVITY);
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering OPEN_ACTIVITY to this receiver.
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Acquiring a screen-dim lock with ACQUIRE_CAUSES_WAKEUP turns the screen on. Releasing it
     * right away leaves no lock held, so each call is only a brief wake-up.
     */
    private void acquireScreenWake() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "showVerifyWin");
        wakeLock.acquire();
        wakeLock.release();
    }

    /**
     * Tries up to 11 consecutive ports starting at port, because i runs from 10 down to 0, and an
     * IOException moves it to the next port. For example, if port and port + 1 are busy it returns
     * port + 2. If all 11 fail it returns 0 and leaves server as it was.
     */
    private int startServer(int port, int mode) {
        ASlog.debug("HttpdService", "startServer mode:" + mode);
        this.mode = mode;
        // ShareServer gets 5000 and PcShareServer gets 60000 as the socket read timeout in
        // milliseconds; failures are logged only in the PC branch.
        if (mode == 1) {
            for (int i = 10; i >= 0; i--) {
                ShareServer startServer = new ShareServer(serviceContext, port, this);
                try {
                    startServer.start(5000, false);
                    this.server = startServer;
                    return port;
                } catch (IOException e) {
                    port++;
                }
            }
        } else {
            for (int i = 10; i >= 0; i--) {
                PcShareServer startServer = new PcShareServer(serviceContext, port, this);
                try {
                    startServer.start(60000, false);
                    this.server = startServer;
                    return port;
                } catch (IOException e) {
                    ASlog.error("HttpdService", "startServer failed.", e);
                    port++;
                }
            }
        }
        return 0;
    }

    private void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * The channel id and notification id both come from NOTIFICATION_ID. The body switches to the
     * sharing text in mode 1, so this must run after startServer has set mode.
     */
    private synchronized void showForegroundNotification() {
        String title = serviceContext.getString(R.string.zas_background_tip);
        String body = serviceContext.getString(R.string.pc_conn_notification_message);
        if (mode == 1) {
            body = serviceContext.getString(R.string.share_runing);
        }
        int version = Build.VERSION.SDK_INT;
        NotificationChannel channel = new NotificationChannel(String.valueOf(NOTIFICATION_ID),
                HttpdService.class.getName(), NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        Notification builder = new NotificationCompat.Builder(serviceContext)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.zas_ic_status)
                .setChannelId(String.valueOf(NOTIFICATION_ID))
                .build();
        // FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the user from swiping the notification away.
        builder.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        Intent i = new Intent(OPEN_ACTIVITY);
        // From API 31 a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE on that
        // branch.
        builder.contentIntent = version >= 31 ? PendingIntent.getBroadcast(this, NOTIFICATION_ID, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) :
                PendingIntent.getBroadcast(this, NOTIFICATION_ID, i , PendingIntent.FLAG_UPDATE_CURRENT);
        startForeground(NOTIFICATION_ID, builder);
    }
    /**
     * All notify methods share one shape. They skip null input and do nothing without a callback;
     * otherwise they wake the screen, forward the call, and only print a RemoteException. PC
     * messages are forwarded through onPcReceivedText.
     */
    public void onTextReceived(String content) {
        if (content == null) {
            return;
        }
        if (null != callback) {
            acquireScreenWake();
            try {
                callback.onPcReceivedText(content);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyStatus(String msg, boolean showMsg) {
        if (msg == null) {
            return;
        }
        if (null != callback) {
            acquireScreenWake();
            try {
                // The WebSocket interceptor's stopTask calls this with an empty message and
                // showMsg false when it shuts the PC server down.
                callback.onPcDisConnect(msg, showMsg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    public void notifyTip(String tips) {
        // TextUtils.isEmpty drops empty tips as well as null, unlike the null-only checks in the
        // other notify methods.
        if (TextUtils.isEmpty(tips)) {
            return;
        }
        if (null != callback) {
            acquireScreenWake();
            try {
                callback.onPcConnect(tips);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyFileState(String type, long size, String existData, int fileCount, int totalCount) {
        if (type == null) {
            return;
        }
        if (null != callback) {
            acquireScreenWake();
            try {
                callback.onPcUpload(type, size, existData, fileCount, totalCount);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    public void notifyProgress(String status) {
        if (status == null) {
            return;
        }
        if (null != callback) {
            acquireScreenWake();
            try {
                callback.onPcUploadDetailInfo(status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate() {
        super.onCreate();
        serviceContext = this;
        // Takes the share directory from ASlocalInfo. The partial wake lock is only created here
        // and is not acquired until acquireWakeLock runs.
        fileType = ASlocalInfo.getWeShareDir();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pcconnect");
        registerOpenReceiver();
        FastBoot.initImageCache(this);
    }

    @Override
    public void onDestroy() {
        ASlog.info("HttpdService", "onDestroy...");
        stopServer();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered.
        // That case is ignored so teardown continues.
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
        super.onDestroy();
        stopForeground(true);
        // Ends the whole process after teardown.
        System.exit(0);
    }

    public void setWifiSsid(String ssid) {
        wifiSsid = ssid;
    }

    public void releaseWakeLock() {
        // Releases only while this service holds the lock, then clears the flag either way.
        if (wakeLock != null && wakeLockHeld) {
            wakeLock.release();
            ASlog.debug("HttpdService", "httpservice releasePowerWack");
        }
        wakeLockHeld = false;

    }

    public void acquireWakeLock() {
        if (wakeLockHeld) return;
        // Recreates the lock with the same tag that onCreate uses if it is missing.
        if (wakeLock == null) {
            wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pcconnect");
        }
        ASlog.debug("HttpdService", "httpservice startPowerWack");
        wakeLock.acquire();
        wakeLockHeld = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new HttpdBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    private class HttpdBinder extends IHttpd.Stub {
        @Override
        public void deleteFile(String log) throws RemoteException {
            // Stores a non-empty argument as pcId, which getLog returns; null or empty leaves pcId
            // unchanged. It locks the binder, the same monitor that the synchronized binder
            // methods use.
            if (log == null || log.isEmpty()) return;
            synchronized (this) {
                pcId = log;
            }
        }

        @Override
        public synchronized void setUsername(String username) throws RemoteException {
            deviceName = username;
        }

        @Override
        public synchronized String getLastError() throws RemoteException {
            if (server instanceof PcShareServer) {
                return ((PcShareServer) server).getUploadJson();
            }
            return null;
        }

        @Override
        public void setForeground(boolean start, int notificationId) throws RemoteException {
            if (start) {
                showForegroundNotification();
            } else
                stopForeground(true);
        }

        @Override
        public synchronized boolean hasFeature(int feature) throws RemoteException {
            try {
                // Uses feature as the server mode and Consts.port as the first port tried. It
                // returns true whenever startServer throws nothing, even when startServer returned
                // 0 after every port failed. The notification is shown only for a port above 0,
                // and the service stops itself only on an exception.
                port = startServer(Consts.port, feature);
                if (port > 0) showForegroundNotification();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpdService.this.stopSelf();
            return false;
        }

        @Override
        public synchronized void setPassword(String indexPage) throws RemoteException {
            shareName = indexPage;
        }

        @Override
        public synchronized void setHost(String name) throws RemoteException {
            // Casts server to ShareServer, so this needs a running mode 1 server.
            if (name == null || name.isEmpty()) return;
            ((ShareServer) server).setName(name);
        }

        @Override
        public synchronized void setRootDir(String rootDir) throws RemoteException {
            // The value is kept as shareRoot, which getHost and getName return, and is also passed
            // to the ShareServer's setIp.
            if (rootDir == null || rootDir.isEmpty()) return;
            shareRoot = rootDir;
            ((ShareServer) server).setIp(rootDir);
        }

        @Override
        public void sendToPc(String to, String[] files, final ISendPcCallback callback) throws RemoteException {
            // Does nothing unless the running server is a PcShareServer; the callback is handed on
            // to sendShare.
            if (server instanceof PcShareServer) {
                ((PcShareServer) server).sendShare(to, files, callback);
            }
        }

        @Override
        public synchronized void registerCallback(IHttpdCb cb) throws RemoteException {
            callback = cb;
        }

        @Override
        public String getUsername() throws RemoteException {
            return deviceName;
        }

        @Override
        public int getPort() throws RemoteException {
            // Returns the mode, not the port; the bound port comes from getThreadCount.
            return mode;
        }

        @Override
        public String getLog() throws RemoteException {
            return pcId;
        }

        @Override
        public String getHost() throws RemoteException {
            return shareRoot;
        }

        @Override
        public int getStatus() throws RemoteException {
            // Reads the live server, so hasFeature must have created one first.
            return server.getOpenConnections();
        }

        @Override
        public boolean isActive() throws RemoteException {
            return server.isRunning();
        }

        @Override
        public String getIndexPage() throws RemoteException {
            return shareName;
        }

        @Override
        public int getThreadCount() throws RemoteException {
            return port;
        }

        @Override
        public String getName() throws RemoteException {
            return shareRoot;
        }
    }
}
