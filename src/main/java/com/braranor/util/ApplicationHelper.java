package com.braranor.util;

import android.app.Application;
import android.content.Context;

/**
 * The running Application, set once at start (CloudApplication.onCreate).
 */
public class ApplicationHelper {
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Context getContext() {
        return sApplication;
    }

    public static Context getAppContext() {
        return sApplication == null ? null : sApplication.getApplicationContext();
    }
}
