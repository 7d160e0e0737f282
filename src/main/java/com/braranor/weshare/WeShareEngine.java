/*
 * Coordinates a connection session. It owns the service agent, one copy engine (old or new
 * protocol), the AP and client connections, and the wake and Wi-Fi locks. initServiceAgent creates
 * the agent and registers this object with EventBus, so it must run before events arrive or before
 * methods that call getServiceAgent, such as clearLocalNode. release undoes that and also drops
 * connections and locks. Handshake events either drive the new engine or clear the local node
 * list. Zero-update events launch an activity through an implicit intent.
 */
package com.braranor.weshare;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;

import com.braranor.log.ASlog;
import com.braranor.rootmgr.RootWraper;
import com.braranor.share.evt.EvtHandshakeNew;
import com.braranor.share.evt.EvtWiFiRestore;
import com.braranor.share.evt.EvtZeroUpdate;
import com.braranor.share.sdk.ASserviceAgent;
import com.braranor.share.sdk.cmd.AScmdUpdateReq;
import com.braranor.share.sdk.platform.ASlinkNodeInfo;
import com.braranor.weshare.cpnew.CpEngineBase;
import com.braranor.weshare.cpnew.CpEngineNew;
import com.braranor.weshare.cpnew.CpEngineOld;
import com.braranor.weshare.cpnew.conn.control.ConnApBase;
import com.braranor.weshare.cpnew.conn.control.ConnClient;
import com.braranor.weshare.cpnew.evt.EvtHandshakeEnd;
import com.braranor.weshare.cpnew.evt.EvtStartCp;
import com.braranor.weshare.cpnew.evt.EvtStartCpForNew;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeShareEngine {
    private Context appContext;
    private ConnApBase apConnection;
    private ConnClient clientConnection;
    private ASlinkNodeInfo linkNodeInfo;
    private ASserviceAgent serviceAgent = null;
    /**
     * Refers to whichever of oldCpEngine or newCpEngine was created last. isOldEngine tests its
     * type.
     */
    private CpEngineBase cpEngine;
    private CpEngineOld oldCpEngine;
    private CpEngineNew newCpEngine;
    /**
     * Read by isOldEngine only while cpEngine is null.
     */
    private boolean oldEngineMode;
    /**
     * Bound to the Looper of the thread that constructs this object. It runs the delayed
     * server-port announcement.
     */
    private Handler handler = new Handler();
    protected PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private boolean ready = false;

    public WeShareEngine(Context context) {
        ASlog.verbose("hjq####  create WeShareEngine:" + this);
        appContext = context.getApplicationContext();
    }

    /**
     * Disables the agent, empties its node list and resets the shared ASlinkNodeInfo instance. It
     * needs initServiceAgent to have run, because getServiceAgent returns null before that.
     */
    private void clearLocalNodeOnly() {
        ASlog.info("WeShareEngine", "drl clear clearLocalNodeOnly");
        ASserviceAgent mService = getServiceAgent();
        mService.setEnabled(false);
        mService.clearNodeList();
        ASlinkNodeInfo.resetInstance();
    }

    /**
     * Sends the old engine's send port to the linked node's IP, with flag 1 for USB and 0
     * otherwise. Nothing is sent when no link node is set, and any exception is logged and
     * swallowed.
     */
    private void startServerOnOldPhone(boolean usb) {
        try {
            int port = oldCpEngine.getSendPort();
            ASlinkNodeInfo info = getLinkNodeInfo();
            if(info!=null) {
                getServiceAgent().sendServerPortCmd(info.getIp(),
                        port,
                        usb ? 1 : 0);
            }
        } catch (Exception e1) {
            ASlog.info("WeShareEngine", "oldPhoneStartServer failed");
        }

    }

    /**
     * With usb true this does nothing: no engine is created and the mode flag is left unchanged.
     */
    private void createNewEngine(final boolean usb) {
        if (!usb) {
            RootWraper.initInstallers(appContext);
            cpEngine = newCpEngine = new CpEngineNew(appContext);
            oldEngineMode = false;
        }
    }

    /**
     * Without USB a fresh CpEngineOld is always built. With USB an existing one is reused, or one
     * is created if none exists. Sending then starts, and the port is announced 200 ms later.
     */
    private void createOldEngine(final boolean usb) {
        if (!usb) {
            RootWraper.initInstallers(appContext);
            cpEngine = oldCpEngine = new CpEngineOld(appContext);
            oldEngineMode = true;
        }
        if(oldCpEngine==null){
            cpEngine = oldCpEngine = new CpEngineOld(appContext);
            oldEngineMode = true;
        }
        oldCpEngine.startSending();

        handler.postDelayed(() -> startServerOnOldPhone(usb), 200);
    }

    public void clearLocalNode() {
        ASlog.info("WeShareEngine", "drl clear clearLocalNode");
        ASserviceAgent mService = getServiceAgent();
        mService.setEnabled(false);
        mService.clearNodeList();
        ASlinkNodeInfo.resetInstance();
    }

    public void destroyApConnection() {
        if (apConnection != null) {
            apConnection.release();
            apConnection = null;
        }
    }

    public void destroyConnClient() {
        ASlog.debug("WeShareEngine", "hjq### drl destoryConnClient:"+clientConnection);
        if (clientConnection != null) {
            clientConnection.release();
            clientConnection = null;
        }
    }

    /**
     * The EventBus unregister is paired with the agent's existence, matching initServiceAgent, so
     * repeated release calls do not unregister twice. Afterwards initServiceAgent can build a new
     * agent.
     */
    public void release() {
        if (serviceAgent != null) {
            clearLocalNode();
            serviceAgent.stopAll();
            serviceAgent = null;
            EventBus.getDefault().unregister(this);
        }
        destroyApConnection();
        destroyConnClient();
        linkNodeInfo = null;
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
        if (wifiLock != null) {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            wifiLock = null;
        }
    }

    public void acquireWakeLock() {
        // Both locks are taken on the first call after creation or release; later calls do
        // nothing while wakeLock is set.
        if (wakeLock == null) {
            ASlog.debug("WeShareEngine", "zzz getPower");
            PowerManager power = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off. The Wi-Fi lock below
            // keeps Wi-Fi in high-performance mode.
            wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "weshare_engine");
            wakeLock.acquire();
            WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                    "weshare_engine");
            wifiLock.acquire();
        }
    }

    /**
     * Returns at once while an agent exists, so registration with EventBus happens once per agent.
     * Share folders are created before the agent.
     */
    public void initServiceAgent() {
        ASlog.debug("WeShareEngine", "hjq### service init:"+serviceAgent);
        if (serviceAgent != null) {
            return;
        }
        FastBoot.createShareFolders(appContext);
        serviceAgent = new ASserviceAgent(appContext);
        EventBus.getDefault().register(this);
    }

    public boolean isOldEngine() {
        if (cpEngine != null) {
            return cpEngine instanceof CpEngineOld;
        } else {
            return oldEngineMode;
        }
    }

    @Subscribe
    public void onEventMainThread(EvtHandshakeEnd evt) {
        ASlog.info("WeShareEngine", "hjq onEvtHandshakeEnd to clearLocalNode");
        if (isOldEngine()) {
            clearLocalNode();
        }else {
            clearLocalNodeOnly();
        }
    }

    /**
     * With no thread mode, this runs on the posting thread. Type 1 makes this side send to the
     * given address and port. Any other type records that endpoint and starts receiving. The event
     * is ignored when no new engine exists.
     */
    @Subscribe
    public void onEvtHandshakeNew(EvtHandshakeNew handshake) {
        if (newCpEngine != null) {
            int port = handshake.getPort();
            int type = handshake.getType();
            if (type == 1) {
                newCpEngine.startSending(handshake.getAddress(), port);
            } else {
                newCpEngine.setRemoteEndpoint(handshake.getAddress(), port);
                newCpEngine.startReceiving();
            }
        }
    }

    /**
     * The locks are acquired before EvtStartCp is posted, so its subscribers start with CPU and
     * Wi-Fi already held.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtStartCpForNew(EvtStartCpForNew evt) {
        acquireWakeLock();
        EventBus.getDefault().post(new EvtStartCp());
    }

    /**
     * Branches are checked in order: node-type first, then remote-origin, which starts nothing,
     * then request-type. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
     * application context.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtZeroUpdate(EvtZeroUpdate evt) {
        Intent zeroUpdate = new Intent("com.braranor.weshare.action.start.ZeroUpdateActivity");
        if (evt.isNodeType()) {
            ASlinkNodeInfo node = evt.getNodeInfo();
            zeroUpdate.putExtra("isChangePhone", true);
            zeroUpdate.putExtra("isUpdateClient", true);
            zeroUpdate.putExtra("nickName", node.getNickName());
            zeroUpdate.putExtra("ip", node.getIp());
            zeroUpdate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(zeroUpdate);

        } else if (evt.isFromRemote()) {
            // nothing to start in this case
        } else if (evt.isReqType()) {
            AScmdUpdateReq request = evt.getUpdateReq();
            boolean changePhone = request.getChangePhone();
            zeroUpdate.putExtra("isChangePhone", changePhone);
            zeroUpdate.putExtra("isUpdateClient", false);
            zeroUpdate.putExtra("remoteIP", request.getRemoteIp());
            zeroUpdate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(zeroUpdate);
        }
    }

    public void startNewEngine(boolean usb) {
        createNewEngine(usb);
    }

    public void startOldEngine(boolean usb) {
        createOldEngine(usb);
    }

    public ASlinkNodeInfo getLinkNodeInfo() {
        return linkNodeInfo;
    }

    /**
     * True only when an engine exists and acquireWakeLock has run since creation or the last
     * release.
     */
    public boolean isReady() {
        boolean ready;
        if (cpEngine != null && wakeLock != null) {
            ready = true;
        } else {
            ready = false;
        }
        return ready;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtWiFiRestore(EvtWiFiRestore evt) {
        ASlog.debug("WeShareEngine", "onEvtWiFiRestore");
    }

    public ASserviceAgent getServiceAgent() {
        return serviceAgent;
    }

    public void setLinkNodeInfo(ASlinkNodeInfo linkNodeInfo) {
        this.linkNodeInfo = linkNodeInfo;
    }
}
