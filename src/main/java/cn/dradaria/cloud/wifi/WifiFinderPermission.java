/*
 * Checks at runtime whether fine location, coarse location and secure-settings write access are
 * granted. Each one not granted is logged and added to a local list.
 */
package cn.dradaria.cloud.wifi;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import cn.dradaria.cloud.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiFinderPermission {

    /**
     * ContextCompat does the check on every API level; TargetApi only affects lint.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void checkPermissions(Context context) {

        LogUtil.d("get runtime permission");
        List<String> permissionList = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.d("access fine location add");
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.d("access coarse location add");
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // WRITE_SECURE_SETTINGS covers the Settings.Secure location-mode write done by the Wi-Fi
        // screen's enableGps.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_SECURE_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.d("WRITE_SECURE_SETTINGS coarse location add");
            permissionList.add(Manifest.permission.WRITE_SECURE_SETTINGS);
        }
    }
}
