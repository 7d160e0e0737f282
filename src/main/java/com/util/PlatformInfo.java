package com.util;

import android.content.Context;
import android.content.res.Configuration;

import java.io.File;

/**
 * What the device offers: shell tools for app data, and the large-screen (landscape) display mode.
 */
public class PlatformInfo {
    private static final String[] BIN_DIRS = {"/system/bin/", "/system/xbin/", "/vendor/bin/"};

    private static boolean hasTool(String name) {
        for (String dir : BIN_DIRS) {
            if (new File(dir + name).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasBusybox() {
        return hasTool("busybox");
    }

    /** busybox, or toybox which does the same archiving. */
    public static boolean supportsBusybox() {
        return hasBusybox() || hasTool("toybox");
    }

    public static boolean hasSqlite3() {
        return hasTool("sqlite3");
    }

    /** A large screen, which has the landscape display mode. */
    public static boolean isDisplayModeEnabled(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The display mode is on: a large screen held in landscape. */
    public static boolean isDisplayModeActive(Context context) {
        return isDisplayModeEnabled(context)
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPlatformSupported(Context context) {
        return isDisplayModeEnabled(context);
    }
}
