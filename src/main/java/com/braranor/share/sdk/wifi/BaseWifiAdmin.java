/*
 * Wraps the platform WifiManager and ConnectivityManager to turn Wi-Fi on and off, create or
 * update saved open, WEP and WPA2 network entries, and move the device onto one of them. The
 * getOrAdd and setWpa2Network methods look up an entry by SSID through findConfigurationBySsid,
 * then update that entry or add a new one, and return a network id or -1.
 * enableNetworkWithReconnect then takes that id, drops any other connected network, and enables,
 * saves and reconnects. Both managers are shared fields. When wifiManager is null, most methods
 * return -1, false or null, or do nothing.
 */
package com.braranor.share.sdk.wifi;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.talletia.zbackup.BindPlatService;

import java.lang.reflect.Method;
import java.util.List;

public class BaseWifiAdmin {
    /**
     * Tag passed to every ASlog call in this class.
     */
    String logTag;
    protected WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    /**
     * Adds the entry through addNetwork and returns its id. It returns -1 both when the manager is
     * missing and when the platform rejects the entry, and it does not call saveConfiguration.
     */
    private int addConfiguration(WifiConfiguration config) {
        if (null == wifiManager) {
            return -1;
        }

        int networkId = wifiManager.addNetwork(config);
        if (-1 != networkId) {
            ASlog.debugTagged(logTag, "jkp add addNetwork omit saveConfiguration after sdk28");
            return networkId;
        }
        return -1;
    }

    /**
     * Builds a WPA2 pre-shared-key entry. The SSID and the key are wrapped in double quotes, the
     * form WifiConfiguration expects for ASCII values. status is set twice and ends at 2.
     */
    private WifiConfiguration createWpa2Configuration(String SSID, String Password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoteSsid(SSID);
        config.preSharedKey = ("\"" + Password + "\"");
        config.allowedKeyManagement.set(1);
        config.status = WifiConfiguration.Status.ENABLED;
        config.allowedGroupCiphers.set(2);
        config.allowedGroupCiphers.set(3);
        config.allowedPairwiseCiphers.set(1);
        config.allowedPairwiseCiphers.set(2);
        config.allowedProtocols.set(1);
        config.allowedProtocols.set(0);
        config.status = 2;
        config.allowedGroupCiphers.set(3);
        config.allowedPairwiseCiphers.set(2);
        config.allowedProtocols.set(1);
        return config;
    }

    /**
     * Returns null when the manager is missing, and findConfigurationBySsid treats null as no
     * matches.
     */
    private List<WifiConfiguration> getConfiguredNetworks() {
        if (this.wifiManager != null) {
            return this.wifiManager.getConfiguredNetworks();
        }
        return null;
    }

    /**
     * Pushes changes to an entry that already has a network id; -1 means either no manager or a
     * refusal by the platform.
     */
    private int updateConfiguration(WifiConfiguration target) {
        if (null == wifiManager) {
            return -1;
        }
        int networkId = wifiManager.updateNetwork(target);
        if (-1 != networkId) {
            return networkId;
        }
        return -1;
    }

    /**
     * Returns "" for null or empty input and otherwise wraps the value in double quotes, so home
     * becomes "home".
     */
    public String quoteSsid(String SSID) {
        if (TextUtils.isEmpty(SSID)) {
            return "";
        }
        return "\"" + SSID + "\"";
    }

    /**
     * Does nothing when Wi-Fi is already off. From API level 30 the toggle goes through
     * BindPlatService instead of WifiManager.setWifiEnabled.
     */
    public void disableWifi() {
        if (this.isWifiEnabled()) {
            if (Build.VERSION.SDK_INT >= 30) {
                BindPlatService.getInstance().setWifiEnabled(false);
            } else {
                WifiManager wm = this.wifiManager;
                if (wm != null) {
                    wm.setWifiEnabled(false);
                }
            }
        }
    }

    public boolean deleteConfig(int netId) {
        try {
            WifiManager wm = this.wifiManager;
            if (wm != null) {
                // Both steps run even if disabling fails, and the result is true only when both
                // succeed. A SecurityException is logged and turned into false.
                boolean disableNetwork = wm.disableNetwork(netId);
                boolean removeResult = removeNetwork(netId);
                return disableNetwork && removeResult;
            }
        } catch (SecurityException e) {
            ASlog.errorWithThrowable(logTag, "deleteConfig() error", e);
        }
        return false;
    }

