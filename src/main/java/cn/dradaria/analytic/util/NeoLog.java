package cn.dradaria.analytic.util;

import android.util.Log;

/**
 * Logs of the analytics SDK: log, logResult and logCost only in debug builds; e (state changes) and
 * c (connection events) always.
 */
public class NeoLog {
    private static final String TAG = "NeoAnalytic";

    public static void log(String tag, String msg) {
        if (AppConfig.isDebug()) {
            Log.d(TAG, "[" + tag + "] " + msg);
        }
    }

    public static void logResult(String tag, String msg) {
        log(tag, msg);
    }

    public static void logCost(String tag, String msg) {
        log(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.i(TAG, "[" + tag + "] " + msg);
    }

    public static void c(String tag, String msg) {
        Log.w(TAG, "[" + tag + "] " + msg);
    }
}
