package com.talletia.feedback.exception.sdk;

import android.content.Context;

/**
 * The context the exception records are read with; set before an ExceptDao is used.
 */
public class GlobalInfo {
    public static Context context;
}
