package com.braranor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import cn.dradaria.cloud.utils.Helper;

public class BuildConfigHelper {
    /** The app itself is debuggable. */
    public static boolean isDebug() {
        Context context = ApplicationHelper.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The system is not a user build (eng or userdebug). */
    public static boolean isDebugBuild() {
        return !"user".equals(Build.TYPE);
    }

    /** The system is a restricted (CTA) build. */
    public static boolean isRestrictedBuild() {
        return Helper.isCtaSupport();
    }
}
