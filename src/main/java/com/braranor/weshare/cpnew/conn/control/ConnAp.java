/*
 * Drives the hotspot side of a connection. Access-point, Wi-Fi and user-link events arrive from
 * EventBus on background threads and are turned into listener callbacks posted to the main thread.
 * When the access point comes up while a connect is pending, checkAp validates it, stores its name
 * and password and runs startApFlow, which sends those details and the local IPs to the info
 * callback from a worker thread. The message handler then marks the service started and reruns
 * startApFlow, which this time enables the service agent and starts the command server. If the
 * access point is off, the hotspot is started directly, or Wi-Fi is disabled first and the hotspot
 * starts on the next connect-failed event.
 */
package com.braranor.weshare.cpnew.conn.control;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.braranor.base.R;
import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.log.ASlog;
import com.braranor.share.evt.EvtAp;
import com.braranor.share.evt.EvtUserConnMsg;
import com.braranor.share.sdk.handler.ASuserConnectionObserver;
import com.braranor.share.sdk.platform.ASlinkNodeInfo;
import com.braranor.share.sdk.wifi.ASWifiAPAdmin;
import com.braranor.share.sdk.wifi.WifiAdmin;
import com.braranor.share.sdk.wifi.WifiState;
import com.braranor.share.sdk.wifi.evt.EvtWifiConnect;
import com.braranor.share.sdk.wifi.evt.EvtWifiEnabled;
import com.braranor.weshare.WeShareEngine;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * C加热点
 */

public class ConnAp extends ConnApBase {
    private WifiAdmin wifiAdmin;
    private ASWifiAPAdmin wifiApAdmin;
    private String ssid;
    private String password;
    /**
     * Set to true by startHotspot and by the manual branch of checkAp, and never set false in this
     * class. An access-point-established event only triggers checkAp while this is true.
     */
    public boolean connectPending;
    private boolean useWifiCheck;
    private boolean usePassword;
    /**
     * True from startApFlow until checkAp finds the access point disabled. It gates the disconnect
     * toast and, when useWifiCheck is off, isWifiReady.
     */
    private boolean apActive;
    /**
     * Set when connectOrDisable turns Wi-Fi off. The next connect-failed event consumes it and
     * starts an open hotspot.
     */
    private boolean retryOnWifi;
    private boolean manualMode;
    /**
     * Becomes true once the info callback has run, which switches startApFlow from publishing info
     * to starting the command server.
     */
    private boolean serviceStarted;
    private Handler messageHandler;

