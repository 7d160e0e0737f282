/*
 * Sends every log line under one fixed tag, puts any caller tag in brackets, prefixes the caller's
 * thread and file:line, and masks runs of fifteen digits. DEBUG gates only d_tag. initLogSwitch
 * loads DEBUG once from app settings on a background thread, so until that finishes d_tag uses the
 * prior value.
 */
package cn.dradaria.cloud.utils;

import android.content.Context;
import android.util.Log;

import cn.dradaria.cloud.settings.common.CloudSettings;

public class LogUtil {
    private static final String TAG = "ZteCloud";
    public static final String LOG_OPEN_KEY = "nubia_cloud_log_open";
    public static final String UPDATE_STYLE = "nubia_cloud_update_style";
    public static final String UPDATE_SLIENT_STYLE = "nubia_cloud_update_slient_style";
    public static final String ACCOUNT_STYLE = "nubia_cloud_account_style";
    public static final String REYUN_STYLE = "nubia_cloud_reyun_style";
    public static final String ALI_CHECK_STYLE = "nubia_cloud_ali_check_style";
    public static boolean DEBUG = false;
    private static boolean sIsInit = false;

    private static String createMessage(String msg) {
        String functionName = getFunctionName();
        // The prefix comes from getFunctionName, which relies on being called from within LogUtil
        // so that its own frames are skipped.
        msg = functionName == null ? msg : (functionName + " - " + encryptDeviceId(msg));
        return msg;
    }

    public static void d(String message) {
        Log.d(TAG, createMessage(message));
    }

    public static void d(String tag, String message) {
        Log.d(TAG, "[" + tag + "] " + createMessage(message));
    }

    public static void d_tag(String tag, String message) {
        if (DEBUG) {
            Log.d(TAG, "[" + tag + "]" + createMessage(message));
        }
    }

    public static void e(String message) {
        Log.e(TAG, createMessage(message));
    }

    public static void e(String tag, String message) {
        Log.e(TAG, "[" + tag + "] " + createMessage(message));
    }

    public static String encryptDeviceId(String msg) {
        if (msg == null || msg.isEmpty()) {
            return msg;
        }
        // Each run of fifteen digits becomes eight asterisks, scanning left to right:
        // 1234567890123456 gives ********6, and fourteen digits stay unchanged.
        return msg.replaceAll("\\d{15}", "********");
    }

    private static String getFunctionName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }

        // Frames come top down. Native frames, Thread.getStackTrace itself and every LogUtil frame
        // are skipped, so the first frame left is the code that called the logger.
        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }

            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }

            if (st.getClassName().equals(LogUtil.class.getName())) {
                continue;
            }

            return "[" + Thread.currentThread().getName() + "(" + Thread.currentThread().getId() + ")" + ":"
                    + st.getFileName() + ":" + st.getLineNumber() + "]";
        }
        return null;
    }

    public static void i(String message) {
        Log.i(TAG, createMessage(message));
    }

    public static void i(String tag, String message) {
        Log.i(TAG, "[" + tag + "] " + createMessage(message));
    }

    public static void initLogSwitch(final Context context) {
        // The flag is set before the thread starts, so later calls do nothing even if the settings
        // read fails.
        if (!sIsInit) {
            sIsInit = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The current DEBUG value is the default when the setting is absent.
                    DEBUG = CloudSettings.App.getBoolean(context.getContentResolver(),
                            LOG_OPEN_KEY, DEBUG);
                }
            }).start();
        }
    }

    public static void v(String tag, String message) {
        Log.v(TAG, "[" + tag + "] " + createMessage(message));
    }

    public static void w(String message) {
        Log.w(TAG, createMessage(message));
    }

    public static void w(String tag, String message) {
        Log.w(TAG, "[" + tag + "] " + createMessage(message));
    }

    public static void w(String tag, String message, Throwable tr) {
        Log.w(TAG, "[" + tag + "] " + createMessage(message), tr);
    }

}
