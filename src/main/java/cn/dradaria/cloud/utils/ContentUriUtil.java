package cn.dradaria.cloud.utils;

import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Typed query parameters of content URIs.
 */
public class ContentUriUtil {
    public static Uri addLongParam(Uri uri, String key, long value) {
        return uri.buildUpon().appendQueryParameter(key, String.valueOf(value)).build();
    }

    public static Uri addBooleanParam(Uri uri, String key, boolean value) {
        return uri.buildUpon().appendQueryParameter(key, String.valueOf(value)).build();
    }

    /**
     * A missing or non-numeric parameter gives the default.
     */
    public static long getLongParam(Uri uri, String key, long defaultValue) {
        String value = uri.getQueryParameter(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean readBooleanQueryParameter(Uri uri, String key, boolean defaultValue) {
        return uri.getBooleanQueryParameter(key, defaultValue);
    }

    /**
     * True when the caller marked itself as a sync adapter (caller_is_syncadapter=true).
     */
    public static boolean isSyncAdapterParameter(Uri uri) {
        return readBooleanQueryParameter(uri, ContactsContract.CALLER_IS_SYNCADAPTER, false);
    }
}