    // 主动断开当前已连接的Wi-Fi
    public boolean disconnectCurrentNetwork() {
        WifiInfo currentWifiInfo = getConnectionInfo();
        if (currentWifiInfo != null) {
            int currentConnectNetworkId = currentWifiInfo.getNetworkId();
            // -1 means no network is connected. That case and a null WifiInfo both count as
            // success, and nothing is disconnected.
            if (currentConnectNetworkId != -1) {
                ASlog.debugTagged(logTag, "jkp debug will disconnect current Wifi ssid=" + currentWifiInfo.getSSID());
                return disconnectNetwork(currentConnectNetworkId);
            }
        }
        return true;
    }

    // 断开指定id的Wi-Fi
    public boolean disconnectNetwork(int networkId) {
        // On MIUI this returns false without touching the network, so callers see a failed
        // disconnect.
        if (null == wifiManager ||
                ASlocalInfo.isMiui()) {
            return false;
        }

        // disableNetwork and disconnect are both called every time, because each result is stored
        // before the && combines them.
        boolean disableResult = wifiManager.disableNetwork(networkId);
        boolean disconnectResult = wifiManager.disconnect();
        return disableResult && disconnectResult;
    }

    /**
     * 请求连接Wi-Fi时, 如果当前连接某个Wi-Fi, 则先断开, 再等待一段时间, 才开始连接
     *
     * @param targetNetworkId 待连接的Wi-Fi ID
     * @param targetWifiSsid 待连接的Wi-Fi的SSID
     */
    boolean enableNetworkWithReconnect(int targetNetworkId, @NonNull String targetWifiSsid) {
        if (null == wifiManager) {
            return false;
        }

        // Stays false unless a disconnect in the loop succeeds. The result returned depends only on
        // enable, save and reconnect.
        boolean disconnectResultForReconnect = false;
        final int maxRetryTimes = 4;
        final long intervalTimeForRetry = 200;

        // Runs up to four checks, with a 200 ms pause after each pass that doesn't end the loop,
        // so at most 800 ms pass before enabling. When no network is connected, or a disconnect
        // reports false (always so on MIUI), the loop runs all four passes unless the target
        // becomes connected.
        for (int i = 0; i < maxRetryTimes; i++) {
            WifiInfo currentWifiInfo = getConnectionInfo();
            if (currentWifiInfo != null && currentWifiInfo.getNetworkId() != -1) {
                // 已经连接Wi-Fi
                boolean isMatchConnectedWifi = isSameSsid(currentWifiInfo, targetWifiSsid);
                // If the device is already on the target SSID, this returns true at once and skips
                // enable, save and reconnect.
                if (isMatchConnectedWifi) {
                    ASlog.debugTagged(logTag, "jkp omit disconnect match Wifi ssid=" + currentWifiInfo.getSSID() + ", network id=" + targetNetworkId);
                    return true;
                } else {
                    // 当前连接Wi-Fi与待连接Wi-Fi不相同, 断开当前Wi-Fi后, 再次尝试连接待连接Wi-Fi
                    disconnectResultForReconnect = disconnectNetwork(currentWifiInfo.getNetworkId());
                    ASlog.debugTagged(logTag, "jkp disconnect current(ssid=" + currentWifiInfo.getSSID() + ", nw_id=" + currentWifiInfo.getNetworkId() + " for mismatch enable target" +
                            "(ssid=" + targetWifiSsid + ", nw_id=" + targetNetworkId + ") result=" + disconnectResultForReconnect);
                }
            }
            // A successful disconnect ends the wait early, without a pause.
            if (disconnectResultForReconnect) {
                break;
            }

            // intervalTimeForRetry毫秒后再尝试
            try {
                Thread.sleep(intervalTimeForRetry);
            } catch (InterruptedException e) {
                // An interrupt is only printed. Catching it clears the thread's interrupt flag,
                // and the loop goes on.
                e.printStackTrace();
            }
        }

        // Passing true as the second argument asks the platform to disable the other saved
        // networks while it connects to this one.
        final boolean isEnableNetwork = wifiManager.enableNetwork(targetNetworkId, true);
        ASlog.debugTagged(logTag, "drl enableNetwork isEnableNetwork is " + isEnableNetwork);
        final boolean isSave = wifiManager.saveConfiguration();
        ASlog.debugTagged(logTag,"drl enableNetwork isSave is " + isSave);
        final boolean isReconnect = wifiManager.reconnect();
        ASlog.debugTagged(logTag, "drl enableNetwork isReconnect is " + isReconnect);
        return isEnableNetwork && isSave && isReconnect;
    }

