package com.braranor.log;

import android.util.Log;

import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.util.BuildConfigHelper;

public class ASlog {
    public static boolean enabled;
    private static String tag;
    private static String TAG_PREFIX = "CloudBackup-X";

    public static void debugBuild(String model, String msg) {

        if (BuildConfigHelper.isDebug()) {
            Log.d(TAG_PREFIX + " debug_d " + getTag(), "[" + model + "]  " + msg);
        }

    }

    public static void errorBuild(String model, String msg) {

        if (BuildConfigHelper.isDebug()) {
            Log.e(TAG_PREFIX + " debug_e " + getTag(), "[" + model + "]  " + msg);
        } else {
            Log.e(TAG_PREFIX + " e " + getTag(), "[" + model + "] ");
        }

    }

    private static synchronized String getTag() {
        if (tag == null) {
            tag = ASlocalInfo.getVersionName();
        }
        return tag;
    }

    public static void debugMsg(String msg) {
        Log.d(TAG_PREFIX + " d " + getTag(), msg);
    }

    public static void debugTagged(String model, String msg) {
        Log.d(TAG_PREFIX + " d " + getTag(), "[" + model + "]  " + msg);
    }

    public static void errorMsg(String msg) {
        Log.e(TAG_PREFIX + " e" + getTag(), msg);
    }

    public static void errorTagged(String model, String msg) {
        Log.e(TAG_PREFIX + " e " + getTag(), "[" + model + "]  " + msg);
    }

    public static void errorWithThrowable(String model, String msg, Throwable t) {
        Log.e(TAG_PREFIX + " e " + getTag(), "[" + model + "]  " + msg, t);
    }

    public static void errorThrowable(String model, Throwable t) {
        Log.e(TAG_PREFIX + " e " + getTag(), "[" + model + "]  ", t);
    }

    public static void infoMsg(String msg) {
        Log.i(TAG_PREFIX + " i" + getTag(), msg);
    }

    public static void infoTagged(String model, String msg) {
        Log.i(TAG_PREFIX + " i " + getTag(), "[" + model + "]  " + msg);
    }

    public static void verboseTagged(String model, String msg) {
        Log.v(TAG_PREFIX + " v " + getTag(), "[" + model + "]  " + msg);
    }

    public static void warnMsg(String msg) {
        Log.w(TAG_PREFIX + " w " + getTag(), msg);
    }

    public static void warnTagged(String model, String msg) {
        Log.w(TAG_PREFIX + " w " + getTag(), "[" + model + "]  " + msg);
    }

    /** Set in debug builds; callers guard costly log text with it. */
    public static boolean debugEnabled = BuildConfigHelper.isDebug();

    // The same levels under the other names callers use.
    public static void debug(String model, String msg) { debugTagged(model, msg); }
    public static void debug(String msg) { debugMsg(msg); }
    public static void d(String model, String msg) { debugTagged(model, msg); }
    public static void d(String msg) { debugMsg(msg); }
    public static void log(String model, String msg) { debugTagged(model, msg); }
    public static void log(String msg) { debugMsg(msg); }
    public static void logTagged(String model, String msg) { debugTagged(model, msg); }
    public static void logMessage(String msg) { debugMsg(msg); }
    public static void print(String msg) { debugMsg(msg); }
    public static void trace(String msg) { debugMsg(msg); }
    public static void info(String model, String msg) { infoTagged(model, msg); }
    public static void info(String msg) { infoMsg(msg); }
    public static void notice(String model, String msg) { infoTagged(model, msg); }
    public static void verbose(String model, String msg) { verboseTagged(model, msg); }
    public static void verbose(String msg) { Log.v(TAG_PREFIX + " v " + getTag(), msg); }
    public static void warn(String model, String msg) { warnTagged(model, msg); }
    public static void w(String model, String msg) { warnTagged(model, msg); }
    public static void error(String model, String msg) { errorTagged(model, msg); }
    public static void error(String msg) { errorMsg(msg); }
    public static void error(String model, String msg, Throwable t) { errorWithThrowable(model, msg, t); }
    public static void e(String model, String msg) { errorTagged(model, msg); }
    public static void e(String msg) { errorMsg(msg); }
    public static void e(String msg, Throwable t) { errorWithThrowable(null, msg, t); }
    public static void e(String model, String msg, Throwable t) { errorWithThrowable(model, msg, t); }
    public static void exception(String model, String msg, Throwable t) { errorWithThrowable(model, msg, t); }
}
