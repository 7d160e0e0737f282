/*
 * Keeps a hotspot configuration saved as JSON in ASsharedPre and reapplies it through
 * BindPlatService, then erases the saved copy. restoreWifiAp loads the record, stops tethering,
 * writes the band, SSID and password, and then either restarts tethering or only reports STOP_AP
 * to the callback, depending on the saved isApEnable flag. Restoring and clearing do nothing
 * unless ASlocalInfo.isZte() holds, while loading has no such check.
 */
package com.braranor.httpd.common.utils;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.braranor.log.ASlog;
import com.braranor.share.db.ASsharedPre;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.weshare.cpnew.conn.control.ConnPlatHotspot;
import com.talletia.zbackup.BindPlatService;

public class WifiSettingsUtils {
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static WifiSettingsUtils instance = new WifiSettingsUtils();


    /**
     * Gson fills these fields by name from the saved JSON. toString shows *** in place of a set
     * password, so logging the object does not expose the password.
     */
    public static class WifiApConfig {
        String ssid;
        String password;
        int band;
        int securityType;
        boolean isApEnable;

        @Override
        public String toString() {
            return "{" +
                    "ssid='" + ssid + '\'' +
                    ", password='" + (password == null ? null : "***") + '\'' +
                    ", band=" + band +
                    ", securityType=" + securityType +
                    ", isApEnable=" + isApEnable +
                    '}';
        }
    }

    private WifiSettingsUtils() {

    }

    public static WifiSettingsUtils getInstance() {
        return instance;
    }

    public void clearSavedWifiAp() {
        if (!ASlocalInfo.isZte()) {
            return;
        }
        ASsharedPre.saveOldWifiAp(null);
    }

    /**
     * Returns null when nothing is saved. Text that is not valid JSON makes Gson throw to the
     * caller.
     */
    public WifiApConfig loadSavedWifiAp() {
        String savedWifiApString = ASsharedPre.getOldWifiAp();
        ASlog.debugTagged("WifiSettingsUtils", "loadOldWifiAp:" + !TextUtils.isEmpty(savedWifiApString));
        if (TextUtils.isEmpty(savedWifiApString)) {
            return null;
        }

        Gson gson = new Gson();

        return gson.fromJson(savedWifiApString, WifiApConfig.class);
    }

    public void restoreWifiAp(ConnPlatHotspot callback) {
        if (!ASlocalInfo.isZte()) {
            return;
        }
        WifiApConfig wifiApConfig = loadSavedWifiAp();
        ASlog.debugTagged("WifiSettingsUtils", "old wifiap:" + wifiApConfig);
        if (wifiApConfig == null) {
            ASlog.debugTagged("WifiSettingsUtils", "no old wifi ap saved");
            return;
        }
        // Tethering is stopped before the new band and credentials are written, so they are
        // applied to a stopped hotspot.
        BindPlatService.getInstance().stopWifiTethering();
        BindPlatService.getInstance().setWifiApBand(wifiApConfig.band);
        // From API level 30 the SSID, password and security type are set in one call. Below that,
        // the SSID and password are set separately and securityType is not used.
        if (Build.VERSION.SDK_INT >= 30) {
            BindPlatService.getInstance().setWifiApConfiguration(wifiApConfig.ssid, wifiApConfig.password, wifiApConfig.securityType);
        } else {
            BindPlatService.getInstance().setWifiApSsid(wifiApConfig.ssid);
            BindPlatService.getInstance().setWifiApPassword(wifiApConfig.password);
        }

        if (wifiApConfig.isApEnable) {

            if (callback != null) {
                callback.setState(ConnPlatHotspot.State.START_AP);
            }
            BindPlatService.getInstance().startWifiTethering();
        } else {
            if (callback != null) {
                callback.setState(ConnPlatHotspot.State.STOP_AP);
            }
        }
        // The record is cleared after it is applied, so a second restore finds nothing and returns
        // early.
        clearSavedWifiAp();
    }
}