    /**
     * The hotspot's name, password and addresses go to info (a message with "ssid", "password"
     * and "ip"), on the main thread; once they are shown, the command server starts.
     */
    public ConnAp(Context context, WeShareEngine engine, final Handler.Callback info) {
        super(context, engine);
        wifiAdmin = new WifiAdmin(context);
        wifiApAdmin = new ASWifiAPAdmin(context);
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                info.handleMessage(msg);
                // The flag is set before startApFlow runs again, so the second pass starts the
                // command server instead of sending the info a second time.
                serviceStarted = true;
                startApFlow();
            }
        };
    }

    /**
     * Stores the access point's current name and password so sendApInfo reports them, and turns IP
     * forwarding off before the flow starts.
     */
    private void saveCredentialsAndStart(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        disableIpForwarding();
        startApFlow();
    }

    /**
     * Arms the shared detect timeout right after requesting the hotspot. With usePassword set, the
     * listener hears nothing here; otherwise it receives onApWifiStateChanged(true). Either way
     * the method returns true.
     */
    private boolean startHotspot(String ssid, String password) {
        this.wifiApAdmin.startHotspot(ssid, password);
        this.connectPending = true;
        startDetect();
        boolean withPassword = this.usePassword;
        if (withPassword) {
            return true;
        }
        notifyApState(!withPassword);
        return true;
    }

    /**
     * Reaches the network management service through reflection on hidden platform classes.
     * getService and asInterface are static, so the receiver passed to invoke is ignored. Any
     * failure is only logged and the flow continues with forwarding unchanged.
     */
    private void disableIpForwarding() {
        try {
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManagerClass.getDeclaredMethod("getService", String.class);
            IBinder iBinder = (IBinder) getServiceMethod.invoke(serviceManagerClass, "network_management");
            Class<?> stubClazz = Class.forName("android.os.INetworkManagementService$Stub");
            Method networkStub = stubClazz.getDeclaredMethod("asInterface", IBinder.class);
            Object networkManager = networkStub.invoke(serviceManagerClass, iBinder);
            Method setIpForward = networkManager.getClass().getDeclaredMethod("setIpForwardingEnabled", boolean.class);
            setIpForward.invoke(networkManager, false);
        } catch (Exception e) {
            ASlog.errorTagged("ConnAp", "tpq setIpForwarding false " + e.getMessage());
        }
    }

    /**
     * Runs twice per setup. The first pass, with serviceStarted false, reports the access point as
     * off to the listener and publishes the credentials. The handler's second pass enables the
     * agent and starts the command server after 200 ms.
     */
    private void startApFlow() {
        this.apActive = true;
        if (this.serviceStarted) {
            getServiceAgent().setEnabled(true);
            startCmdServer(200L);
            return;
        }
        notifyApState(false);
        sendApInfo(this.ssid, this.password);
    }

    @Override
    public void release() {
        super.release();
        releaseWifi();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns false only for a null context. When getWifiState returns 1, the hotspot starts
     * immediately, using the stored credentials only if usePassword is set. For any other state,
     * Wi-Fi is disabled and the start waits for onWifiConnectReset.
     */
    private boolean connectOrDisable(Context context) {
        if (context == null) {
            return false;
        }
        if (this.wifiAdmin != null) {
            if (1 == this.wifiAdmin.getWifiState()) {
                if (this.usePassword) {
                    return startHotspot(this.ssid, this.password);
                }
                return startHotspot(null, null);
            }
            this.retryOnWifi = true;
            this.wifiAdmin.disableWifi();
        }
        return true;
    }


    private void releaseWifi() {
        this.wifiAdmin.unregisterNetworkReceiver();
        this.wifiApAdmin.destroy();
    }

    private void onApClosed() {
        if (this.apActive) {
            showDisconnectToast();
        }
    }

    /**
     * Stops the Wi-Fi timeout first, so onReady cannot fire while the access point is being
     * checked.
     */
    private void onApOpened() {
        if (this.connectPending) {
            stopWifiTimeoutDetect();
            checkAp();
        }
    }

    /*
     * 处理被连接的wifi的重置，自动开启wifi的热点
     */
    private void onWifiConnectReset() {
        if (this.retryOnWifi) {
            this.retryOnWifi = false;
            startHotspot(null, null);
        }
    }

    /*--------WifiAp状态检查----------开始--------*/
    private boolean checkAp() {
        if (!this.wifiApAdmin.isWifiApConfigured(this.context)) {
            showDialog(ConnDialogEnum.CONN_DIALOG_INVALID_AP);
            return false;
        }
        if (this.wifiApAdmin.isWifiApHidden(context)) {
            showDialog(ConnDialogEnum.CONN_DIALOG_HIDE_AP);
            return false;
        }
        if (this.wifiAdmin.isWifiApEnabled()) {
            saveCredentialsAndStart(getApSsid(),
                    getApPassword());
            if (this.manualMode) {
                showDialog(ConnDialogEnum.CONN_DIALOG_CLOSE);
            } else {
                notifyApState(false);
            }
            return true;
        }
        this.apActive = false;
        if (this.manualMode) {
            this.connectPending = true;
            showDialog(ConnDialogEnum.CONN_DIALOG_MANUAL_AP);
        } else {
            connectOrDisable(context);
        }
        return false;
    }

    /**
     * Returns without sending when isWifiReady is false, in which case neither the info callback
     * nor the command server follows. Otherwise it polls the IP list up to 16 times (i = 0 to 15),
     * sleeping 200 ms after each empty result, for at most about 3.2 s. An interrupt is printed
     * and polling continues.
     */
    private void sendApInfo(final String ssid, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isWifiReady()) {
                    return;
                }

                Message msg = new Message();
                Bundle bundle = new Bundle();
                ArrayList<String> ipList = null;

                for (int i = 0; i <= 15; i++) { // 等待热点IP就绪
                    ipList = WifiMangerUtil.getIpAddresses(context, false);
                    if (ipList == null || ipList.size() <= 0) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }

                // Without addresses the bundle has no "ip" key, but the message is still sent.
                if (ipList != null && ipList.size() > 0) {
                    bundle.putStringArrayList("ip", ipList);
                }

                bundle.putString("ssid", ssid);
                bundle.putString("password", password);
                msg.setData(bundle);
                // Delivered on the main looper, where the handler calls info and then reruns
                // startApFlow.
                messageHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void stopAll() {
        super.stopAll();
        releaseWifi();
        setListener(null);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvtAp(EvtAp ap) {
        ASlog.errorTagged("ConnAp", "EvtAp" + ap.getApId());
        switch (ap.getApId()) {
            case WifiState.MSG_WIFI_AP_ESTABLISHED:
                onApOpened();
                break;
            case WifiState.MSG_WIFI_AP_DISCONNCETED:
                onApClosed();
                break;
            case WifiState.MSG_WIFI_AP_ESTABLISHING:
                onApFailed();
                break;
        }
    }
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvtWifiConnect(EvtWifiConnect evt) {
        notifyWifiConnect(evt);
        // Every connect event is forwarded to the listener; only MSG_WIFI_CONNECT_FAILED triggers
        // the deferred hotspot start.
        if (evt.getNetId() == WifiState.MSG_WIFI_CONNECT_FAILED) {
            onWifiConnectReset();
        }
    }

    protected void onApFailed() {

    }

    /**
     * With useWifiCheck set, requires a connected Wi-Fi; otherwise follows apActive, which
     * startApFlow sets just before sendApInfo runs.
     */
    public boolean isWifiReady() {
        if (this.useWifiCheck) {
            return WifiMangerUtil.isWifiConnected(this.context);
        }
        return this.apActive;
    }

    /**
     * This and each notifier below post to the base class's main-thread handler and check listener
     * there, because release or stopAll may have cleared it after the post.
     */
    private void showDisconnectToast() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    Toast.makeText(context, R.string.zas_qr_dl_disconnect_content, Toast.LENGTH_LONG).show();
                    listener.onApConnFinished();
                }
            }
        });
    }

    private void notifyUserConnected(final ASlinkNodeInfo info) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onApNodeFound(info);
                }
            }
        });
    }

    private void showDialog(final ConnDialogEnum type) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.showApDialog(type);
                }
            }
        });
    }

    /*
     * 通知activity，wifi热点状态
     */
    private void notifyApState(final boolean enable) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onApWifiStateChanged(enable);
                }
            }
        });
    }

    /*
     * 通知activity，已连接的wifi的状态
     */
    private void notifyWifiConnect(final EvtWifiConnect evt) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onApWifiConnected(evt);
                }
            }
        });
    }

    private String getApPassword() {
        return this.wifiApAdmin.getWifiApPassword();
    }

    private String getApSsid() {
        return this.wifiApAdmin.getWifiApSsid();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvtUserConnMsg(EvtUserConnMsg evt) {
        evt.dispatch(new ASuserConnectionObserver() {
            @Override
            public void onUserConnected(ASlinkNodeInfo info) {
                getServiceAgent().setEnabled(false);
                getEngine().setLinkNodeInfo(info);
                stopWifiTimeoutDetect();
                notifyUserConnected(info);
            }

            @Override
            public void onConnectionState(ASlinkNodeInfo info, int state) {
                resetEngine();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvtWifiEnabled(EvtWifiEnabled evt) {
        // Turns the enabled flag into a synthetic connect event, MSG_WIFI_ENABLED or
        // MSG_WIFI_DISABLED.
        final EvtWifiConnect connect = new EvtWifiConnect(evt.getEnabled() ? WifiState.MSG_WIFI_ENABLED :
                WifiState.MSG_WIFI_DISABLED);
        notifyWifiConnect(connect);
    }

}
