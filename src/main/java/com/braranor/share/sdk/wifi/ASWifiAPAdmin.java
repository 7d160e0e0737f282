/*
 * Controls the device's Wi-Fi access point by calling hidden WifiManager and ConnectivityManager
 * methods through reflection, and falls back to the API 26 local-only hotspot when the tethering
 * method cannot be found. startHotspot picks the path: the tethering path builds a
 * WifiConfiguration in createConfiguration, writes it with setWifiApConfiguration and then starts
 * tethering, while the local-only path stores the system's reservation in a static field and posts
 * the generated SSID and key. AP state values are turned into EvtAp events on the default
 * EventBus. stopHotspot closes a held reservation first and stops tethering or disables the AP
 * only when none is held. Most reflection failures are caught and turned into false, null or a
 * default state rather than rethrown.
 */
package com.braranor.share.sdk.wifi;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.log.ASlog;
import com.braranor.share.constant.ASconstant;
import com.braranor.share.evt.EvtAp;
import com.braranor.util.ApplicationHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ASWifiAPAdmin {

    /**
     * Taken from the application context in the constructor and used by the instance's reflective
     * getters, setters and start calls.
     */
    private WifiManager wifiManager = null;

    private Context context = null;
    /**
     * Static, so one reservation is shared by all instances; it is set in the local-only hotspot's
     * onStarted and cleared by stopWifiAp.
     */
    private static WifiManager.LocalOnlyHotspotReservation hotspotReservation;

    private IntentFilter intentFilter = new IntentFilter();

    public ASWifiAPAdmin(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Reads the AP state from the "wifi_state" extra, using 4 when the extra is missing, and
     * passes it to updateWifiApStatus, which posts nothing for 4.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
                ASlog.infoTagged("ASWifiAPAdmin", " intent is android.net.wifi.WIFI_AP_STATE_CHANGED");
                int wifiApState = intent.getIntExtra("wifi_state", 4);
                updateWifiApStatus(wifiApState);
            }
        }
    };


    /**
     * The plain name is wrapped in double quotes before comparing, so ssid Home matches a saved
     * config whose SSID is "Home". Returns the first match, or null when nothing matches or
     * getConfiguredNetworks gives null.
     */
    private static WifiConfiguration findConfigBySsid(WifiManager wifiManager, String ssid) {
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        if (existingConfigs == null) {
            return null;
        }
        for (WifiConfiguration config : existingConfigs) {
            if (config.SSID.equals("\"" + ssid + "\"")) {
                return config;
            }
        }
        return null;
    }

    /**
     * Reuses the current AP configuration when one can be read, otherwise a new one, and rewrites
     * its security fields for the given mode. Returns null when wfmgr is null or any step throws;
     * a security value other than 17, 18 or 19 leaves all five bitsets empty and sets only the
     * SSID.
     */
    private WifiConfiguration createConfiguration(WifiManager wfmgr, String ssid, String pwd, int security) {
        if (wfmgr == null) {
            return null;
        }
        WifiConfiguration wifiConfig = null;
        WifiConfiguration apInfo = null;

        try {
            apInfo = getWifiApConfiguration();
            wifiConfig = apInfo == null ? new WifiConfiguration() : apInfo;
            // Clearing every bitset first keeps settings from a reused AP configuration from
            // mixing with those set below, e.g. a WPA_PSK bit surviving into an open network.
            wifiConfig.allowedAuthAlgorithms.clear();
            wifiConfig.allowedGroupCiphers.clear();
            wifiConfig.allowedKeyManagement.clear();
            wifiConfig.allowedPairwiseCiphers.clear();
            wifiConfig.allowedProtocols.clear();
            // Stored unquoted here, unlike the quoted form findConfigBySsid compares against.
            wifiConfig.SSID = ssid;

            // A saved client network with the same name is removed; a failed removal is printed
            // and does not stop the build.
            WifiConfiguration tempConfig = findConfigBySsid(wfmgr, ssid);
            if (tempConfig != null) {
                try {
                    wfmgr.removeNetwork(tempConfig.networkId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 17: open, 18: WEP, 19: WPA
            if (security == 17) {
                // With only KeyMgmt.NONE set, hasPassword reports false for this configuration.
                wifiConfig.wepKeys[0] = "";
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfig.wepTxKeyIndex = 0;
            } else if (security == 18) {
                wifiConfig.hiddenSSID = false;
                // This branch also sets KeyMgmt.NONE, so getWifiApPassword returns null for it
                // even though pwd is stored in wepKeys[0].
                wifiConfig.wepKeys[0] = pwd;
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfig.wepTxKeyIndex = 0;
            } else if (security == 19) {
                // WPA_PSK is set without NONE, so hasPassword is true and getWifiApPassword
                // returns this preSharedKey.
                wifiConfig.preSharedKey = pwd;
                wifiConfig.hiddenSSID = false;
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wifiConfig.status = WifiConfiguration.Status.ENABLED;
            }
        } catch (Exception e) {
            ASlog.errorTagged("ASWifiAPAdmin", "Cannot createWifiInfo " + e.toString());
            return null;
        }

        return wifiConfig;
    }


    /**
     * Calls the hidden getWifiApState on a WifiManager from ApplicationHelper's context, so no
     * instance is needed; 4 is returned when the method is missing or the call throws.
     */
    public static int getWifiApState() {
        int result = 4;
        try {
            final WifiManager manager = (WifiManager) ApplicationHelper.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Method method = WifiManager.class.getMethod("getWifiApState");
            result = (Integer) method.invoke(manager);
        } catch (Exception e) {
            ASlog.errorTagged("ASWifiAPAdminCannot get WiFi AP state ", e.toString());
        }
        return result;
    }

    public static boolean isWifiApEnabled() {
        int state = getWifiApState();
        boolean result = false;

        // Values from both the 0–3 and 10–13 ranges are accepted; updateWifiApStatus maps 2 and 12
        // to ESTABLISHING and 3 and 13 to ESTABLISHED, so an AP still coming up counts as enabled.
        if (2 == state || 3 == state || 12 == state || 13 == state) {
            result = true;
        }
        ASlog.infoTagged("ASWifiAPAdmin", "isWifiAPEnabled result =" + result + " state=" + state);

        return result;
    }

    /**
     * Returns the boolean from the hidden setWifiApEnabled, or false when reflection fails.
     */
    private static boolean setWifiApEnabled(Context ctx, WifiConfiguration config, boolean enable) {
        WifiManager manager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);

        try {
            Method method = manager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            return (Boolean) method.invoke(manager, config, enable);
        } catch (Exception e) {
            ASlog.errorTagged("ASWifiAPAdminCannot setWifiApEnabled ", e.toString());

            // When a disable attempt fails, station Wi-Fi is switched back on; a failed enable
            // leaves it unchanged.
            if (!enable) {
                try {
                    manager.setWifiEnabled(true);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns true as soon as the reflective call completes, without reading the boolean
     * setWifiApEnabled returns; false for a null config or any of the five caught exceptions.
     */
    private boolean startWifiAp(WifiConfiguration wifiConfig) {

        if (wifiConfig == null) {
            return false;
        }
        try {
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.invoke(wifiManager, wifiConfig, Boolean.TRUE);
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            ASlog.errorTagged("ASWifiAPAdminCannot stratWifiAp ", e.toString());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            ASlog.errorTagged("ASWifiAPAdminCannot stratWifiAp ", e.toString());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            ASlog.errorTagged("ASWifiAPAdminCannot stratWifiAp ", e.toString());
        } catch (SecurityException e) {
            e.printStackTrace();
            ASlog.errorTagged("ASWifiAPAdminCannot stratWifiAp ", e.toString());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            ASlog.errorTagged("ASWifiAPAdminCannot stratWifiAp ", e.toString());
        }
        return false;
    }

    /**
     * A held local-only reservation is closed and the method returns without stopping tethering.
     * Clearing the static field lets a later call fall through to it.
     */
    private void stopWifiAp(Context ctx) {
        synchronized (this) {
            if (hotspotReservation != null) {
                hotspotReservation.close();
                hotspotReservation = null;
                return;
            }
        }
        // Test mode calls the hidden ConnectivityManager.stopTethering with TYPE_MOBILE; otherwise
        // the AP is disabled through setWifiApEnabled with a null configuration.
        if (ASconstant.testMode) {
            try {
                ConnectivityManager conn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                Method m = conn.getClass().getMethod("stopTethering", int.class);
                m.invoke(conn, ConnectivityManager.TYPE_MOBILE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setWifiApEnabled(ctx, null, false);
        }
    }

    /**
     * Any exception from unregisterReceiver is logged rather than propagated, so destroy can be
     * called more than once.
     */
    private synchronized void unregisterStateReceiver() {
        ASlog.infoTagged("ASWifiAPAdmin", "--------unRegister()--------");
        try {
            context.unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            ASlog.errorTagged("ASWifiAPAdmin", " unRegister " + e.toString());
        }
    }

    /**
     * Each value in the 0–3 range posts the same event as its 10–13 counterpart, e.g. 1 and 11
     * both post MSG_WIFI_AP_DISCONNCETED; any other value, such as the default 4, posts nothing.
     */
    private void updateWifiApStatus(int wifiAPStatus) {
        ASlog.infoTagged("ASWifiAPAdmin", "updateWifiAPStatus wifiAPStatus is " + wifiAPStatus);
        switch (wifiAPStatus) {
            case 0:
            case 10: {
                EventBus.getDefault().post(new EvtAp(WifiState.MSG_WIFI_AP_DISCONNCETING));
                break;
            }
            case 1:
            case 11: {
                EventBus.getDefault().post(new EvtAp(WifiState.MSG_WIFI_AP_DISCONNCETED));
                break;
            }
            case 2:
            case 12: {
                EventBus.getDefault().post(new EvtAp(WifiState.MSG_WIFI_AP_ESTABLISHING));
                break;
            }
            case 3:
            case 13: {
                EventBus.getDefault().post(new EvtAp(WifiState.MSG_WIFI_AP_ESTABLISHED));
                break;
            }
        }
    }

    /**
     * The context is only null-checked; the answer is true only when the reflective AP
     * configuration is non-null and has a non-null SSID.
     */
    public boolean isWifiApConfigured(Context context) {
        if (context == null) {
            return false;
        }

        WifiConfiguration wfg = getWifiApConfiguration();

        return wfg != null && wfg.SSID != null;
    }

    /**
     * Returns null when the hidden getter is missing or throws, as well as when it returns null.
     */
    public WifiConfiguration getWifiApConfiguration() {
        WifiConfiguration result = null;

        ASlog.infoTagged("ASWifiAPAdmin", "getWifiApConfiguration---entre");

        try {
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            result = (WifiConfiguration) method.invoke(wifiManager);
        } catch (Exception e) {
            ASlog.errorTagged("ASWifiAPAdminCannot getWifiApConfiguration ", e.toString());
        }
        return result;
    }

    /**
     * Returns the preSharedKey only when the configuration lacks KeyMgmt.NONE, so open and WEP
     * configurations built by createConfiguration give null.
     */
    public String getWifiApPassword() {
        WifiConfiguration wfg = getWifiApConfiguration();

        if (wfg == null) {
            return null;
        }

        if (hasPassword(wfg)) {
            return wfg.preSharedKey;
        }

        return null;
    }

    /**
     * Returns the configured SSID without stripping quotes, or null when no configuration can be
     * read.
     */
    public String getWifiApSsid() {
        WifiConfiguration wfg = null;
        ASlog.infoTagged("ASWifiAPAdmin", "getWifiApConfiguration---entre");

        try {
            wfg = getWifiApConfiguration();

            if (wfg != null) {
                return wfg.SSID;
            } else {
                ASlog.errorTagged("ASWifiAPAdmin", "Cannot getWifiApConfiguration  ssid_wifi is null");
                return null;
            }
        } catch (Exception e) {
            ASlog.errorTagged("ASWifiAPAdminCannot getWifiApConfiguration ", e.toString());
        }
        return null;
    }

    /**
     * True means a public no-argument startWifiTethering was found on ConnectivityManager;
     * NoSuchMethodException falls into the general catch and gives false, while a
     * NullPointerException, such as from a null ctx, gives true.
     */
    public boolean isTetheringAvailable(Context ctx) {
        try {
            final ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method method = cm.getClass().getMethod("startWifiTethering");

            if (method == null) {
                return false;
            } else {
                return true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isWifiApHidden(Context context) {
        // When WifiMangerUtil.enabled is set, the AP is reported as not hidden without reading the
        // configuration.
        if (WifiMangerUtil.enabled) {
            return false;
        }
        if (context == null) {
            return false;
        }
        try {
            if (wifiManager != null) {
                WifiConfiguration wc = getWifiApConfiguration();
                if (wc != null) {
                    return wc.hiddenSSID;
                }
            }
        } catch (Exception e) {
            ASlog.errorTagged("ASWifiAPAdmin", "isWifiApHidden e=" + e.toString());
        }
        return false;
    }

    /**
     * Station Wi-Fi is turned off before the AP is started, and the boolean from startWifiAp is
     * discarded.
     */
    public void enableWifiAp(WifiConfiguration wfg) {
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
        startWifiAp(wfg);
    }

    /**
     * Uses tethering with the given credentials when startWifiTethering can be found; otherwise
     * starts a local-only hotspot, where ssid and pwd are unused and the system-chosen name and
     * key arrive in an EvtAp event.
     */
    public void startHotspot(String ssid, String pwd) {
        if (isTetheringAvailable(context)) {
            toggleTethering(context, true, ssid, pwd);
        } else {
        	startOreoHotspot(wifiManager);
        }
    }
    
    @TargetApi(24)
    public boolean toggleTethering(Context ctx, boolean enable, String ssid, String pwd) {
        WifiConfiguration localConfig;
        if (TextUtils.isEmpty(ssid)) {
            // An empty ssid gets a random suffix from 1000 to 9999: Math.random() of 0.5 gives
            // (4.5 + 1) * 1000 = 5500, so the name is z-backup-5500.
            ssid = "z-backup-" + (int) ((Math.random() * 9 + 1) * 1000);
        }
        try {
            if (wifiManager != null) {
                final ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (enable) {
                    Method startTethering = cm.getClass().getMethod("startWifiTethering");

                    if (startTethering == null) {
                        return false;
                    } else {

                        // An empty pwd builds an open configuration (17); any other pwd builds a
                        // WPA configuration (19).
                        if (TextUtils.isEmpty(pwd)) {
                            localConfig = createConfiguration(wifiManager, ssid, null, 17);
                        } else {
                            localConfig = createConfiguration(wifiManager, ssid, pwd, 19);
                        }
                        if (localConfig == null) {
                            return false;
                        } else {
                            // The configuration is written before startWifiTethering is invoked,
                            // so the start call runs with the new SSID and key already in place.
                            Method m = wifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
                            m.invoke(wifiManager, localConfig);
                            return (Boolean) startTethering.invoke(cm);
                        }
                    }
                } else {
                    // The disable path ignores ssid and pwd and returns the boolean from the
                    // hidden stopTethering, called with TYPE_MOBILE.
                    Method m = cm.getClass().getMethod("stopTethering", int.class);
                    return (Boolean) m.invoke(cm, ConnectivityManager.TYPE_MOBILE);
                }

            } else {
                return false;
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A missing setter or failed call is only logged, so the caller gets no failure signal.
     */
    public void setWifiApConfiguration(WifiConfiguration wfg) {
        ASlog.infoTagged("ASWifiAPAdmin", "setWifiApConfiguration---entre");

        try {
            Method method = wifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
            method.invoke(wifiManager, wfg);
        } catch (Exception e) {
            ASlog.errorTagged("ASWifiAPAdminCannot setWifiApConfiguration ", e.toString());
        }
    }


    /**
     * Treats any configuration without the KeyMgmt.NONE bit as protected; wfg must not be null.
     */
    private boolean hasPassword(WifiConfiguration wfg) {
        return !wfg.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);
    }

    public void stopHotspot() {
        stopWifiAp(context);
    }

    /**
     * Returns false in every case; the outcome arrives later through the callback, which on start
     * posts MSG_WIFI_AP_ESTABLISHED with the reservation's SSID and key. new Handler() binds the
     * callbacks to the calling thread's Looper, so the call must come from a thread that has one.
     */
    @TargetApi(26)
    public boolean startOreoHotspot(WifiManager wifiManager) {
        if (wifiManager == null){
            return false;
        }
        wifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
            @Override
            public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                super.onStarted(reservation);
                ASlog.debugTagged("ASWifiAPAdmin", "drl startLocalOnlyHotspot Hotspot is on now");

                // Kept static so stopWifiAp can close it.
                hotspotReservation = reservation;
                WifiConfiguration wifiConfiguration = reservation.getWifiConfiguration();
                EventBus.getDefault().post(new EvtAp(wifiConfiguration.SSID,wifiConfiguration.preSharedKey,WifiState.MSG_WIFI_AP_ESTABLISHED));
            }

            @Override
            public void onStopped() {
                super.onStopped();
                ASlog.debugTagged("ASWifiAPAdmin", "drl startLocalOnlyHotspot onStopped: ");
            }

            @Override
            public void onFailed(int reason) {
                // The failure reason is only logged and no EvtAp is posted, so subscribers receive
                // no event on failure.
                super.onFailed(reason);
                ASlog.debugTagged("ASWifiAPAdmin", "drl startLocalOnlyHotspot  onFailed: " + reason);
            }
        }, new Handler());
        return false;
    }

    public void destroy(){
        unregisterStateReceiver();
    }
}
