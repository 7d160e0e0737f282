package cn.dradaria.analytic.util;

import android.util.Log;

/**
 * Logs of the analytics SDK: log, logResult and logCost only in debug builds; i (state changes) and
 * w (connection events) always.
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

    public static void i(String tag, String msg) {
        Log.i(TAG, "[" + tag + "] " + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(TAG, "[" + tag + "] " + msg);
    }
}
