/*
 * Wraps Android logging so every line goes out under one fixed tag, with the caller's tag folded
 * into the message as a bracketed prefix. The e, i and w methods always log, the Debug variants
 * only when setDebug has turned the static switch on, and the Transition variants are gated by a
 * constant that is false, so they never log. Helpers render intents, maps and the current call
 * stack as text, and getTagFromStack uses that stack text to name the calling method.
 */
package com.dranotec.sdk.common;

import android.content.Intent;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

// 日志工具类
public class NuLog {
    /**
     * Mutable, static switch shared by every Debug method and by getTagFromStack; it stays false
     * until setDebug(true) is called.
     */
    private static boolean DEBUG = false;
    private static final String TAG = "ZteCloud_Lib";
    /**
     * Chunk size in characters for dDebugLines.
     */
    private static final int LENGTH_SPLIT = 2000;
    /**
     * A compile-time false, so every Transition method does nothing.
     */
    private static final boolean TRANSITIONENABLE = false;

    private NuLog() {
    }

    public static void dDebug(String msg) {
        if (debugEnable()) {
            Log.d(TAG, getMsg(msg));
        }
    }

    public static void dDebug(String tag, String msg) {
        if (debugEnable()) {
            Log.d(TAG, getMsg(tag, msg));
        }
    }

    public static void dDebugIntent(String tag, String msg, Intent intent) {
        dDebug(tag, msg + " " + intentToString(intent));
    }

    public static void dDebugStack(String tag, String msg) {
        dDebug(tag, msg + " " + getStackString());
    }

    /**
     * 按LENGTH_SPLIT分段输出长日志
     */
    public static void dDebugLines(String tag, String msg) {
        int index = 0;
        int maxLength = msg.length();
        String sub;
        while (index < maxLength) {
            // Each pass cuts at most 2000 characters and advances index inside the substring call:
            // a 4500-character message logs 2000, 2000, then 500. An empty message logs nothing.
            sub = msg.substring(index, index += Math.min(maxLength - index, LENGTH_SPLIT));
            // Passing TAG as the tag and prefixing again in dDebug makes each chunk read
            // "[ZteCloud_Lib][tag]chunk".
            dDebug(TAG, getMsg(tag, sub));
        }

    }

