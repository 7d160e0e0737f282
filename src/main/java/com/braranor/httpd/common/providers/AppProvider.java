/*
 * Keeps one lazily created AppProvider that holds an Android Context; only the first getInstance
 * call builds it, so later calls return that instance and ignore the Context they pass.
 */
package com.braranor.httpd.common.providers;

import android.content.Context;

import java.util.List;

public class AppProvider {

    public class AppInfo {

    }

    private static AppProvider instance;

    private Context context;

    private List<AppInfo> appInfos = null;

    private AppProvider(Context context) {
        this.context = context;
    }

    public static AppProvider getInstance(Context context) {
        synchronized (AppProvider.class) {
            if(instance == null) {
                instance = new AppProvider(context);
            }
        }

        return instance;
    }
}
