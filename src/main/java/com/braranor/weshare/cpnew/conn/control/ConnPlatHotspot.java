/*
 * Runs the hotspot side of a link through BindPlatService, which owns the hotspot. When an
 * established event arrives and that service reports the AP as enabled, its SSID and password are
 * read back and the session is started. startOrWait then either enables the service agent and
 * command server or, when no agent is available, publishes the name, password and IP list to the
 * caller's handler. EventBus handlers run on background threads and hand each listener call to the
 * inherited handler. release removes the platform callback and unregisters from EventBus; stopAll
 * only drops the listener.
 */
package com.braranor.weshare.cpnew.conn.control;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.braranor.share.sdk.wifi.WifiState;
import com.braranor.share.sdk.wifi.evt.EvtWifiConnect;
import com.braranor.share.sdk.wifi.evt.EvtWifiEnabled;
import com.braranor.weshare.WeShareEngine;
import com.talletia.zbackup.BindPlatService;
import com.talletia.zbackup.platservice.IZBackupPlatServiceListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnPlatHotspot extends ConnApBase {
    private static final String TAG = ConnPlatHotspot.class.getName();
    private String ssid;
    private String password;
    /**
     * Set only after the platform service confirms the AP is up; startOrWait needs it and a
     * service agent to start the command server.
     */
    private boolean hotspotReady;

    /**
     * Built on the main looper with the caller's callback, so the info message is handled there
     * directly.
     */
    private Handler infoHandler;
    private State state;
    private boolean pendingStart;

    private IZBackupPlatServiceListener platListener;

    /**
     * The hotspot's name, password and addresses go to info (a message with "ssid", "password"
     * and "ip"), on the main thread.
     */
    public ConnPlatHotspot(Context context, WeShareEngine engine, Handler.Callback info) {
        super(context, engine);
        infoHandler = new Handler(Looper.getMainLooper(), info);
    }

    private void saveAndStart(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        ASlog.debug(TAG, "vhn on WifiApEnable ssid=" + ssid);
        startOrWait();
    }

    private void startOrWait() {
        // Traced from onApOpened, hotspotReady is already true, so with an agent present the
        // command server starts at once and no info message is sent; only a null agent falls
        // through to publishing the info.
        if (hotspotReady && getServiceAgent() != null) {
            getServiceAgent().setEnabled(true);
            startCmdServer(200L);
        } else {
            notifyApState(false);
            sendHotspotInfo(ssid, password);
        }
    }

    private void onApOpened() {
        ASlog.debug(TAG, "vhn on EvtApOpened");
        // The timeout is cancelled even when the platform reports the AP as off, in which case
        // nothing else happens.
        stopWifiTimeoutDetect();
        if (BindPlatService.getInstance().isWifiApEnabled()) {
            hotspotReady = true;
            saveAndStart(getPlatSsid(), getPlatPassword());
        }
    }

    private void resetPending() {
        // Only clears pendingStart; nothing is reopened here.
        if (pendingStart) {
            pendingStart = false;
        }
    }

    protected void onApDisabled() {
    }

    // Waits for the hotspot IP list, then hands the hotspot info to the handler.
    private void sendHotspotInfo(String ssid, String password) {
        new Thread(new Runnable() {
            public void run() {
                // Nothing is sent while the platform service reports the AP as off.
                if (!isPlatReady()) {
                    return;
                }
                Message msg = new Message();
                Bundle bundle = new Bundle();
                ArrayList<String> ips = null;
                // Polls 16 times, 200 ms apart, about 3.2 s at most; an empty result leaves out
                // the "ip" key.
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
        // Removes platListener from BindPlatService when one is set, before the field is nulled
        // below.
        registerPlatListener();
        EventBus.getDefault().unregister(this);
        this.platListener = null;
    }

    @Override
    public void stopAll() {
        super.stopAll();
        // The EventBus subscription stays; later events only reach listener calls that are skipped
        // while listener is null.
        setListener(null);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvtAp(EvtAp evtAp) {
        ASlog.info(TAG, "vhn get EvtAp wifi state=" + WifiState.describe(evtAp.getApId()));
        switch (evtAp.getApId()) {
            case WifiState.MSG_WIFI_AP_ESTABLISHED:
                // The secured flag and event credentials are not used here; name and password come
                // from the platform service.
                onApOpened();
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
        notifyWifiConnect(evtWifiConnect);
        if (evtWifiConnect.getNetId() == WifiState.MSG_WIFI_CONNECT_FAILED) {
            resetPending();
        }
    }

    private void notifyDisconnected() {
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    // The toast and onApConnFinished both run only while a listener is set.
                    Toast.makeText(context, R.string.zas_qr_dl_disconnect_content, Toast.LENGTH_LONG).show();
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

    private void notifyApState(final boolean isConnecting) {
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onApWifiStateChanged(isConnecting);
                }
            }
        });
    }

    private void notifyWifiConnect(final EvtWifiConnect evtWifiConnect) {
        handler.post(new Runnable() {
            public void run() {
                ASlog.debug(TAG, "vhn notifyWifiConnMsg onConnClientLisener=" + listener);
                if (listener != null) {
                    listener.onApWifiConnected(evtWifiConnect);
                }
            }
        });
    }

    public boolean isPlatReady() {
        if (BindPlatService.getInstance().isWifiApEnabled()) {
            return true;
        }
        return false;
    }

    private void registerPlatListener() {
        if (platListener != null) {
            BindPlatService.getInstance().removeCallback(platListener);
        }
    }

    private void handleDisconnect() {
        notifyDisconnected();
    }

    private String getPlatPassword() {
        return BindPlatService.getInstance().getWifiApPassword();
    }

    private String getPlatSsid() {
        return BindPlatService.getInstance().getWifiApSsid();
    }

    public void setState(State state) {
        this.state = state;
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvtUserConnMsg(EvtUserConnMsg evtUserConnMsg) {
        evtUserConnMsg.dispatch(new ASuserConnectionObserver() {
            @Override
            public void onUserConnected(ASlinkNodeInfo asSlinkNodeInfo) {
                // Stops the service agent, stores the node on the engine and cancels the connect
                // timeout before telling the listener.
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
        // The wifi enabled state is mapped to a connect event, MSG_WIFI_ENABLED or
        // MSG_WIFI_DISABLED.
        notifyWifiConnect(new EvtWifiConnect(evtWifiEnabled.getEnabled() ? WifiState.MSG_WIFI_ENABLED : WifiState.MSG_WIFI_DISABLED));
    }

    public enum State {
        START_AP,
        SWITCH_5G,
        STOP_AP
    }
}