    /**
     * Expects the raw SSID, because the argument is quoted here before it is compared with the
     * stored quoted SSID. A value that already has quotes becomes ""home"" and matches nothing.
     * Returns the first match or null.
     */
    public WifiConfiguration findConfigurationBySsid(@NonNull String quotedSsid) {
        quotedSsid = quoteSsid(quotedSsid);
        List<WifiConfiguration> configuredNetworks = this.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration config : configuredNetworks) {
                if (config.SSID.equals(quotedSsid)) {
                    return config;
                }
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.O_MR1)
    public String getConnectedWifiExtraInfo() {
        if (connectivityManager == null) {
            return null;
        }

        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getExtraInfo();
    }

    /**
     * Strips one pair of surrounding quotes from the extra info, so "home" becomes home. A value
     * that lacks either quote is returned unchanged.
     */
    public String getConnectedWifiSsid() {
        String connectedWifiSsid = getConnectedWifiExtraInfo();
        if (connectedWifiSsid == null) {
            ASlog.infoTagged(logTag, "[getConnectedWifiSSID] ssid is null");
            return null;
        }
        if (connectedWifiSsid.startsWith("\"") && connectedWifiSsid.endsWith("\"")) {
            connectedWifiSsid = connectedWifiSsid.substring(1, connectedWifiSsid.length() - 1);
        }
        return connectedWifiSsid;
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager != null ? wifiManager.getConnectionInfo() : null;
    }

    public SecurityModeEnum getSecurityMode(@NonNull ScanResult scanResult) {
        String capabilities = scanResult.capabilities;
        // Order matters. A capabilities string such as [WPA2-PSK-CCMP][ESS] contains WPA, so it
        // maps to WPA. RSN is checked only when neither WPA nor WEP appears, and [ESS] alone falls
        // through to OPEN.
        if (capabilities.contains("WPA")) {
            return SecurityModeEnum.WPA;
        } else if (capabilities.contains("WEP")) {
            return SecurityModeEnum.WEP;
        } else if (capabilities.contains("RSN")) {
            return SecurityModeEnum.WPA;
        }
        return SecurityModeEnum.OPEN;
    }

