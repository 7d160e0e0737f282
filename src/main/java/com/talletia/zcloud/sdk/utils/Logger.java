/*
 * Sends error and info messages to the Android log under one fixed tag; the exception variant also
 * logs the stack trace.
 */
package com.talletia.zcloud.sdk.utils;

import android.util.Log;

public class Logger {
    public static final String CLOUD_SDK_TAG = "CloudBackupSDK";

    public void logError(String str){
        Log.e(CLOUD_SDK_TAG, str);
    }

    public void logInfo(String str){
        Log.i(CLOUD_SDK_TAG, str);
    }

    public void logErrorWithException(String str, Exception e){
        Log.e(CLOUD_SDK_TAG, str, e);
    }
}
