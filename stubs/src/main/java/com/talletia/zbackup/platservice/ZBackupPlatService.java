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
        @Override public int getPriority() { return API_VERSION; }
        @Override public int getErrorCode() { return security; }
        @Override public String getLog() { return password; }
        @Override public String getBackupPath() { return band; }
        @Override public String getStatusText() { return ssid; }
        @Override public boolean isBusy() { return tethering; }

        @Override
        public boolean copyFile(String newSsid, String newPassword, int newSecurity) {
            ssid = newSsid;
            password = newPassword;
            security = newSecurity;
            return true;
        }

        @Override public boolean isPackageValid(String newPassword) { password = newPassword; return true; }
        @Override public boolean cancelTask(int newBand) { band = String.valueOf(newBand); return true; }
        @Override public boolean checkBackup(String newSsid) { ssid = newSsid; return true; }
        @Override public void reset() { tethering = false; }
        @Override public void cancel() { tethering = true; }

        @Override
        public boolean installPackage(String path, IZBackupPlatServiceInstallCallback callback) {
            installed.add(path);
            return true;
        }

        @Override
        public boolean installBatch(List<String> paths, IZBackupPlatServiceInstallCallback callback) {
            installed.addAll(paths);
            return true;
        }

        @Override public boolean deleteBackup(String packageName) { killed.add(packageName); return true; }
        @Override public boolean setEnabled(boolean enabled) { wifiEnabled = enabled; return true; }
        @Override public boolean updateProgress(int code, int uid, String packageName, int mode) { appMode = code; return true; }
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