    public static void e(String msg) {
        Log.e(TAG, getMsg(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, getMsg(tag, msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(TAG, getMsg(tag, msg), tr);
    }

    public static void eDebug(String msg) {
        if (debugEnable()) {
            Log.e(TAG, getMsg(msg));
        }
    }

    public static void eDebug(String tag, String msg) {
        if (debugEnable()) {
            Log.e(TAG, getMsg(tag, msg));
        }
    }

    public static void eDebug(String tag, String msg, Throwable tr) {
        if (debugEnable()) {
            Log.e(TAG, getMsg(tag, msg), tr);
        }
    }

    /**
     * transition
     *
     * @param msg
     */
    public static void eTransition(String msg) {
        if (transitionEnable()) {
            Log.e(TAG, getMsg(msg));
        }
    }

    public static void eTransition(String tag, String msg) {
        if (transitionEnable()) {
            Log.e(TAG, getMsg(tag, msg));
        }
    }

    public static void eTransition(String tag, String msg, Throwable tr) {
        if (transitionEnable()) {
            Log.e(TAG, getMsg(tag, msg), tr);
        }
    }

    private static String getMsg(String msg) {
        return getMsg(null, msg);
    }

    private static String getMsg(String tag, String msg) {
        // A null tag leaves the message unchanged; otherwise tag "Net" and message "ok" give
        // "[Net]ok".
        return tag == null ? msg : "[" + tag + "]" + msg;
    }

    public static void i(String msg) {
        Log.i(TAG, getMsg(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, getMsg(tag, msg));
    }

    public static void iDebug(String msg) {
        if (debugEnable()) {
            Log.i(TAG, getMsg(msg));
        }
    }

    public static void iDebug(String tag, String msg) {
        if (debugEnable()) {
            Log.i(TAG, getMsg(tag, msg));
        }
    }

    /**
     * transition
     *
     * @param msg
     */
    public static void iTransition(String msg) {
        if (transitionEnable()) {
            Log.i(TAG, getMsg(msg));
        }
    }

    public static void iTransition(String tag, String msg) {
        if (transitionEnable()) {
            Log.i(TAG, getMsg(tag, msg));
        }
    }

    public static String intentToString(Intent intent) {
        StringBuilder sb = new StringBuilder();
        if (intent == null) {
            // A null intent produces a placeholder text rather than an exception.
            sb.append("intent is empty");
        } else {
            sb.append(intent.toString());
            if (intent.getExtras() != null) {
                sb.append(" extras:[");
                for (String key : intent.getExtras().keySet()) {
                    // Each extra is written as "key:value; ", and the extras bundle is fetched
                    // again on every pass of the loop.
                    sb.append(key).append(":").append(intent.getExtras().get(
                            key)).append("; ");
                }
            }
        }

        return sb.toString();
    }

    public static String mapToString(Map<?, ?> map) {
        StringBuilder sb = new StringBuilder();
        if (map == null) {
            // A null map gives a placeholder, while an empty map gives "".
            sb.append("map is empty");
        } else {
            Iterator<?> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> entry = (Entry<?, ?>) it.next();
                sb.append(entry.getKey()).append("=").append(entry.getValue())
                        .append(
                                "; ");
            }
        }
        return sb.toString();
    }

    public static void vDebug(String msg) {
        // Same output as dDebug: a debug-level line under the shared tag.
        vDebug(null, msg);
    }

    public static void vDebug(String tag, String msg) {
        if (debugEnable()) {
            Log.d(TAG, getMsg(tag, msg));
        }
    }

    public static void w(String msg) {
        Log.w(TAG, getMsg(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(TAG, getMsg(tag, msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(TAG, getMsg(tag, msg), tr);
    }

    public static void wDebug(String msg) {
        if (debugEnable()) {
            Log.w(TAG, getMsg(msg));
        }
    }

    public static void wDebug(String tag, String msg) {
        if (debugEnable()) {
            Log.w(TAG, getMsg(tag, msg));
        }
    }

    public static void wDebug(String tag, String msg, Throwable tr) {
        if (debugEnable()) {
            Log.w(TAG, getMsg(tag, msg), tr);
        }
    }

    /**
     * transition
     *
     * @param msg
     */
    public static void wTransition(String msg) {
        if (transitionEnable()) {
            Log.w(TAG, getMsg(msg));
        }
    }

    public static void wTransition(String tag, String msg) {
        if (transitionEnable()) {
            Log.w(TAG, getMsg(tag, msg));
        }
    }

    public static void wTransition(String tag, String msg, Throwable tr) {
        if (transitionEnable()) {
            Log.w(TAG, getMsg(tag, msg), tr);
        }
    }

    public static String getStackString() {
        // The new Throwable records the stack at this call, so the text begins with the Throwable
        // line followed by one "at" line per frame, this method included.
        return Log.getStackTraceString(new Throwable());
    }

    public static boolean debugEnable() {
        return DEBUG;
    }

    public static void setDebug(boolean enable) {
        DEBUG = enable;
    }

    private static boolean transitionEnable() {
        return TRANSITIONENABLE;
    }

    /**
     * 获取调用堆栈中调用者的标签, 包含所调用者的方法名.
     *
     * @param tagip 底层方法, 即最底层被关注的方法, 可以和一些框架性的方法区分开, 便于获取到所关注的调用方法名
     * @return 返回方法的标签
     */
    public static String getTagFromStack(String tagip) {
        if (!debugEnable())
            return "";

        String tagInStack = "";
        String caller = "";
        // Index 0 is the Throwable header line, so the frame scan starts at 1.
        String[] callingStack = getStackString().split("\n");

        for (int i = 1; i <= callingStack.length - 2; i++) {

            // Finds the last frame in a run that contains tagip, where the next frame no longer
            // contains it; that next frame is the one reported.
            if (callingStack[i].contains(tagip) && !callingStack[i + 1].contains(tagip)) {

                // Keeps the text after the last dot before "(", so "at
                // com.a.Foo.load(Foo.java:12)" becomes "load(Foo.java:12)".
                tagInStack = callingStack[i + 1].substring(callingStack[i + 1].lastIndexOf('.', callingStack[i + 1].lastIndexOf('(')) + 1);

                if (i + 2 < callingStack.length) {
                    // When one more frame exists, its method is appended after "<--" to show who
                    // called the reported method.
                    caller = "<--";
                    caller = caller + callingStack[i + 2].substring(callingStack[i + 2].lastIndexOf('.', callingStack[i + 2].lastIndexOf('(')) + 1);
                }
                break;
            }
        }
        // Returns "" when debug is off or no frame matches tagip.
        return tagInStack + caller;
    }
}
