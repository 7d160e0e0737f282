/*
 * Runs the hotspot side of a link over a Wi-Fi Direct group. When Wi-Fi reports enabled while
 * startWifiDirect is set, it leaves the current network, optionally removing its saved entry, and
 * starts the group. The later established event reads the group's name and passphrase, turns off
 * IP forwarding, and either starts the command server or publishes the details and IP to
 * infoHandler. A Wi-Fi disabled event after the session started becomes an AP disconnected event
 * that ends the connection through the listener. EventBus handlers run on background threads;
 * release removes the group and unregisters, while stopAll adds only the network receiver release
 * to the base stopAll.
 */
package com.braranor.weshare.cpnew.conn.control;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.log.ASlog;
import com.braranor.share.evt.EvtAp;
import com.braranor.share.evt.EvtUserConnMsg;
import com.braranor.share.sdk.handler.ASuserConnectionObserver;
import com.braranor.share.sdk.platform.ASlinkNodeInfo;
import com.braranor.share.sdk.wifi.WifiAdmin;
import com.braranor.share.sdk.wifi.WifiDirect;
import com.braranor.share.sdk.wifi.WifiState;
import com.braranor.share.sdk.wifi.evt.EvtWifiConnect;
import com.braranor.share.sdk.wifi.evt.EvtWifiEnabled;
import com.braranor.weshare.WeShareEngine;
import com.braranor.weshare.cpnew.util.WifiRemoveRestoreCtl;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnWifiApDirect extends ConnApBase {
    private WifiAdmin wifiAdmin;
    private WifiDirect wifiDirect;
    /**
     * Set by startSession; startConnectThread sends nothing and handleDisconnect reports nothing
     * until it is true.
     */
    private boolean started;
    private String ssid;
    private String password;
    public boolean apOpened;
    /**
     * Picks the branch in startSession: true starts the command server directly, false publishes
     * the group info first.
     */
    private boolean pendingStart;
    /**
     * While set, operateOpenAp skips timeout detection and the state report, and handleApOpened
     * leaves the timeout running; a connected user clears it.
     */
    private boolean sharedOnly;
    /**
     * Guards releaseWifi so the network receiver is unregistered at most once per setting.
     */
    private boolean needRelease;
    /**
     * When set, the current network's saved entry is removed before disconnecting, and on success
     * its SSID goes to WifiRemoveRestoreCtl.
     */
    private boolean removeSavedNetwork;
    /**
     * Gates onEvtWifiEnabled; cleared when the AP is established so later Wi-Fi events do not
     * start the group again.
     */
    private boolean startWifiDirect;
    private Handler infoHandler;

    private Runnable restoreTask = null;

    public ConnWifiApDirect(Context context, WeShareEngine engine) {
        super(context, engine);
    }

    private boolean tryOpenAp() {
        // Returns false and does nothing when no Wi-Fi Direct object exists.
        if (wifiDirect != null) {
            saveCredentialsAndStart(getDirectSsid(), getDirectPassword());
            return true;
        }
        return false;
    }

    // Uses the group owner address if known, otherwise waits for the IP list.
    private void startConnectThread(String ssid, String password) {
        new Thread(new Runnable() {
            public void run() {
                if (!isStarted()) {
                    return;
                }
                ArrayList<String> ips = null;
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // A known group owner address is sent alone; only when it is empty are the
                // device's addresses polled, 16 times 200 ms apart.
                if (TextUtils.isEmpty(getDirectIp())) {
                    for (int i = 0; i <= 15; ++i) {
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
                } else {
                    ips = new ArrayList<>();
                    ips.add(getDirectIp());
                }


                // If polling finds nothing, the message has no "ip" key, only name and password.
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

    protected void onApDisabled() {
    }

    private void onWifiConnected() {
    }

    private void notifyApStopped() {
        // Calls the listener on the caller's thread, here an EventBus background thread, not
        // through handler.
        if (listener != null) {
            listener.onApConnFinished();
        }
    }

    private void saveCredentialsAndStart(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        disableIpForwarding();
        startSession();
    }

    private boolean operateOpenAp(String ssid, String password) {
        ASlog.info("ConnWifiApDirect", "xyq operateOpenAp");
        WifiInfo wifiInfo = wifiAdmin.getConnectionInfo();
        // Only a device joined to a network (id not -1) is removed and disconnected; otherwise the
        // group starts at once.
        if (wifiInfo != null) {
            int currNetworkId = wifiInfo.getNetworkId();
            if (currNetworkId != -1) {
                if (removeSavedNetwork) {
                    boolean temp = wifiAdmin.removeNetwork(currNetworkId);
                    if (temp) {
                        WifiRemoveRestoreCtl.getInstance().removeWifi(wifiInfo.getSSID());
                    }
                }
                boolean disconnectCurrentWifi = wifiAdmin.disconnectNetwork(currNetworkId);
                ASlog.debug("ConnWifiApDirect", "xyq operateOpenAp disconnectCurrentWifi is " + disconnectCurrentWifi);
                int retryNum = 0;
                // If the first disconnect fails, disconnectCurrentNetwork is retried up to three
                // times with 150 ms pauses, blocking the calling thread for up to about 450 ms;
                // the group starts whatever the result.
                while (!disconnectCurrentWifi && retryNum < 3) {
                    disconnectCurrentWifi = wifiAdmin.disconnectCurrentNetwork();
                    ASlog.debug("ConnWifiApDirect", "xyq while operateOpenAp disconnectCurrentWifi is " + disconnectCurrentWifi + ",retryNum is " + retryNum);
                    retryNum++;
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        wifiDirect.start();
        apOpened = true;
        if (sharedOnly) {
            return true;
        } else {
            startDetect();
            notifyApState(!sharedOnly);
            return true;
        }
    }

    /**
     * Looks up the network_management system service by reflection and calls
     * setIpForwardingEnabled(false); any failure is only logged and the session goes on.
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
            ASlog.info("ConnWifiApDirect", "qmtt setIpForwarding false " + e.getMessage());
        }
    }

    private void startSession() {
        started = true;
        if (pendingStart) {
            // The service agent is enabled only when there is one, but the command server starts
            // either way.
            if (getServiceAgent() != null) {
                getServiceAgent().setEnabled(true);
            }
            startCmdServer(200L);
        } else {
            notifyApState(false);
            startConnectThread(ssid, password);
        }
    }

    private void releaseWifi() {
        if (needRelease) {
            needRelease = false;
            wifiAdmin.unregisterNetworkReceiver();
        }
    }

    private void handleDisconnect() {
        if (started) {
            notifyApStopped();
        }
    }

    private void handleApOpened() {
        if (apOpened) {
            if (!sharedOnly) {
                stopWifiTimeoutDetect();
            }
            // Cleared before the group details are read, so a later Wi-Fi enabled event does not
            // call operateOpenAp again.
            startWifiDirect = false;
            tryOpenAp();
        }
    }

    @Override
    public void release() {
        super.release();
        if (wifiDirect != null) {
            // The Wi-Fi Direct group is removed before the receiver, listener and EventBus
            // subscription are released.
            wifiDirect.removeGroup();
        }
        releaseWifi();
        setListener(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void stopAll() {
        super.stopAll();
        // Keeps the group, listener and EventBus subscription.
        releaseWifi();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvtAp(EvtAp evtAp) {
        ASlog.info("ConnWifiApDirect", "EvtAp" + evtAp.getApId());
        switch (evtAp.getApId()) {
            case WifiState.MSG_WIFI_AP_ESTABLISHED:
                ASlog.info("ConnWifiApDirect", "EvtAp" + evtAp.getApId());
                handleApOpened();
                break;
            case WifiState.MSG_WIFI_AP_DISCONNCETED:
                handleDisconnect();
                break;
            case WifiState.MSG_WIFI_AP_ESTABLISHING:
                onApDisabled();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvtWifiConnect(EvtWifiConnect evtWifiConnect) {
        if (evtWifiConnect.getNetId() == WifiState.MSG_WIFI_CONNECT_FAILED) {
            onWifiConnected();
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvtWifiEnabled(final EvtWifiEnabled evtWifiEnabled) {
        ASlog.info("ConnWifiApDirect", "onEvtWifiEnabled isEnabled = " + evtWifiEnabled.getEnabled());
        ASlog.debug("ConnWifiApDirect", "onEvtWifiEnabled isStartWifiDirect = " + startWifiDirect);
        // Wi-Fi state changes are ignored unless a group start is waiting.
        if (!startWifiDirect) {
            return;
        }
        if (evtWifiEnabled.getEnabled()) {
            // Cancels restoreTask and schedules operateOpenAp 1 s later with the stored name and
            // password, so its disconnect retries and sleeps run on handler's thread.
            handler.removeCallbacks(restoreTask);
            handler.postDelayed(new Runnable() {
                public void run() {
                    operateOpenAp(ssid, password);
                }
            }, 1000);
        } else {
            // When Wi-Fi goes off after the session started, a disconnected EvtAp is posted;
            // onEvtAp receives it and notifyApStopped ends the connection.
            if (started) {
                EventBus.getDefault().post(new EvtAp(WifiState.MSG_WIFI_AP_DISCONNCETED));
            }
        }
    }

    private String getDirectIp() {
        // Callers reach these helpers only through tryOpenAp, which checks wifiDirect for null
        // first.
        return wifiDirect.getGroupOwnerAddress();
    }

    private String getDirectPassword() {
        return wifiDirect.getGroupPassphrase();
    }

    private String getDirectSsid() {
        return wifiDirect.getGroupSsid();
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

    private void notifyApState(final boolean isConnecting) {
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onApWifiStateChanged(isConnecting);
                }
            }
        });
    }

    public boolean isStarted() {
        return started;
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvtUserConnMsg(EvtUserConnMsg evtUserConnMsg) {
        evtUserConnMsg.dispatch(new ASuserConnectionObserver() {
            @Override
            public void onUserConnected(ASlinkNodeInfo asSlinkNodeInfo) {
                getServiceAgent().setEnabled(false);
                getEngine().setLinkNodeInfo(asSlinkNodeInfo);
                stopWifiTimeoutDetect();
                notifyConnected(asSlinkNodeInfo);
                // Clearing sharedOnly makes later opens run timeout detection and state reports.
                sharedOnly = false;
            }

            @Override
            public void onConnectionState(ASlinkNodeInfo asSlinkNodeInfo, int i) {
                resetEngine();
            }
        });
    }

}
