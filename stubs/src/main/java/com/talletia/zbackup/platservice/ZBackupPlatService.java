/*
 * Stand-in for the privileged platform service com.talletia.zbackup.platservice/.ZBackupPlatService: keeps the
 * Wi-Fi hotspot settings (ssid, password, security, band), the hotspot and Wi-Fi switches, the app mode, the
 * packages killed and the APKs handed over for install, and answers with what it keeps. As on a phone, the hotspot
 * has a band from the start (2.4 GHz). Tests hand getBinder() to Robolectric's bindService.
 */
package com.talletia.zbackup.platservice;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.SoftApConfiguration;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class ZBackupPlatService extends Service {
    public static final String PACKAGE = "com.talletia.zbackup.platservice";
    public static final int API_VERSION = 1;
    public static String ssid;
    public static String password;
    public static int security = -1;
    public static String band = String.valueOf(SoftApConfiguration.BAND_2GHZ);
    public static boolean tethering;
    public static boolean wifiEnabled;
    public static int appMode;
    public static final List<String> killed = new ArrayList<>();
    public static final List<String> installed = new ArrayList<>();
    public static final List<IZBackupPlatServiceListener> listeners = new ArrayList<>();

    private static final IZBackupPlatService.Stub BINDER = new IZBackupPlatService.Stub() {
        @Override public int getAPIVersion() { return API_VERSION; }
        @Override public int getWifiApSecurityType() { return security; }
        @Override public String getWifiApPassword() { return password; }
        @Override public String getWifiApBand() { return band; }
        @Override public String getWifiApSsid() { return ssid; }
        @Override public boolean isWifiApEnabled() { return tethering; }

        @Override
        public boolean setWifiApConfiguration(String newSsid, String newPassword, int newSecurity) {
            ssid = newSsid;
            password = newPassword;
            security = newSecurity;
            return true;
        }

        @Override public boolean setWifiApPassword(String newPassword) { password = newPassword; return true; }
        @Override public boolean setWifiApBand(int newBand) { band = String.valueOf(newBand); return true; }
        @Override public boolean setWifiApSsid(String newSsid) { ssid = newSsid; return true; }
        @Override public void stopWifiTethering() { tethering = false; }
        @Override public void startWifiTethering() { tethering = true; }

        @Override
        public boolean installApk(String path, IZBackupPlatServiceInstallCallback callback) {
            installed.add(path);
            return true;
        }

        @Override
        public boolean installApks(List<String> paths, IZBackupPlatServiceInstallCallback callback) {
            installed.addAll(paths);
            return true;
        }

        @Override public boolean killProcess(String packageName) { killed.add(packageName); return true; }
        @Override public boolean setWifiEnabled(boolean enabled) { wifiEnabled = enabled; return true; }
        @Override public boolean setAppMode(int code, int uid, String packageName, int mode) { appMode = code; return true; }
        @Override public void bindListener(int netId, IZBackupPlatServiceListener listener) { listeners.add(listener); }
        @Override public void removeListener(IZBackupPlatServiceListener listener) { listeners.remove(listener); }
    };

    public static IBinder getBinder() {
        return BINDER;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return BINDER;
    }
}
