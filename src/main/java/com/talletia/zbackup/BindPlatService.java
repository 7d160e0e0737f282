package com.talletia.zbackup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.talletia.zbackup.platservice.IZBackupPlatService;
import com.talletia.zbackup.platservice.IZBackupPlatServiceInstallCallback;
import com.talletia.zbackup.platservice.IZBackupPlatServiceListener;

import java.util.List;

/**
 * Singleton client for the platform service. Every wrapper returns a fixed fallback when the
 * service is not connected or the remote call throws. Callers cannot tell those cases from a real
 * result that equals the fallback.
 */
public class BindPlatService {
    /**
     * PlatService tag
     */
    private static final String TAG = "BindPlatService";
    /**
     * Application context used for binding; set by initService.
     */
    private Context mContext;
    /**
     * PlatService Interface
     */
    private IZBackupPlatService mPlatService;
    /**
     * PlatService instance
     */
    private static BindPlatService sInstance = new BindPlatService();

    /**
     * Set the app mode of this app with code 24.
     *
     * @param context any context of this app
     * @return the result of {@link #setAppMode(Context, int)}
     */
    public boolean setDefaultAppMode(Context context) {
        return setAppMode(context, 24);
    }

    /**
     * Get BindPlatService instance
     *
     * @return instance
     */
    public static BindPlatService getInstance() {
        return sInstance;
    }

    /**
     * True only after onServiceConnected received a binder and the getAPIVersion probe succeeded.
     */
    public boolean isConnected() {
        return mPlatService != null;
    }

    /**
     * PlatService's relative function for WifiTethering
     */

    /**
     * Get the security type of Wifi AP
     *
     * @return the security type of Wifi AP, -1 on failure
     */
    public int getWifiApSecurityType() {
        if (mPlatService == null) {
            Log.w(TAG, "abc get Wifi Ap Security Type fail for PlatService is not connect");
            return -1;
        }

        try {
            return mPlatService.getWifiApSecurityType();
        } catch (RemoteException e) {
            Log.e(TAG, "abc get WifiAp Security Type fail ", e);
        }
        return -1;
    }

    /**
     * Get the password of Wifi AP
     *
     * @return the password of Wifi AP
     */
    public String getWifiApPassword() {
        if (mPlatService == null) {
            Log.w(TAG, "abc get Wifi Ap Password fail for PlatService is not connect");
            return null;
        }

        try {
            // null when not connected or when the call throws.
            return mPlatService.getWifiApPassword();
        } catch (RemoteException e) {
            Log.e(TAG, "abc get WifiAp Password fail ", e);
        }
        return null;
    }

    /**
     * Get the Band of Wifi AP
     *
     * @return the Band of Wifi AP
     */
    public String getWifiApBand() {
        if (mPlatService == null) {
            Log.w(TAG, "abc get Wifi Ap Band fail for PlatService is not connect");
            // Unlike the other getters, the fallback here is an empty string, not null.
            return "";
        }

        try {
            return mPlatService.getWifiApBand();
        } catch (RemoteException e) {
            Log.e(TAG, "abc get WifiAp Password fail ", e);
        }
        return "";
    }

    /**
     * Get the SSID of Wifi AP
     *
     * @return the SSID of Wifi AP
     */
    public String getWifiApSsid() {
        if (mPlatService == null) {
            Log.w(TAG, "abc get Wifi Ap SSID fail for PlatService is not connect");
            return null;
        }

        try {
            return mPlatService.getWifiApSsid();
        } catch (RemoteException e) {
            Log.e(TAG, "abc get WifiAp SSID fail ", e);
        }
        return null;
    }

    /**
     * Get whether Wifi Tethering is enabled.
     *
     * @return true if enabled, false if not or on failure
     */
    public boolean isWifiApEnabled() {
        if (mPlatService == null) {
            Log.w(TAG, "abc get Wifi Ap Status fail for PlatService is not connect");
            return false;
        }

        try {
            return mPlatService.isWifiApEnabled();
        } catch (RemoteException e) {
            Log.e(TAG, "abc get WifiAPEnabled fail ", e);
        }
        return false;
    }

