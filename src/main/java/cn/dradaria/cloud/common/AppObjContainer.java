/*
 * Holds one process-wide application Context. init creates it once, and later code reads it
 * through get. init must run before any get, because get throws IllegalStateException until then,
 * and a second init throws too.
 */
package cn.dradaria.cloud.common;

import android.content.Context;

import cn.dradaria.cloud.utils.LogUtil;

import java.util.Objects;

public class AppObjContainer {
    private final Context context;

    public Context getContext() {
        return context;
    }

    private static AppObjContainer instance;

    private AppObjContainer(Context context) {
        Objects.requireNonNull(context);
        this.context = context;

        LogUtil.initLogSwitch(context);
    }

    /**
     * The application context is swapped in first, so a short-lived caller is not kept alive. A
     * null argument fails at that call with NullPointerException.
     */
    public static synchronized AppObjContainer init(Context context) {
        context = context.getApplicationContext();
        if (instance != null) {
            throw new IllegalStateException("already init, please use get()");
        }
        instance = new AppObjContainer(context);
        return instance;
    }

    public static AppObjContainer get() {
        if (instance == null) {
            throw new IllegalStateException("AppObjContainer is not init, init first");
        }
        return instance;
    }


}
