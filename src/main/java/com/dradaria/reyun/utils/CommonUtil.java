package com.dradaria.reyun.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dradaria.reyun.sdk.ReYunSDKManager;

/**
 * Logging (only while the SDK's debug flag 1 is on), network state and the local event cache.
 */
public class CommonUtil {
    public static void log(String tag, String msg) {
        if (ReYunSDKManager.isDebugEnabled(1)) {
            Log.v(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (ReYunSDKManager.isDebugEnabled(1)) {
            Log.d(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (ReYunSDKManager.isDebugEnabled(1)) {
            Log.i(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    private static NetworkInfo network(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        NetworkInfo active = manager.getActiveNetworkInfo();
        return type < 0 || (active != null && active.getType() == type) ? active : null;
    }

    public static boolean hasNetwork(Context context) {
        NetworkInfo info = network(context, -1);
        return info != null && info.isAvailable();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = network(context, -1);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = network(context, ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /** 1 when Wi-Fi is the connected network, else 0. */
    public static int getWifiState(Context context) {
        return isWifi(context) ? 1 : 0;
    }

    /** 1 when mobile data is the connected network, else 0. */
    public static int getMobileState(Context context) {
        NetworkInfo info = network(context, ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected() ? 1 : 0;
    }

    /** Keeps one event payload in the local database until it is sent. */
    public static void saveCache(Context context, String type, byte[] payload) {
        ReYunDatabaseUtil dbUtil = ReYunDatabaseUtil.getInstance(context);
        dbUtil.open();
        ContentValues values = new ContentValues();
        values.put("what", type);
        values.put("value", payload);
        values.put("priority", 0);
        dbUtil.insertEvent(values);
        dbUtil.close();
    }

    /** Remembers the SDK version the data was last sent with. */
    public static void saveVersion(Context context, String version) {
        context.getSharedPreferences("ry", Context.MODE_PRIVATE).edit().putString("sdk_version", version).apply();
    }
}
