/*
 * Reports whether cellular data is switched on, returning false whenever the SIM is not ready.
 * ConnectivityManager's getMobileDataEnabled is reached by reflection. Any failure to find or
 * invoke it is swallowed, and the method then also returns false.
 */
package com.braranor.share.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class ASnetwork {
    public static boolean isMobileDataEnabled(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Checked first, so a device without a ready SIM answers false without touching
        // ConnectivityManager.
        if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return false;
        }
        // default
        boolean enabled = false;

        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Method getMobileDataEnabledMethod = ConnectivityManager.class
                    .getDeclaredMethod("getMobileDataEnabled");

            enabled = (Boolean) getMobileDataEnabledMethod.invoke(conn);
        } catch (Exception e) {
            // ignored
        }

        return enabled;
    }
}
