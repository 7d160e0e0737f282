package com.yunos.sdk.hotpatch.update.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class SystemProperty {
    /** The system property, or null when it cannot be read. */
    public static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            LogHelper.e("getSystemProperty " + key, e);
            return null;
        }
    }

    /** The device's id on the hotpatch ROM. */
    public static String getUUID() {
        return getSystemProperty("ro.aliyun.clouduuid");
    }

    /** The IMEI when the phone state may be read, else null. */
    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephony == null ? null : telephony.getImei();
        } catch (RuntimeException e) {
            LogHelper.e("getIMEI", e);
            return null;
        }
    }
}
