/*
 * Runs the hotspot side of a device-to-device link. It starts a hotspot through ASWifiAPAdmin and
 * waits for a secured established event. It then publishes the hotspot name, password and IP list
 * to the caller's handler, and after that enables the service agent and command server for the
 * peer. EventBus handlers run on background threads (ASYNC), and each listener call and toast is
 * posted to the inherited handler rather than run there. startSession is called twice: first, with
 * alreadyConnected false, to publish the info, then from the info handler to start the command
 * server. release stops the hotspot and unregisters from EventBus, while stopAll only releases
 * Wi-Fi resources and drops the listener.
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

public class ConnLocalOnlyHotspot extends ConnApBase {
    private WifiAdmin wifiAdmin;
    private ASWifiAPAdmin apAdmin;
    private String ssid;
    private String password;
    /**
     * Set on the main thread once startHotspot has been called; handleApEnabled ignores
     * established events until then.
     */
    public boolean apOpened;
    /**
     * Set by startSession; isConnectionReady relies on it when useWifiManager is false, and
     * handleDisconnect reports a drop only once it is true.
     */
    private boolean hotspotActive;
    private boolean pendingOpen;
    private boolean keepClient;
    /**
     * Switches readiness checks to WifiMangerUtil's AP state instead of hotspotActive, and stops
     * release from stopping the hotspot itself.
     */
    private boolean useWifiManager;
    /**
     * Selects the branch in startSession: false publishes the hotspot info, true starts the
     * command server.
     */
    private boolean alreadyConnected;

    /**
     * Main-looper handler that receives the info message built by sendHotspotInfo.
     */
    private Handler infoHandler;

    /**
     * The new phone's side of the link: opens a local-only hotspot. Its name, password and
     * addresses go to info (a message with "ssid", "password" and "ip"); once they are shown, the
     * session listens for the old phone.
     */
    public ConnLocalOnlyHotspot(Context context, WeShareEngine engine, final Handler.Callback info) {
        super(context, engine);
        wifiAdmin = new WifiAdmin(context);
        apAdmin = new ASWifiAPAdmin(context);
        infoHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                info.handleMessage(msg);
                alreadyConnected = true;
                startSession();
            }
        };
        // Registering before openAp lets the EvtAp events caused by the hotspot start reach this
        // object.
        EventBus.getDefault().register(this);
        openAp(null, null);
    }

    private void startWithCredentials(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        // IP forwarding is turned off before the session starts; startSession then decides between
        // publishing info and starting the server.
        disableIpForwarding();
        startSession();
    }

    /**
     * Looks up the network_management system service by reflection on ServiceManager and
     * INetworkManagementService$Stub, then calls setIpForwardingEnabled(false); any failure, such
     * as a missing class or method, is only logged and the session goes on.
     */
    private void disableIpForwarding() {
        try {
            Class serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getService = serviceManagerClass.getDeclaredMethod("getService", String.class);
            IBinder rawService = (IBinder) getService.invoke(serviceManagerClass, "network_management");
            Class stubClass = Class.forName("android.os.INetworkManagementService$Stub");
            Method asInterface = stubClass.getDeclaredMethod("asInterface", IBinder.class);
            Object networkService = asInterface.invoke(serviceManagerClass, rawService);

            Class service = networkService.getClass();
            Class<?>[] parameterTypes = new Class[1];
            parameterTypes[0] = Boolean.TYPE;
            Method setIpForwarding = service.getDeclaredMethod("setIpForwardingEnabled", parameterTypes);
            setIpForwarding.invoke(networkService, Boolean.valueOf(false));
        } catch (Exception e) {
            ASlog.info("ConnAp", "qmtt setIpForwarding false " + e.getMessage());
        }
    }

    private void startSession() {
        hotspotActive = true;
        if (alreadyConnected) {
            getServiceAgent().setEnabled(true);
            startCmdServer(200L);
        } else {
            // Reports not connecting, then publishes the hotspot info from a background thread;
            // the message comes back through infoHandler, which calls this method again.
            notifyApState(false);
            sendHotspotInfo(ssid, password);
        }
    }

    private void releaseWifi() {
        wifiAdmin.unregisterNetworkReceiver();
        apAdmin.destroy();
    }

    private void handleDisconnect() {
        // A disconnect before the session started is ignored.
        if (hotspotActive) {
            handler.post(new Runnable() {
                public void run() {
                    Toast.makeText(context, R.string.zas_qr_dl_disconnect_content, Toast.LENGTH_LONG).show();
                }
            });
            notifyDisconnected();
        }
    }

    private void handleApEnabled(String ssid, String password) {
        // Established events that arrive before openAp's main-thread task has run are ignored.
        if (apOpened) {
            stopWifiTimeoutDetect();
            startWithCredentials(ssid, password);
            notifyApState(false);
        }
    }

    private void resumeAfterConnect() {
        // The flag is cleared first, so a second failure event does not open the hotspot again.
        if (pendingOpen) {
            pendingOpen = false;
            openAp(null, null);
        }
    }

    protected void onApDisabled() {
    }

    // Waits for the hotspot IP list, then hands the hotspot info to the handler.
    private void sendHotspotInfo(String ssid, String password) {
        new Thread(new Runnable() {
            public void run() {
                // When the hotspot is not up nothing is sent, so infoHandler never fires and the
                // session stays waiting.
                if (!isConnectionReady()) {
                    return;
                }
                ArrayList<String> ips = null;
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // Up to 16 polls with a 200 ms sleep after each empty result, about 3.2 s in all;
                // if every poll is empty the message carries no "ip" key, only name and password.
                for (int i = 0; i <= 15; i++) {
                    ips = WifiMangerUtil.getIpAddresses(context, false);
                    if (ips != null && ips.size() > 0) {
                        break;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (ips != null && ips.size() > 0) {
                    bundle.putStringArrayList("ip", ips);
                }
                bundle.putString("ssid", ssid);
                bundle.putString("password", password);
                msg.setData(bundle);
                infoHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void release() {
        super.release();
        // With useWifiManager set the hotspot is left running.
        if (!useWifiManager) {
            apAdmin.stopHotspot();
        }
        releaseWifi();
        // Unlike stopAll, release also unregisters from EventBus, so no later events reach this
        // instance.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void stopAll() {
        // The EventBus subscription stays; later events only reach listener calls that are skipped
        // while listener is null.
        super.stopAll();
        releaseWifi();
        setListener(null);
    }

    /**
     * ASYNC mode runs these handlers on EventBus background threads, which is why listener calls
     * go through handler.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvtAp(EvtAp evtAp) {
        ASlog.info("ConnAp", "EvtAp" + evtAp.getApId());
        switch (evtAp.getApId()) {
            case WifiState.MSG_WIFI_AP_ESTABLISHED:
                // Only a secured hotspot continues the session; an open one is ignored.
                if (evtAp.isSecured()) {
                    handleApEnabled(evtAp.getSsid(), evtAp.getPassword());
                }
                break;
            case WifiState.MSG_WIFI_AP_DISCONNCETED:
                handleDisconnect();
                break;
            case WifiState.MSG_WIFI_AP_ESTABLISHING:
                // The establishing state is passed to the protected onApDisabled hook, which does
                // nothing here.
                onApDisabled();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvtWifiConnect(EvtWifiConnect evtWifiConnect) {
        notifyWifiConnect(evtWifiConnect);
        // Every connect event is forwarded, but only MSG_WIFI_CONNECT_FAILED resumes a pending
        // open.
        if (evtWifiConnect.getNetId() == WifiState.MSG_WIFI_CONNECT_FAILED) {
            resumeAfterConnect();
        }
    }

    public boolean isConnectionReady() {
        return useWifiManager ? WifiMangerUtil.isWifiApEnabled(context) : hotspotActive;
    }

    private void notifyDisconnected() {
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onApConnFinished();
                }
            }
        });
    }

    private void notifyConnected(final ASlinkNodeInfo asSlinkNodeInfo) {
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onApNodeFound(asSlinkNodeInfo);
                }
            }
        });
    }

    private void notifyApState(final boolean connecting) {
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onApWifiStateChanged(connecting);
                }
            }
        });
    }

    private void notifyWifiConnect(final EvtWifiConnect evtWifiConnect) {
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onApWifiConnected(evtWifiConnect);
                }
            }
        });
    }

    private boolean openAp(final String ssid, final String password) {
        // Posts to the main looper, so openAp returns true before the hotspot start has run; with
        // null name and password, the credentials used later come from the established event.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                apAdmin.startHotspot(ssid, password);
                apOpened = true;
                startDetect();
                // Reports connecting unless keepClient is set.
                notifyApState(!keepClient);
            }
        });
        return true;
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvtUserConnMsg(EvtUserConnMsg evtUserConnMsg) {
        evtUserConnMsg.dispatch(new ASuserConnectionObserver() {
            @Override
            public void onUserConnected(ASlinkNodeInfo asSlinkNodeInfo) {
                // The service agent is turned off once a peer connects; the node is stored on the
                // engine and the connect timeout cancelled before the listener is told.
                getServiceAgent().setEnabled(false);
                getEngine().setLinkNodeInfo(asSlinkNodeInfo);
                stopWifiTimeoutDetect();
                notifyConnected(asSlinkNodeInfo);
            }

            @Override
            public void onConnectionState(ASlinkNodeInfo asSlinkNodeInfo, int i) {
                // Any connection state change resets the engine, whatever the state code.
                resetEngine();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvtWifiEnabled(final EvtWifiEnabled evtWifiEnabled) {
        // The enabled state is reported as a connect event, MSG_WIFI_ENABLED or
        // MSG_WIFI_DISABLED.
        notifyWifiConnect(new EvtWifiConnect(evtWifiEnabled.getEnabled() ? WifiState.MSG_WIFI_ENABLED : WifiState.MSG_WIFI_DISABLED));
    }
}