    /**
     * Set the configuration of Wifi AP
     *
     * @param ssid         the ssid of Wifi AP
     * @param password     the password of Wifi AP
     * @param securityType the security type of Wifi AP
     */
    public boolean setWifiApConfiguration(String ssid, String password,
                                          int securityType) {
        if (mPlatService == null) {
            Log.w(TAG, "abc set Wifi Ap Configuration fail for PlatService is not connect");
            return false;
        }

        try {
            return mPlatService.setWifiApConfiguration(ssid, password, securityType);
        } catch (RemoteException e) {
            Log.e(TAG, "abc set WifiAp Configuration fail ", e);
        }
        return false;
    }

    /**
     * Set the password of Wifi AP
     *
     * @param password the password to set
     */
    public boolean setWifiApPassword(String password) {
        if (mPlatService == null) {
            Log.w(TAG, "abc set Wifi Ap password fail for PlatService is not connect");
            return false;
        }

        try {
            return mPlatService.setWifiApPassword(password);
        } catch (RemoteException e) {
            Log.e(TAG, "abc set WifiAp password fail ", e);
        }
        return false;
    }

    /**
     * Set the Band of Wifi AP
     *
     * @param band the Band to set
     */
    public boolean setWifiApBand(int band) {
        if (mPlatService == null) {
            Log.w(TAG, "abc set Wifi Ap Band fail for PlatService is not connect");
            return false;
        }

        try {
            return mPlatService.setWifiApBand(band);
        } catch (Exception e) {
            Log.e(TAG, "abc set WifiAp band fail ", e);
        }
        return false;
    }

    /**
     * Set the SSID of Wifi AP
     *
     * @param ssid the ssid of Wifi AP to set
     */
    public boolean setWifiApSsid(String ssid) {
        if (mPlatService == null) {
            Log.w(TAG, "abc set Wifi Ap SSID fail for PlatService is not connect");
            return false;
        }

        try {
            return mPlatService.setWifiApSsid(ssid);
        } catch (RemoteException e) {
            Log.e(TAG, "abc set WifiAp SSID fail ", e);
        }
        return false;
    }

    /**
     * Stop current WifiTethering
     */
    public void stopWifiTethering() {
        if (mPlatService == null) {
            Log.w(TAG, "abc stop WifiTethering fail for PlatService is not connect");
            return;
        }

        try {
            mPlatService.stopWifiTethering();
        } catch (RemoteException e) {
            Log.e(TAG, "abc stop WifiTethering fail ", e);
        } catch (SecurityException e) {
            Log.e(TAG, "abc stop WifiTethering fail ", e);
        }
    }

    /**
     * Start WifiTethering according to current Settings
     */
    public void startWifiTethering() {
        if (mPlatService == null) {
            Log.w(TAG, "abc start WifiTethering fail for PlatService is not connect");
            return;
        }

        try {
            mPlatService.startWifiTethering();
            // getWifiApSsid is called only for the log. If it throws, startWifiTethering() has
            // already run, but the error is still logged as a start failure.
            Log.d(TAG, "abc startWifiTethering wifi: " + mPlatService.getWifiApSsid());
        } catch (RemoteException e) {
            Log.e(TAG, "abc start WifiTethering fail ", e);
        }
    }

    /**
     * PlatService's relative function for ZBackup
     */

    /**
     * Add Package apk function
     *
     * @param apkPath  the apk path
     * @param callback the callback for install result
     * @return the result reported by the PlatService, false on failure
     */
    public boolean installApk(String apkPath,
                              IZBackupPlatServiceInstallCallback callback) {
        if (mPlatService == null) {
            Log.w(TAG, "abc install apk fail for PlatService is not connect");
            return false;
        }

        try {
            return mPlatService.installApk(apkPath, callback);
        } catch (RemoteException e) {
            Log.e(TAG, "abc install Apk:" + apkPath + "  fail", e);
        }
        return false;
    }

    /**
     * Add Package apk function
     *
     * @param apkPaths the apk path
     */
    public boolean installApks(List<String> apkPaths,
                               IZBackupPlatServiceInstallCallback callback) {
        if (mPlatService == null) {
            Log.w(TAG, "install apks fail for PlatService is not connect");
            return false;
        }

        try {
            // The whole list and the callback go to installApks in one call.
            return mPlatService.installApks(apkPaths, callback);
        } catch (RemoteException e) {
            Log.e(TAG, "install Apks:" + apkPaths.toString() + "  fail", e);
        }
        return false;
    }

