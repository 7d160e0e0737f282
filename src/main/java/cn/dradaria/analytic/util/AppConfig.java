package cn.dradaria.analytic.util;

import android.os.Build;

public class AppConfig {
    /** A debug system build (eng or userdebug). */
    public static boolean isDebug() {
        return !"user".equals(Build.TYPE);
    }
}
