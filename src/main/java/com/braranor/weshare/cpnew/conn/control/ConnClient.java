/*
 * Drives the client side of a phone-to-phone link as a numeric state machine. startAutoConnect
 * records the target network and peer address and turns Wi-Fi on. EventBus callbacks for Wi-Fi
 * enable, scan results and connection changes then advance connectState on background threads.
 * Once the target SSID is joined, the process is optionally bound to that Wi-Fi network, the
 * command server starts and the peer is greeted, and a user-connection event moves the state to
 * online and stops the greeting. Listener callbacks are posted to the base handler rather than
 * called on the event thread, and release undoes the event registration, network request, process
 * binding and timers.
 */
package com.braranor.weshare.cpnew.conn.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.braranor.base.R;
import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.log.ASlog;
import com.braranor.share.constant.ASconstant;
import com.braranor.share.evt.EvtCpWifi;
import com.braranor.share.evt.EvtUserConnMsg;
import com.braranor.share.sdk.handler.ASconnectionTimerHandler;
import com.braranor.share.sdk.handler.ASuserConnectionObserver;
import com.braranor.share.sdk.platform.ASlinkNodeInfo;
import com.braranor.share.sdk.service.RestoreSaveWifiOp;
import com.braranor.share.sdk.wifi.WifiAdmin;
import com.braranor.share.sdk.wifi.WifiState;
import com.braranor.share.sdk.wifi.evt.EvtWifiConnect;
import com.braranor.share.sdk.wifi.evt.EvtWifiEnabled;
import com.braranor.share.sdk.wifi.evt.EvtWifiScanResults;
import com.braranor.share.util.ASnetwork;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.WeShareEngine;
import com.braranor.weshare.cpnew.conn.listener.OnConnClientLisener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnClient extends ConnBase {
  private static final String TAG = "ConnClient";

  // Client connect status
  public final static int CLIENT_ST_IDLE = -1;
  /**
   * States are compared numerically (for example connectState >= CLIENT_ST_WIFI_CONNECTD), so
   * START_CMD_SERVER (50) sits below CONN_SUCC (60), and START_BINDWIFI (1000) ranks above every
   * other state.
   */
  public final static int CLIENT_ST_OPENWIFI = 0;
  public final static int CLIENT_ST_SEARCH = 10;
  public final static int CLIENT_ST_SEARCH_END = 20;
  public final static int CLIENT_ST_START_CONN = 30;
  public final static int CLIENT_ST_WIFI_CONNECTD = 40;
  public final static int CLIENT_ST_CONN_SUCC = 60;
  public final static int CLIENT_ST_START_CMD_SERVER = 50;
  public final static int CLIENT_ST_CONN_SWITCH_5G = 51;
  public final static int CLIENT_ST_ON_LINE = 70;
  public final static int CLIENT_ST_OFF_LINE = 80;
  public final static int CLIENT_ST_CONN_TIMEOUT = 90;
  public final static int CLIENT_ST_SPEAK_TIMEOUT = 100;
  public final static int CLIENT_ST_START_BINDWIFI = 1000;
  /**
   * Minimum gap between acted-on scan results when scanThrottle is set: with lastActionTime at 0
   * s, results arriving at 3 s are dropped and results at 6 s are processed.
   */
  public final static long SEARCH_SHAKE_PERIOD = 5 * 1000; // 5s
  /**
   * Protected so the subclass can drive it too; it is written from EventBus background threads and
   * from handler posts.
   */
  protected int connectState;
  /**
   * Target network and peer address are set by startAutoConnect or startAutoConnectWifi;
   * cancelConnect clears only the SSID and password, keeping IP and port.
   */
  private String remoteSsid;
  private String remotePassword;
  private String remoteIp;
  private int remotePort;
  private Runnable connectTimeoutTask;
  /**
   * Set by openWifi and cleared once an enabled event arrives in CLIENT_ST_OPENWIFI, so one enable
   * event completes the open step.
   */
  private boolean waitingWifiEnable;
  private Runnable wifiEnableCheck;
  private ASconnectionTimerHandler timerHandler;
  /**
   * Starts true and is cleared by releaseWifiState, so the network receiver is unregistered at
   * most once across stopAll and release.
   */
  private boolean wifiOpened;
  /**
   * Checked at the start of each handshake run, so setting it makes an already posted run exit
   * without rescheduling.
   */
  private boolean handShakeStopped;
  private boolean scanThrottle;
  private boolean autoConnectRetry;
  private long retryIntervalMs;
  /**
   * Counts peer greetings only, not the 200 ms server polls; stopHandShake resets it to 0.
   */
  private int handShakeCount;
  /**
   * Time of the last enable, scan or rescan step; the scan throttle and the failed-connect retry
   * interval both measure from it.
   */
  private long lastActionTime;
  private Runnable handShakeRunnable;
  protected WifiAdmin wifiAdmin;
  private WifiManager wifiManager;
  private OnConnClientLisener listener;
  private boolean needCmdService;
  /**
   * True while the process is bound to the Wi-Fi network; it stops a second bind and tells release
   * to undo the binding.
   */
  private boolean isBindWifiNet;
  ConnectivityManager.NetworkCallback networkCallback;
  private long startTime;// 记录触发AutoConnect5G的时间
  ConnectivityManager connectivityManager;

  /**
   * The old phone's side of the link: it joins the new phone's Wi-Fi, listens for commands, and
   * greets the new phone at remoteIp:remotePort (up to three times, 2 s apart) until it answers.
   */
  public ConnClient(Context context, WeShareEngine engine) {
    super(context, engine);
    wifiAdmin = new WifiAdmin(context);
    wifiOpened = true;
    wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    timerHandler = new ASconnectionTimerHandler();
    needCmdService = true;
    // The check handShakeCount++ < 3 lets counts 0, 1 and 2 through, so the fourth run after the
    // server is up stops rescheduling.
    handShakeRunnable = new Runnable() {
      @Override
      public void run() {
        // the new phone answers to this phone's command server, so the greeting waits for it
        if (handShakeStopped) {
          return;
        }
        if (!getServiceAgent().isServerRunning()) {
          timerHandler.postDelayed(this, 200);
        } else if (handShakeCount++ < 3) {
          getServiceAgent().connectPeer(remoteIp, remotePort);
          timerHandler.postDelayed(this, 2000);
        }
      }
    };
    EventBus.getDefault().register(this);
  }

    /**
     * Binding is considered only when mobile data is enabled. It then happens if the launcher
     * package checked below is absent, or if the global setting network_switch is greater than 0.
     * A missing setting leaves the value at 0, so with the launcher installed and no setting, no
     * binding happens.
     */
    private synchronized boolean shouldBindWifiNet() {
        if (!isNetworkAvailable(ApplicationHelper.getContext()))
        {
            return false;
        }
        if (!isLauncherInstalled(ApplicationHelper.getContext())) {
            return true;
        }
        int isOpenSelfNetworkSwitch = 0;
        try {
            isOpenSelfNetworkSwitch = Settings.Global.getInt(ApplicationHelper.getContext()
                 .getContentResolver(), "network_switch");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (isOpenSelfNetworkSwitch > 0) {
            return true;
        }
        return false;
    }

  public void notifyUserConnected(final ASlinkNodeInfo info) {
    // Posting moves the listener call off the EventBus thread onto the handler's thread.
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onClientNodeFound(info);
        }

      }
    });
  }

  public void showDialog(final ConnDialogEnum dialog) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.showClientDialog(dialog);
        }
      }
    });
  }

  public String getCurrentSsid() {
    return wifiAdmin.getConnectedWifiSsid();
  }

  /**
   * Stops the Wi-Fi timeout and connection timer, releases the engine, forgets SSID and password,
   * and returns to CLIENT_ST_IDLE.
   */
  private void cancelConnect() {
    ASlog.warn(TAG, "[onCancel enter");
    stopWifiTimeoutDetect();
    getEngine().release();
    timerHandler.removeConnectionTimeover();
    remoteSsid = null;
    remotePassword = null;
    connectState = CLIENT_ST_IDLE;
  }

  private void releaseWifiAdmin() {
    if (wifiAdmin != null) {
      wifiAdmin.removeCurrentNetwork();
    }
  }

  private void notifyWifiConnect(final EvtWifiConnect e) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onClientWifiConnected(e);
        }
      }
    });
  }

  protected void notifyConnectState(final int state) {
    ASlog.debug(TAG, "jkp notify Update WaitText state=" + connectStateName(state));
    handler.post(new Runnable() {
      @Override public void run() {
        if (listener != null) {
          listener.onClientMessage(state, null);
        }
      }
    });
  }

  private void stopHandShake() {
    handShakeStopped = true;
    handShakeCount = 0;
    if (timerHandler == null) {
      return;
    }
    ASlog.warn(TAG, "drl stopHandShakeRun");
    timerHandler.removeCallbacks(handShakeRunnable);
  }

  private int getCurrentNetworkId() {
    // Returns 0 when there is no connection info; onUserConnected stores this value as the shared
    // Wi-Fi id.
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    if (wifiInfo != null) {
      return wifiInfo.getNetworkId();
    }
    return 0;
  }

  /**
   * Final step after the target Wi-Fi is joined, reached directly or from the network callback. If
   * the SSID check passes, it either reports the connection to the listener or starts the command
   * server.
   */
  private void onSsidReady() {
    if (!checkSsidConnected(remoteSsid)) {
      return;
    }
    if (!needCmdService) {
      notifyWifiConnect(new EvtWifiConnect(WifiState.MSG_WIFI_CONNECTED));
    } else {
      ASlog.warn(TAG,
          "jkp bind Success and start CmdServer, connectState=" + connectStateName(connectState));
      ASlog.trace("hjqconn bindSuccess  start CmdServer");
      startCmdServer();
    }
  }

  /**
   * 判断手机中有没有指定包名程序 com.talletia.mifavor.launcher
   *
   * @param context
   * @return true已安装，false没有安装
   */
  private boolean isLauncherInstalled(Context context) {
    PackageInfo packageInfo = null;
    boolean flag = false;
    // A missing package shows up as NameNotFoundException, leaving packageInfo null and the result
    // false.
    try {
      packageInfo = context.getPackageManager().getPackageInfo("com.talletia.mifavor.launcher", 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    if (packageInfo != null) {
      flag = true;// 已经安装这个应用
    }
    return flag;
  }

  /**
   * Only verifies in CLIENT_ST_OPENWIFI or CLIENT_ST_START_CONN. In any other state, including
   * CLIENT_ST_START_BINDWIFI set by onWifiConnectSuccess, it returns true without reading the
   * SSID.
   */
  private boolean checkSsidConnected(String ssid) {
    ASlog.debug(TAG, "drl checkSsidIsConnect connectState = " + connectStateName(connectState));
    if (connectState == CLIENT_ST_OPENWIFI || connectState == CLIENT_ST_START_CONN) {
      String curWifi = getCurrentSsid();
      ASlog.info(TAG, "drl checkSsidIsConnect getSSID() = " + curWifi + " remoteSsid = " + remoteSsid);
      if (curWifi != null && curWifi.equalsIgnoreCase(remoteSsid)) {
        return true;
      } else { // 连错了wifi
        // On a mismatch the whole connect restarts. In this class startAutoConnect's openWifi then
        // sets CLIENT_ST_OPENWIFI, so the state notified next is OPENWIFI, not SEARCH.
        connectState = CLIENT_ST_SEARCH;
        startAutoConnect(ssid, remotePassword, remoteIp, remotePort);
        notifyConnectState(connectState);
        return false;
      }
    } else {
      return true;
    }
  }

  /**
   * Only the first scan entry whose SSID equals ssid exactly (case-sensitive) is tried, and an
   * unsupported security mode returns false without looking at later entries. An empty list
   * returns false. The state becomes CLIENT_ST_START_CONN before the join call, whatever its
   * result.
   */
  private boolean connectScanResult(List<ScanResult> scanResults, String ssid, String password) {
    if (scanResults.isEmpty()) {
      ASlog.debug(TAG, "drl connectScanResult scanResults empty");
      return false;
    }
    for (ScanResult result : scanResults) {
      if (ssid.equals(result.SSID)) {
        ASlog.debug(TAG, "drl jkp matched SSID=" + result.SSID + ", capabilities=" + result.capabilities
            + ", SecurityMode=" + wifiAdmin.getSecurityMode(result));
        switch (wifiAdmin.getSecurityMode(result)) {
          case WPA:
          case WPA2:
            connectState = CLIENT_ST_START_CONN;
            return wifiAdmin.connectWpa2Network(result.SSID, password);
          case WEP:
            connectState = CLIENT_ST_START_CONN;
            return wifiAdmin.connectWepNetwork(result.SSID, password);
          case OPEN:
            connectState = CLIENT_ST_START_CONN;
            return wifiAdmin.connectOpenNetwork(result.SSID);
          default:
            return false;
        }
      }
    }
    return false;
  }

  private void showApRefuseError() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onClientStatus(R.string.zas_pop_ap_refuse_err_cp);
        }

      }
    });
  }

  /**
   * Moves to CLIENT_ST_START_BINDWIFI (1000) under the object lock. Binding happens only when
   * ASconstant.forceUpdate is set and shouldBindWifiNet is true; otherwise the SSID check runs at
   * once.
   */
  protected void onWifiConnectSuccess() {
    ASlog.info(TAG, "drl onWifiConnectSuccess connectState=" + connectStateName(connectState));
    synchronized (this) {
      this.connectState = CLIENT_ST_START_BINDWIFI;
    }
    if (ASconstant.forceUpdate && shouldBindWifiNet()) {
      bindWifiNetwork();
    } else {
      onSsidReady();
    }
  }

  /**
   * 开wifi，开启结果由onEvtWifiEnabled处理
   */
  protected boolean openWifi() {
    this.connectState = CLIENT_ST_OPENWIFI;
    waitingWifiEnable = true;
    ASlog.trace("hjqconn openWifi setWifiEnabled(true)");
    return wifiAdmin.enableWifi();
  }

  public void preEnableNetwork(String SSID, String passsword) {
    if (wifiAdmin == null) {
      ASlog.debug(TAG, "preEnable Network fail for mWifiAdmin is not init");
    } else {
      wifiAdmin.preEnableWpa2Network(SSID, passsword);
    }
  }

  /**
   * Starts a fresh attempt: startTime marks the beginning of the window that
   * startAutoConnect5GDelay compares against detectTimeoutMs. An active hotspot is stopped first.
   * Returns true whether or not Wi-Fi could be enabled.
   */
  public boolean startAutoConnect(String SSID, String password, String ip, int port) {
    autoConnectRetry = false;
    startTime = System.currentTimeMillis();
    this.remoteSsid = SSID;
    this.remotePassword = password;
    this.remoteIp = ip;
    this.remotePort = port;
    ASlog.warn(TAG, "drl jkp startAutoConnect remoteSsid=" + remoteSsid + ", ip=" + remoteIp);
    if (wifiAdmin.isWifiApEnabled()) {
      ASlog.warn(TAG, "drl jkp stopWifiAp 1");
      WifiMangerUtil.stopTethering(context);
    }

    if (wifiAdmin.isWifiEnabled()) {
      openWifi();
    } else {
      ASlog.warn(TAG, "drl jkp delay 1s to detect WifiEnable after open wifi");
      openWifi();
      handler.postDelayed(wifiEnableCheck, 1000);
    }
    startWifiTimeoutDefault();
    return true;
  }

    /**
     * Retry variant used by the delayed path. Unlike startAutoConnect it keeps startTime, so
     * retries stay inside the first attempt's window. When Wi-Fi is off it only posts the enable
     * check instead of calling openWifi.
     */
    public boolean startAutoConnectWifi(String SSID,String password,String ip, int port){
        autoConnectRetry = true;
        remoteSsid = SSID;
        remotePassword = password;
        remoteIp = ip;
        remotePort = port;
        ASlog.warn(TAG, "drl startAutoConnect ssid="+SSID);
        if(wifiAdmin.isWifiApEnabled()) {
            WifiMangerUtil.stopTethering(context);
        }

        if(wifiAdmin.isWifiEnabled()) {
            openWifi();
        } else {
            if (handler != null) {
                handler.postDelayed(wifiEnableCheck, 1000);
            }
        }
        startWifiTimeoutDefault();
        return true;
    }

  /**
   * Called when a different network was joined. It gives up through onReady once detectTimeoutMs
   * has passed since startTime; otherwise it retries after 5 s. Example: if startAutoConnect ran
   * at t=0 s, a wrong network reported at t=3 s schedules a retry at t=8 s, provided 3 s is below
   * detectTimeoutMs.
   */
  public void startAutoConnect5GDelay(final String SSID, final String password, final String ip,
      final int port) {
    ASlog.debug(TAG, "startAutoConnect5GDelay ssid=" + SSID + ", ip="
        + ip + ", port=" + port);
    remoteSsid = SSID;
    if(handler==null){
      return;
    }
    if (System.currentTimeMillis() - startTime >= detectTimeoutMs) {
      onReady();
      return;
    }
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        startAutoConnectWifi(SSID, password, ip, port);
        preEnableNetwork(SSID, password);
      }
    }, 5 * 1000);
  }

  /**
   * Restarts the connection timer so it measures from command-server start, marks the wizard as
   * loading, starts the server after 200 ms and posts the greeting. handShakeStopped must be
   * cleared before the post, or the first run would exit at once.
   */
  protected void startCmdServer() {
    timerHandler.removeConnectionTimeover();
    timerHandler.startConnectionTimeover();
    connectState = CLIENT_ST_START_CMD_SERVER;
    getServiceAgent().setLoading(true);
    startCmdServer(200L);
    handShakeStopped = false;
    timerHandler.post(handShakeRunnable);
  }

  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onEvtCpWifi(EvtCpWifi e) {
    ASlog.debug(TAG, "drl onEvtCpWifi");
    // State 3 is the only value handled here; it shows the AP-refused message.
    if (e.getState() == 3) {
      showApRefuseError();
    }
  }

  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onEvtSpeakTimeOut(EvtSpeakTimeOut e) {
    connectState = CLIENT_ST_SPEAK_TIMEOUT;
    notifyConnectState(CLIENT_ST_SPEAK_TIMEOUT);
    stopUdpMonitor();
    clearBroadcast();
    cancelConnect();
    ASlog.debug(TAG, "hjq onEvtSpeakTimeOut onWifiTimeout ");
    onReady();
  }

  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onEvtUserConnMsg(EvtUserConnMsg e) {
    ASlog.debug(TAG, "drl onEvtUserConnMsg");
    e.dispatch(new ASuserConnectionObserver() {
      @Override
      public void onConnectionState(ASlinkNodeInfo peerInfo, int state) {
        resetEngine();
        ASlog.info(TAG, "onUserOffline ");
        connectState = CLIENT_ST_OFF_LINE;
        notifyConnectState(CLIENT_ST_OFF_LINE);
      }

      @Override
      public void onUserConnected(final ASlinkNodeInfo peerInfo) {//连接cmdServer成功进入该回调
        // The Wi-Fi id saved for restore is the network joined at this moment, or 0 without
        // connection info.
        RestoreSaveWifiOp.getInstance().setShareWifiId(getCurrentNetworkId());
        getServiceAgent().setLoading(false);//停止wizard正在加载的数据
        getEngine().setLinkNodeInfo(peerInfo);
        stopUdpMonitor();
        clearBroadcast();
        connectState = CLIENT_ST_ON_LINE;
        notifyConnectState(CLIENT_ST_ON_LINE);
        notifyUserConnected(peerInfo);
        stopHandShake();//握手停止

      }
    });
  }

  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onEvtWifiConnect(final EvtWifiConnect e) {
    ASlog.debug(TAG, toString() + ": onEvtWifiConnect connectState=" + connectStateName(connectState)
        + ", remoteSsid=" + remoteSsid + ", e.getMsg()=" + WifiState.describe(e.getNetId()) + ", e.getContent()=" + e.getSsid());
    // After onReady sets CLIENT_ST_CONN_TIMEOUT, every Wi-Fi event is ignored until openWifi sets
    // a new state.
    if (connectState == CLIENT_ST_CONN_TIMEOUT) {
      return;
    } else if (WifiState.MSG_WIFI_CONNECTED == e.getNetId()) { // 连接成功
      // Event SSIDs are compared in quoted form, so remoteSsid is wrapped in double quotes; for
      // example remoteSsid AB matches "AB".
      if (("\"" + remoteSsid + "\"").equals(e.getSsid())) {
        ASlog.debug(TAG, "drl onEvtWifiConnect MSG_WIFI_CONNECTED");
        // Duplicate connected events are dropped. Because 1000 ranks highest, this also covers an
        // attempt that is already binding.
        if (connectState >= CLIENT_ST_WIFI_CONNECTD) {
          return;
        }
        connectState = CLIENT_ST_WIFI_CONNECTD;
        handler.removeCallbacks(connectTimeoutTask);
        stopWifiTimeoutDetect();
        onWifiConnectSuccess();
      } else { // 连错了wifi
        ASlog.debug(TAG, "drl onEvtWifiConnect connect error");
        // Wrong network: with a known peer IP a delayed retry is scheduled. Then, unless the state
        // is CLIENT_ST_START_CONN, the handler ends, and a client that is already online reports
        // the AP error to the listener. In CLIENT_ST_START_CONN nothing further happens in this
        // method.
        if (remoteIp != null) {
          startAutoConnect5GDelay(remoteSsid, remotePassword, remoteIp,
              remotePort);
        }
        if (connectState != CLIENT_ST_START_CONN) {
          if (connectState == CLIENT_ST_ON_LINE) {
            e.setNetId(WifiState.MSG_WIFI_ERROR_AP_CONNECTED);
            notifyWifiConnect(e);
          }
          return;
        }
      }
    } else if (WifiState.MSG_WIFI_CONNECT_FAILED == e.getNetId()) { // 连接失败
      ASlog.debug(TAG, "drl onEvtWifiConnect MSG_WIFI_CONNECT_FAILED ssid = " + e.getSsid());
      // While joining, a failure triggers a fresh scan at most once per retryIntervalMs, measured
      // from lastActionTime. Dropping to CLIENT_ST_SEARCH (below SEARCH_END) lets
      // onEvtWifiScanResults act again.
      if (connectState == CLIENT_ST_START_CONN) {
        long curTime = System.currentTimeMillis();
        if (curTime - lastActionTime >= retryIntervalMs) {
          connectState = CLIENT_ST_SEARCH;
          lastActionTime = curTime;
          ASlog.verbose(TAG, "drl onEvtWifiConnect startScan");
          ASlog.trace("hjqconn startScan for onEvtWifiConnect connectState == MSG_WIFI_CONNECT_FAILED");
          wifiAdmin.startScan();
          return;
        }
      }
      // Other failures before the target Wi-Fi was joined are ignored.
      if (connectState < CLIENT_ST_WIFI_CONNECTD) {
        return;
      }
      String ssid = getCurrentSsid();
      ASlog.info(TAG,
          "drl onEvtWifiConnect MSG_WIFI_CONNECT_FAILED curWifi = " + ssid + ",needCmdService="+needCmdService);
      // The quoted and the bare form both count as still being on the target network, so the
      // failure is ignored.
      if (("\"" + remoteSsid + "\"").equals(ssid) || remoteSsid.equals(ssid)) {
        return;
      }
      if (!needCmdService) {
        notifyWifiConnect(e);
      } else {
        onWifiDisconnected();
      }
    } else if (WifiState.MSG_WIFI_CONNECT_LOG == e.getNetId()) {
      if (connectState < CLIENT_ST_WIFI_CONNECTD) {
        return;
      }
      ASlog.debug(TAG, "drl onEvtWifiConnect log = " + e.getSsid());
    }
  }

  /**
   * Only logs; this is the disconnect path when the command service is in use.
   */
  public void onWifiDisconnected() {
    ASlog.debug(TAG, "onWifiDisconnected");
  }

  /**
   * 把进程绑定到可用的wifi网络
   */
  @TargetApi(23)
  public void bindWifiNetwork() {
    synchronized (this) {
      isBindWifiNet = false;
    }
    ASlog.debug(TAG, "drll bindWifiNet");
    // Requests a Wi-Fi network with internet capability. The first onAvailable binds the process
    // to it, so the process's sockets use Wi-Fi instead of the default network. It then runs
    // onSsidReady, even if binding failed, and unregisters the callback.
    NetworkRequest.Builder builder = new NetworkRequest.Builder();
    builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
    NetworkRequest request = builder.build();

    synchronized (this) {
      networkCallback = new ConnectivityManager.NetworkCallback() {
        @TargetApi(23)
        @Override
        public void onAvailable(Network network) {
          super.onAvailable(network);
          ASlog.debug(TAG, "drll onAvailable isBindnetWifi = " + isBindWifiNet);
          // Stops a later onAvailable from binding and running onSsidReady again.
          if (isBindWifiNet) {
            return;
          }
          ASlog.debug(TAG, "drll onAvailable 已根据功能和传输类型找到合适的网络");
          // 设置不通过系统默认的网络连接
          if (connectivityManager.bindProcessToNetwork(network)) {
            ASlog.debug(TAG, "drll onAvailable bindProcessToNetwork");
            isBindWifiNet = true;
          }
          onSsidReady();
          connectivityManager.unregisterNetworkCallback(this);
        }
      };
    }
    connectivityManager.requestNetwork(request, networkCallback);
  }

  /**
   * Reports whether mobile data is enabled, not whether any network is connected.
   */
  private boolean isNetworkAvailable(Context context) {
    return ASnetwork.isMobileDataEnabled(context);
  }

  @Override
  public void release() {
    // Undoes the event registration, network request and process binding before nulling the
    // handler. Unregistering a callback that onAvailable already removed throws
    // IllegalArgumentException, which is ignored. With handler null afterwards,
    // startAutoConnect5GDelay returns early.
    super.release();
    releaseWifiAdmin();
    ASlog.debug(TAG, "drl AsClient---onDestroy");
    if (timerHandler != null) {
      timerHandler.release();
    }

    try {
      EventBus.getDefault().unregister(this);
    } catch (Exception e) {
    }
    if (networkCallback != null) {
      try {
        connectivityManager.unregisterNetworkCallback(networkCallback);
      } catch (IllegalArgumentException e) {
      }
      networkCallback = null;
    }
    if (isBindWifiNet) {
      connectivityManager.bindProcessToNetwork(null);
      isBindWifiNet = false;
    }
    if (timerHandler != null) {
      timerHandler.removeCallbacks(handShakeRunnable);
      handShakeRunnable = null;
    }
    if (handler != null) {
      handler.removeCallbacks(wifiEnableCheck);
      handler = null;
    }
    releaseWifiState();
  }

  @Override
  protected void onReady() {
    // Marks the attempt as timed out, which makes onEvtWifiConnect ignore further events, and asks
    // the listener for the time-out dialog.
    super.onReady();
    connectState = CLIENT_ST_CONN_TIMEOUT;
    showDialog(ConnDialogEnum.CONN_DIALOG_TIME_OUT);
  }

  @Override
  public void stopAll() {
    // Unlike release, keeps event registration and network binding. Clearing the listener makes
    // already posted notifications find null and do nothing.
    super.stopAll();
    releaseWifiState();
    setListener(null);
  }

  public void setListener(OnConnClientLisener listener) {
    this.listener = listener;
  }

  public void releaseWifiState() {
    if (wifiAdmin != null && wifiOpened) {
      wifiOpened = false;
      //取消wifi wifiSSID监听
      wifiAdmin.unregisterNetworkReceiver();
    }
  }

  public static String connectStateName(int state) {
    // Log label for a state; unknown values print as their number, for example 7 prints as 7.
    switch (state) {
      case CLIENT_ST_IDLE:
        return "CLIENT_ST_IDLE";
      case CLIENT_ST_OPENWIFI:
        return "CLIENT_ST_OPENWIFI";
      case CLIENT_ST_SEARCH:
        return "CLIENT_ST_SEARCH";
      case CLIENT_ST_SEARCH_END:
        return "CLIENT_ST_SEARCH_END";
      case CLIENT_ST_START_CONN:
        return "CLIENT_ST_START_CONN";
      case CLIENT_ST_WIFI_CONNECTD:
        return "CLIENT_ST_WIFI_CONNECTD";
      case CLIENT_ST_CONN_SUCC:
        return "CLIENT_ST_CONN_SUCC";
      case CLIENT_ST_CONN_SWITCH_5G:
        return "CLIENT_ST_CONN_SWITCH_5G";
      case CLIENT_ST_ON_LINE:
        return "CLIENT_ST_ON_LINE";
      case CLIENT_ST_OFF_LINE:
        return "CLIENT_ST_OFF_LINE";
      case CLIENT_ST_CONN_TIMEOUT:
        return "CLIENT_ST_CONN_TIMEOUT";
      case CLIENT_ST_SPEAK_TIMEOUT:
        return "CLIENT_ST_SPEAK_TIMEOUT";
      case CLIENT_ST_START_BINDWIFI:
        return "CLIENT_ST_START_BINDWIFI";
      case CLIENT_ST_START_CMD_SERVER:
        return "CLIENT_ST_START_CMD_SERVER";
      default:
        return String.valueOf(state);
    }
  }

  @Override
  public String toString() {
    // Strips this package's prefix from the base string to shorten log lines.
    return super.toString().replace("com.braranor.weshare.cpnew.conn.control.", "");
  }


  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onEvtWifiEnabled(EvtWifiEnabled e) {
    ASlog.debug(TAG, "drl onEvtWifiEnabled connectState=" + connectStateName(connectState));
    // Only an enable event during CLIENT_ST_OPENWIFI counts. It advances the state to
    // CLIENT_ST_SEARCH, cancels the pending enable check and starts the clock for the scan
    // throttle.
    if (connectState != CLIENT_ST_OPENWIFI) {
      return;
    }
    if (waitingWifiEnable && e.getEnabled()) {
      connectState = CLIENT_ST_SEARCH;
      handler.removeCallbacks(wifiEnableCheck);
      lastActionTime = System.currentTimeMillis();
      waitingWifiEnable = false;
    }
  }

  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onEvtWifiScanResults(EvtWifiScanResults e) {
    ASlog.debug(TAG, "drl onEvtWifiScanResults connectState=" + connectStateName(connectState));
    boolean findAvailable = false;

    // Scan results drive joining only when no password is known; with a password set, this handler
    // does nothing.
    if (!TextUtils.isEmpty(remotePassword)) {// 不需要用户输入密码了,已知密码

      return;
    }
      // One scan round is used per search: once CLIENT_ST_SEARCH_END is reached, later results are
      // skipped until a failure or a restart lowers the state.
      if (connectState >= CLIENT_ST_SEARCH_END || TextUtils.isEmpty(remoteSsid)) {
          return;
      }
    if (scanThrottle) {
      if (System.currentTimeMillis() - lastActionTime < SEARCH_SHAKE_PERIOD) {
        return;
      }
    }

    List<ScanResult> scanResults = e.getResults();
      // SEARCH_END is set before matching, so a round with no match also stops later results from
      // being handled.
      connectState = CLIENT_ST_SEARCH_END;
    lastActionTime = System.currentTimeMillis();
    findAvailable = connectScanResult(scanResults, remoteSsid, remotePassword);
    // On success connectScanResult has set CLIENT_ST_START_CONN, and that is the state notified.
    if (!findAvailable) {
      return;
    } else {
      notifyConnectState(connectState);
    }
  }
}
