/*
 * Turns the platform's Wi-Fi broadcasts into EventBus events and starts connections to open, WEP
 * and WPA2 networks. The constructor registers the inner receiver on the application context. From
 * then on, each broadcast goes through onReceive, which reads live state from WifiManager and
 * posts EvtWifiConnect, EvtWifiEnabled or EvtWifiScanResults. The connect methods record the
 * chosen network id in networkId, so removeCurrentNetwork can later delete that configuration.
 * unregisterNetworkReceiver must be called to stop the broadcasts. The receiver shares
 * lastScanTime with its outer instance to throttle scan events.
 */
package com.braranor.share.sdk.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.service.RestoreSaveWifiOp;
import com.braranor.share.sdk.wifi.evt.EvtWifiConnect;
import com.braranor.share.sdk.wifi.evt.EvtWifiEnabled;
import com.braranor.share.sdk.wifi.evt.EvtWifiScanResults;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WifiAdmin extends BaseWifiAdmin {
    /**
     * Time in ms of the last posted scan result event. It starts at 0, so the first scan broadcast
     * always passes the 3000 ms throttle.
     */
    private long lastScanTime;
    private BroadcastReceiver receiver;
    /**
     * Id of the network most recently set up by a connect method, or -1 when there is none.
     * removeCurrentNetwork deletes the configuration with this id.
     */
    private int networkId;
    private boolean wasEnabled;

    /**
     * Static, so every instance shares one context and each new WifiAdmin overwrites it.
     * unregisterNetworkReceiver unregisters through whichever context was stored last.
     */
    private static Context appContext;

    /**
     * Listens for the platform's Wi-Fi broadcasts until unregisterNetworkReceiver.
     */
    public WifiAdmin(Context context) {
        appContext = context.getApplicationContext();
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        networkId = -1;
        // The receiver gets a back-reference so onReceive can reach this instance's private
        // helpers and its scan throttle timestamp.
        NetworkBroadcastReceiver networkReceiver = new NetworkBroadcastReceiver();
        networkReceiver.admin = this;
        receiver = networkReceiver;
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // RECEIVER_NOT_EXPORTED stops other apps from sending to this receiver, while the listed
        // Wi-Fi system broadcasts are still delivered.
        appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Looks up isOsuAp on the WifiInfo's runtime class by name and invokes it. A null info, a
     * missing method or any thrown exception yields false, and the exception is logged.
     */
    private boolean checkOsuAp(WifiInfo connectedWifiInfo) {
        boolean isOsuRect = false;
        if (connectedWifiInfo != null) {
            try {
                isOsuRect = (boolean) connectedWifiInfo.getClass().getMethod("isOsuAp").invoke(connectedWifiInfo);
                ASlog.errorTagged("WifiAdmin", "drl isOsuAp is " + isOsuRect);
            } catch (Exception e) {
                ASlog.errorTagged("WifiAdmin", "isOsuAp e=" + e.toString());
            }
        }
        return isOsuRect;
    }

    /**
     * Same reflective lookup as checkOsuAp, here for isPasspointAp; any failure gives false.
     */
    private boolean checkPasspointAp(WifiInfo connectedWifiInfo) {
        boolean isPasspointRect = false;
        if (connectedWifiInfo != null) {
            try {
                isPasspointRect = (boolean) connectedWifiInfo.getClass().getMethod("isPasspointAp").invoke(connectedWifiInfo);
                ASlog.errorTagged("WifiAdmin", "drl isPasspointAp is " + isPasspointRect);
            } catch (Exception e) {
                ASlog.errorTagged("WifiAdmin", "isPasspointAp e=" + e.toString());
            }
        }
        return isPasspointRect;
    }

    /**
     * Returns the platform's SSID unless it is null or the "<unknown ssid>" placeholder, compared
     * ignoring case. Otherwise it returns the SSID of the configured network whose id matches
     * wifiInfo's network id, or null when none matches. For example, an info reporting "<unknown
     * ssid>" with network id 3 returns the SSID stored in configuration 3.
     */
    private String getConnectedSsid(WifiInfo wifiInfo) {
        String connectedSsid = wifiInfo.getSSID();
        if (connectedSsid != null && !"<unknown ssid>".equalsIgnoreCase(connectedSsid)) {
            return connectedSsid;
        }

        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        int configSize = configuredNetworks.size();
        for (int i = 0; i < configSize; i++) {
            if (configuredNetworks.get(i).networkId == wifiInfo.getNetworkId()) {
                return configuredNetworks.get(i).SSID;
            }
        }
        return null;
    }

    /**
     * Handles the Wi-Fi actions registered in the constructor and reaches shared state through
     * admin, the WifiAdmin that created it.
     */
    public class NetworkBroadcastReceiver extends BroadcastReceiver {
        /**
         * Removes the outer class prefix from Object.toString, so
         * "com.braranor.share.sdk.wifi.WifiAdmin$NetworkBroadcastReceiver@1a2b" is logged as
         * "NetworkBroadcastReceiver@1a2b ".
         */
        private String tagPrefix = super.toString().replace("com.braranor.share.sdk.wifi.WifiAdmin$", "") + " ";
        WifiAdmin admin;

        @Override
        public void onReceive(Context context, Intent intent) {
            // State is read from the live WifiManager rather than only from intent extras, so
            // SSIDs and the scan list reflect the moment of handling.
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            switch (intent.getAction()) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: NETWORK_STATE_CHANGED_ACTION  networkInfo:" + networkInfo );
                    // Only Wi-Fi networks that are fully connected are reported; other network
                    // types and intermediate states are just logged.
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (networkInfo.isConnected()) {
                            String SSID = null;
                            WifiInfo info = manager.getConnectionInfo();
                            if (info != null) {
                                // Passpoint and OSU connections are named by their provider's
                                // friendly name instead of an SSID.
                                if (admin.checkPasspointAp(info) || admin.checkOsuAp(info)) {
                                    SSID = info.getPasspointProviderFriendlyName();
                                    ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: Connected : isPasspointAp = true" + "SSID =: " + SSID);
                                } else {
                                    SSID = admin.getConnectedSsid(info);
                                    ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: Connected : isValidSsid = true" + "SSID =: " + SSID);

                                }
                            }
                            ASlog.infoTagged("WifiAdmin", tagPrefix + " onReceive: Connected : SSID =" + SSID);

                            // The event is skipped when no name was found or the placeholder
                            // survived. Listeners therefore never get MSG_WIFI_CONNECTED with a
                            // null or placeholder SSID.
                            if (SSID != null && !TextUtils.equals(SSID,"<unknown ssid>")) {
                                ASlog.debugMsg("hjqconn  onReceive Connected");
                                EventBus.getDefault().post(new EvtWifiConnect(WifiState.MSG_WIFI_CONNECTED, SSID));
                            }
                        }
                    }
                    break;
                case WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION:
                    boolean isConnected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
                    ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: SUPPLICANT_CONNECTION_CHANGE_ACTION " + " isConnected = " + isConnected);
                    break;
                case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                    ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: SUPPLICANT_STATE_CHANGED_ACTION ");

                    SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    // Only DISCONNECTED and INACTIVE lead to an event; every other supplicant
                    // state is logged and ignored.
                    switch (supplicantState) {
                        case AUTHENTICATING:
                            ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: AUTHENTICATING: ");
                            break;
                        case ASSOCIATING:
                            ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: ASSOCIATING: ");
                            break;
                        case ASSOCIATED:
                            ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: ASSOCIATED: ");
                            break;
                        case INTERFACE_DISABLED:
                            ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: INTERFACE_DISABLED ");
                            break;
                        case SCANNING:
                            ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: SCANNING ");
                            break;
                        case FOUR_WAY_HANDSHAKE:
                            ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: FOUR_WAY_HANDSHAKE");
                            break;
                        case GROUP_HANDSHAKE:
                            ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: GROUP_HANDSHAKE");
                            break;
                        case COMPLETED:
                            ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: WIFI_CONNECT_SUCCESS ");
                            break;
                        case DORMANT:
                            ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: DORMANT");
                            break;
                        case UNINITIALIZED:
                            ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: UNINITIALIZED");
                            break;
                        case DISCONNECTED:
                            ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: DISCONNECTED");
                            // fall through: a disconnect is reported as a connect failure too
                        case INACTIVE:
                            // The SSID comes from the current connection info, not from the
                            // intent, and is posted with MSG_WIFI_CONNECT_FAILED.
                            WifiInfo connectFailureInfo = manager.getConnectionInfo();
                            ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: INACTIVE connectFailureInfo = " + connectFailureInfo.getSSID());
                            EventBus.getDefault().post(new EvtWifiConnect(WifiState.MSG_WIFI_CONNECT_FAILED, connectFailureInfo.getSSID()));
                            break;
                        case INVALID:
                            ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: INVALID ");
                            break;
                    }
                    break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    // A missing extra defaults to WIFI_STATE_UNKNOWN and lands in the default
                    // branch.
                    switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                        case WifiManager.WIFI_STATE_DISABLING:
                            ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: disabling WIFI...");
                            break;
                        case WifiManager.WIFI_STATE_DISABLED:
                            ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: WIFI disabled");
                            // Only the settled DISABLED and ENABLED states post EvtWifiEnabled;
                            // the transitional states are only logged.
                            EventBus.getDefault().post(new EvtWifiEnabled(false));
                            if (admin.wasEnabled) {
                            }
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: enabling WIFI...");
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: WIFI enabled");
                            EventBus.getDefault().post(new EvtWifiEnabled(true));
                            break;
                        default:
                            ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: WIFI state unkown!");
                            break;
                    }
                    break;
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    boolean isWifiCellScanComplete = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                    ASlog.infoTagged("WifiAdmin", tagPrefix + "onReceive: wifi scan  " + (isWifiCellScanComplete ? "complete" : "no_complete"));
                    // Scan events are throttled to one per 3000 ms. With lastScanTime 8000, a
                    // broadcast at 10000 is dropped because 2000 is not over 3000. One at 11001
                    // posts and moves lastScanTime to 11001. Results are fetched whether or not
                    // EXTRA_RESULTS_UPDATED was true.
                    if ((System.currentTimeMillis() - admin.lastScanTime) > 3000L) {
                        admin.lastScanTime = System.currentTimeMillis();
                        List<ScanResult> scanResults = manager.getScanResults();
                        EventBus.getDefault().post(new EvtWifiScanResults(scanResults));
                    }
                    break;
            }
        }

        @Override
        public String toString() {
            // Builds the same shortened text as tagPrefix, but computes it on each call.
            return super.toString().replace("com.braranor.share.sdk.wifi.WifiAdmin$", "") + " ";
        }
    }

    /**
     * <br>功能简述:创建OpenNetwork并启用连接
     */
    public boolean connectOpenNetwork(@NonNull String ssid) {
        // networkId is overwritten even when the result is -1, which also stops
        // removeCurrentNetwork from deleting an earlier network. Any other id is enabled, and the
        // enable result becomes the return value.
        networkId = getOrAddOpenNetwork(ssid);
        if (-1 != networkId) {
            return enableNetworkWithReconnect(networkId, ssid);
        }

        return false;
    }

    /**
     * <br>功能简述:创建WEPNetwork并启用连接
     */
    public boolean connectWepNetwork(@NonNull String ssid, @NonNull String password) {
        // Same flow as connectOpenNetwork, with the configuration built from ssid and a WEP
        // password.
        networkId = getOrAddWepNetwork(ssid, password);
        if (-1 != networkId) {
            return enableNetworkWithReconnect(networkId, ssid);
        }

        return false;
    }

    /**
     * <br>功能简述:创建WPA2Network并启用连接,若当前已连接该ssid则直接返回true
     */
    public boolean connectWpa2Network(@NonNull String ssid, @NonNull String password) {
        networkId = setWpa2Network(ssid, password);
        ASlog.debugTagged("WifiAdmin", "drl connectWPA2Network networkId is " + networkId);
        if (-1 != networkId) {

            // When the device is already on this SSID, the method returns true without enabling
            // again, so the existing connection is not dropped and rebuilt.
            WifiInfo info = getConnectionInfo();
            if (info != null && isSameSsid(info, ssid)) {
                ASlog.debugTagged("WifiAdmin", "jkp current connect ssid is " + ssid + ", no need disconnect");
                return true;
            }
            // short delay before enabling the network
            try {
                // Blocks the calling thread for 150 ms before enabling; an interrupt ends the wait
                // early and only prints the trace.
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return enableNetworkWithReconnect(networkId, ssid);
        }

        return false;
    }

    /**
     * Configures the WPA2 network and asks the platform to connect without updating networkId or
     * checking the current connection. The id is handed to RestoreSaveWifiOp before the enable
     * call, so it is recorded even if enabling fails.
     */
    public void preEnableWpa2Network(@NonNull String ssid, @NonNull String password){
        if(null == wifiManager){
            ASlog.debugTagged("WifiAdmin", "jkp preEnable wpa2 network false for wifi manager is null");
            return;
        }
        int preNetworkId = setWpa2Network(ssid, password);
        ASlog.debugTagged("WifiAdmin", "preEnable wpa2 network preNetworkId=" + preNetworkId);
        if (-1 == preNetworkId) {
            ASlog.debugTagged("WifiAdmin", "jkp preEnable wpa2 network false for network id is -1");
            return;
        }
        RestoreSaveWifiOp.getInstance().setShareWifiId(preNetworkId);
        // Passing true also disables the other configured networks, so the platform attempts this
        // one.
        boolean enableResult = wifiManager.enableNetwork(preNetworkId, true);
        if (!enableResult) {
            ASlog.debugTagged("WifiAdmin", "jkp preEnable wpa2 network fail for wifi manager enable fail");
        } else {
            ASlog.infoTagged("WifiAdmin", "jkp preEnable wpa2 network success");
        }
    }
    

    /**
     * Deletes only the configuration recorded by the last connect call; with -1, nothing happens.
     */
    public void removeCurrentNetwork() {
        ASlog.debugTagged("WifiAdmin", "removeCurrNetwork networkId=" + networkId);
        if (-1 != networkId) {
            deleteConfig(networkId);
        }
    }
    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * a repeated call is logged instead of crashing. synchronized serialises concurrent callers.
     */
    public synchronized void unregisterNetworkReceiver() {
        ASlog.infoTagged("WifiAdmin", "hjq###--------unRegister()--------" + receiver);
        try {
            appContext.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            ASlog.errorTagged("WifiAdmin", "[unRegister] IllegalArgumentException : " + e.toString());
            e.printStackTrace();
        }
    }

}