    /**
     * kill app by pkgName
     *
     * @param pkgName the pkgname
     */
    public boolean killProcess(String pkgName) {
        if (mPlatService == null) {
            Log.w(TAG, "abc kill Process fail for PlatService is not connect");
            return false;
        }

        try {
            return mPlatService.killProcess(pkgName);
        } catch (RemoteException e) {
            Log.e(TAG, "abc kill Process:" + pkgName + "  fail", e);
        }
        return false;
    }

    public boolean setWifiEnabled(boolean enable) {
        // The flag is logged before the connection check, so it appears even when the call is
        // skipped.
        Log.d(TAG, "setWifiEnabled enabled=" + enable);

        if (mPlatService == null) {
            Log.d(TAG, "set wifi enabled for PlatService is not connect");
            return false;
        }

        try {
            return mPlatService.setWifiEnabled(enable);
        } catch (RemoteException e) {
            Log.e(TAG, "set wifi enabled failed", e);
            return false;
        }
    }

    public boolean setAppMode(Context context, int code) {
        // uid and package name identify this app to the service together with the code.
        int uid = context.getApplicationContext().getApplicationInfo().uid;
        String packageName = context.getApplicationContext().getPackageName();
        // mode is always 0.
        int mode = 0;
        Log.d(TAG, "setAppMode code=" + code + ",uid=" + uid + ",pkg=" + packageName + ",mode=" + mode);
        if (mPlatService == null) {
            Log.d(TAG, "set wifi enabled for PlatService is not connect");
        }
        try {
            return mPlatService.setAppMode(code, uid, packageName, mode);
        } catch (Exception e) {
            Log.e(TAG, "set wifi enabled failed", e);
            return false;
        }
    }

    /**
     * PlatService's relative function for ZBackup common
     */

    /**
     * Bind to the PlatService if it is not connected yet.
     *
     * @return true if already connected or the bind request succeeded
     */
    public boolean initService(Context context) {
        // Returns early only once onServiceConnected has set mPlatService.
        if (mPlatService != null) {
            return true;
        }

        Log.i(TAG, "abc start init zbackup plat service");
        mContext = context.getApplicationContext();
        Intent intent = new Intent();
        intent.setClassName("com.talletia.zbackup.platservice",
                "com.talletia.zbackup.platservice.ZBackupPlatService");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // True only means the bind request was accepted. mPlatService is set later in
        // onServiceConnected, so isConnected can still be false right after this returns true.
        if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "abc bind acme backup plat service fail");
            return false;
        } else {
            Log.i(TAG, "abc bind acme backup plat service success");
            return true;
        }
    }

    public boolean connectWifi(int netId,IZBackupPlatServiceListener listener) {
        if (mPlatService == null) {
            Log.w(TAG, "install apks fail for PlatService is not connect");
            return false;
        }

        try {
            // True only means bindListener returned without throwing.
            mPlatService.bindListener(netId, listener);
            return  true;
        } catch (RemoteException e) {
            Log.e(TAG, "connectWifi networkId:" + netId + "  fail", e);
        }
        return false;
    }

    public void removeCallback(IZBackupPlatServiceListener listener) {
        if (mPlatService == null) {
            // Nothing to remove when not connected.
            return;
        }
        try {
            Log.i(TAG, "abc remove PlatService callback hash=" + listener.hashCode());
            mPlatService.removeListener(listener);
            return;
        } catch (RemoteException e) {
            Log.e(TAG, "abc remove PlatService Listener fail", e);
        }
    }

    /**
     * ServiceConnection for register to PlatService
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                mPlatService = IZBackupPlatService.Stub
                        .asInterface(service);

                try {
                    // getAPIVersion serves as a probe; its value is only logged as the API version.
                    int APIVersion = mPlatService.getAPIVersion();
                    Log.d(TAG, "abc success connect zbackup plat service, plat_api_version=" +
                            APIVersion);
                } catch (RemoteException e1) {
                    Log.e(TAG, "abc call plat_service getAPIVersion fail:", e1);
                    // Dropping the interface after a failed probe keeps isConnected false until
                    // the next onServiceConnected.
                    mPlatService = null;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "abc plat_service disconnected");
            // The binding itself stays, so with BIND_AUTO_CREATE the system calls
            // onServiceConnected again when the service restarts.
            mPlatService = null;
        }
    };
}