    public boolean isWifiApEnabled() {
        if (null == wifiManager) {
            return false;
        }
        boolean ret = false;
        try {
            // The method is looked up by reflection, and any failure to find or call it is printed
            // and reported as false.
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            ret = (boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public boolean enableWifi() {
        // Returns true without acting when Wi-Fi is already on. Otherwise it returns the result of
        // the toggle, which goes through BindPlatService from API level 30.
        if (!this.isWifiEnabled()) {
            if (Build.VERSION.SDK_INT >= 30) {
                return BindPlatService.getInstance().setWifiEnabled(true);
            } else {
                if (wifiManager != null) {
                    return wifiManager.setWifiEnabled(true);
                }
            }
        }
        return true;
    }

    public boolean removeNetwork(int netId) {
        try {
            // Any exception, including a NullPointerException when the manager is missing, is
            // printed and reported as false.
            return wifiManager.removeNetwork(netId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    int getOrAddOpenNetwork(@NonNull String SSID) {
        if (TextUtils.isEmpty(SSID)) {
            return -1;
        }

        // An existing entry with this SSID is reused as it is, whatever security it was saved
        // with.
        WifiConfiguration config = findConfigurationBySsid(SSID);
        if (config == null) {
            // A new entry carries no key. Only the bit sets below configure it before
            // addConfiguration.
            WifiConfiguration wifi = new WifiConfiguration();
            wifi.SSID = quoteSsid(SSID);
            wifi.allowedKeyManagement.set(0);
            wifi.allowedProtocols.set(1);
            wifi.allowedProtocols.set(0);
            wifi.allowedAuthAlgorithms.clear();
            wifi.allowedPairwiseCiphers.set(2);
            wifi.allowedPairwiseCiphers.set(1);
            wifi.allowedGroupCiphers.set(0);
            wifi.allowedGroupCiphers.set(1);
            wifi.allowedGroupCiphers.set(3);
            wifi.allowedGroupCiphers.set(2);
            return addConfiguration(wifi);
        } else {
            return config.networkId;
        }
    }

    int getOrAddWepNetwork(@NonNull String ssid, @NonNull String password) {
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
            return -1;
        }

        // For an existing entry, only the first WEP key is replaced and the entry is updated. A
        // new entry stores the quoted password in key slot 0.
        WifiConfiguration config = findConfigurationBySsid(ssid);
        if (config == null) {
            WifiConfiguration wifi = new WifiConfiguration();
            wifi.SSID = quoteSsid(ssid);
            wifi.wepKeys[0] = "\"" + password + "\"";
            wifi.allowedKeyManagement.set(0);
            wifi.allowedProtocols.set(1);
            wifi.allowedProtocols.set(0);
            wifi.allowedAuthAlgorithms.set(0);
            wifi.allowedAuthAlgorithms.set(1);
            wifi.allowedPairwiseCiphers.set(2);
            wifi.allowedPairwiseCiphers.set(1);
            wifi.allowedGroupCiphers.set(0);
            wifi.allowedGroupCiphers.set(1);
            return addConfiguration(wifi);
        } else {
            config.wepKeys[0] = "\"" + password + "\"";
            return updateConfiguration(config);
        }
    }

    public int setWpa2Network(@NonNull String SSID, @NonNull String Password) {
        // An empty SSID or password returns -1 without any lookup.
        if (TextUtils.isEmpty(SSID) || TextUtils.isEmpty(Password)) {
            return -1;
        }

        WifiConfiguration config = findConfigurationBySsid(SSID);
        int networkId;
        if (config == null) {
            networkId = addConfiguration(createWpa2Configuration(SSID, Password));
            ASlog.debugTagged(logTag,"drl setWPA2Network addNetwork networkId is " + networkId);
            return networkId;
        } else {
            ASlog.debugTagged(logTag,"drl setWPA2Network updateNetwork networkId is " + config.networkId);
            config.preSharedKey = "\"" + Password + "\"";
            networkId = updateConfiguration(config);
            ASlog.debugTagged(logTag, "drl connectWPA2Network updateNetwork after netid is " + networkId);
            // If the platform refuses to update the saved entry, the old entry is removed,
            // ignoring the result, and a fresh one is added. The caller still gets a new id or -1.
            if (networkId == -1) {
                removeNetwork(config.networkId);
                networkId = addConfiguration(createWpa2Configuration(SSID, Password));
                ASlog.debugTagged(logTag, "drl setWPA2Network updateNetwork add netid is " + networkId);
                return networkId;
            } else {
                return networkId;
            }
        }
    }

    public void startScan() {
        if (wifiManager != null) {
            ASlog.infoTagged(logTag, "jkp call mWifiManager.startScan");
            wifiManager.startScan();
        }
    }

    public int getWifiState() {
        return this.wifiManager.getWifiState();
    }

    /**
     * WifiInfo.getSSID reports the name in double quotes, so the target is quoted before the
     * comparison. An SSID passed with quotes already on won't match.
     */
    public boolean isSameSsid(WifiInfo currentWifiInfo, String dstSsid) {
        String connectedSsidWithQuote = currentWifiInfo.getSSID();
        String ssidWithQuote = quoteSsid(dstSsid);
        return connectedSsidWithQuote.equals(ssidWithQuote);
    }

    /**
     * Returns false when the manager is missing as well as when Wi-Fi is off.
     */
    public boolean isWifiEnabled() {
        return this.wifiManager != null && this.wifiManager.isWifiEnabled();
    }
}
