package com.talletia.backup.common;

import android.util.Log;

public class Logging {
    private static final String TAG = "BackupExternal";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
