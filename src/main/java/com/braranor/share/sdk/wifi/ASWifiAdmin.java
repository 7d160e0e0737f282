/*
 * Tracks station Wi-Fi by registering a receiver on the application context in the constructor for
 * Wi-Fi state and network state broadcasts, and turns them into EvtWifiConnMsg events on the
 * default EventBus. The connection info captured at construction is cached and refreshed only on a
 * CONNECTED network state, and getConnectedNetworkId and getSsid read that cache. getConnectedSsid
 * instead queries WifiManager on each call and strips surrounding quotes. Enabling, disabling and
 * joining networks go straight to WifiManager.
 */
package com.braranor.share.sdk.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.wifi.evt.EvtWifiConnMsg;
import com.braranor.util.ApplicationHelper;

import org.greenrobot.eventbus.EventBus;

public class ASWifiAdmin {

    private WifiManager wifiManager;
    /**
     * Snapshot read by getConnectedNetworkId and getSsid until a CONNECTED network state replaces
     * it.
     */
    private WifiInfo connectionInfo;

    private IntentFilter intentFilter = new IntentFilter();
    private Context context = null;

    public ASWifiAdmin(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.connectionInfo = wifiManager.getConnectionInfo();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered on the application context, so the registration is tied to the application
        // rather than to the context passed in.
        context.getApplicationContext().registerReceiver(stateReceiver, intentFilter);
    }

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            ASlog.infoTagged("ASWifiAdmin", " -----------onReceive:" + action);

            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                // do Nothing...
            } else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                ASlog.infoTagged("ASWifiAdmin", " intent is android.net.wifi.supplicant.STATE_CHANGE");
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo netInf = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                // Only Wi-Fi network info reaches handleDetailedState; other network types are
                // ignored.
                if (ConnectivityManager.TYPE_WIFI == netInf.getType()) {
                    handleDetailedState(netInf.getDetailedState());
                }
            } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

            } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A missing extra falls back to WIFI_STATE_UNKNOWN, which handleWifiState posts as
                // its raw value.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                handleWifiState(state);
            }
        }
    };


    /**
     * Static, so it works without an instance by using ApplicationHelper's context.
     */
    public static boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) ApplicationHelper.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * Only DISCONNECTED and CONNECTED post a message; other states such as CONNECTING return
     * without one.
     */
    private void handleDetailedState(NetworkInfo.DetailedState state) {
        switch (state) {
            case DISCONNECTED:
                ASlog.errorTagged("wifitrace", "MSG_WIFI_DISCONNECTED");
                postConnMsg(WifiState.MSG_WIFI_DISCONNECTED);
                break;
            case CONNECTED:
                // The cache is refreshed before posting, so a subscriber that calls getSsid or
                // getConnectedNetworkId on the event reads the new network.
                connectionInfo = wifiManager.getConnectionInfo();
                postConnMsg(WifiState.MSG_WIFI_CONNECTED);
                String ssid = getConnectedSsid();
                ASlog.errorTagged("wifitrace", "CONNECTED  = " + ssid);
                break;
            default:
                return;

        }
    }

    private void handleWifiState(int state) {
        ASlog.infoTagged("ASWifiAdmin", "[updateWifiDevStatus] wifiState = " + state);

        // Enabled and disabled map to MSG_WIFI_ENABLED and MSG_WIFI_DISABLED. Other states are
        // posted as the raw WifiManager value (0–4), in the same field.
        switch (state) {
            case WifiManager.WIFI_STATE_ENABLED:

                postConnMsg(WifiState.MSG_WIFI_ENABLED);

                break;
            case WifiManager.WIFI_STATE_DISABLED:
                postConnMsg(WifiState.MSG_WIFI_DISABLED);
                break;
            default:
                postConnMsg(state);
                break;
        }
    }

    /**
     * Reads fresh connection info and strips one pair of surrounding quotes, so "Home" becomes
     * Home, while a name without both quotes is returned unchanged; null when the info or its SSID
     * is null.
     */
    public String getConnectedSsid() {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            ASlog.infoTagged("ASWifiAdmin", "[getConnectedWifiSSID] WifiInfo is null");
            return null;
        }

        String ssid = info.getSSID();
        if (ssid == null) {
            ASlog.infoTagged("ASWifiAdmin", "[getConnectedWifiSSID] ssid is null");
            return null;
        }

        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
            ASlog.infoTagged("ASWifiAdmin", "[getConnectedWifiSSID] after remove prefix and postfix, SSID = " + ssid);
        }
        return ssid;
    }

    /**
     * Returns 1 when enableNetwork accepts the network, 0 when it refuses, and -1 when a
     * SecurityException is thrown; passing true disables the other networks.
     */
    public int joinNetwork(int networkId) {
        int result = -1;
        try {
            result = wifiManager.enableNetwork(networkId, true) ? 1 : 0;
        } catch (SecurityException ex) {
            ASlog.errorWithThrowable("ASWifiAdmin", "joinNetwork() error", ex);
       }
        return result;
    }

    private void postConnMsg(int msg) {
        EventBus.getDefault().post(new EvtWifiConnMsg(msg));
    }

    public boolean setWifiState(boolean state) {
        return wifiManager.setWifiEnabled(state);
    }

    /**
     * Returns 0 when no connection info was cached, otherwise the cached network id.
     */
    public int getConnectedNetworkId() {
        return connectionInfo == null ? 0 : connectionInfo.getNetworkId();
    }

    /**
     * Returns the literal string NULL when nothing is cached; the cached SSID keeps any
     * surrounding quotes, unlike getConnectedSsid.
     */
    public String getSsid() {
        return connectionInfo == null ? "NULL" : connectionInfo.getSSID();
    }
}
