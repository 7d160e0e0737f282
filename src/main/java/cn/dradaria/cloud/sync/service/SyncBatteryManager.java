/*
 * Reads the sticky battery-changed broadcast to judge whether battery state allows syncing.
 * Passing a null receiver to registerReceiver just returns the last sticky intent without
 * registering anything, so nothing has to be unregistered.
 */
package cn.dradaria.cloud.sync.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;

import cn.dradaria.cloud.utils.LogUtil;

public class SyncBatteryManager {

    /**
     * 用于计算电池电量
     */
    public static boolean isBatteryEnough(Context context) {
        // Main-thread callers get IllegalStateException, so this must run on a worker thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("can not be called from main thread");

        }

        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getExtras().getInt(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryIntent.getExtras().getInt(BatteryManager.EXTRA_SCALE, Integer.MAX_VALUE);
        // Example: level 45 with scale 100 gives 45; integer division truncates, so level 61 of
        // scale 200 gives 30.
        int percent = level * 100 / scale;
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        if (LogUtil.DEBUG) {
            LogUtil.d("Battery Percent:" + percent + " Status:" + status);
        }
        // True above 30 percent, or at any level while the status is unknown, charging or not
        // charging. So 31 percent passes, and 30 percent passes only in those states.
        return percent > 30 || status == BatteryManager.BATTERY_STATUS_UNKNOWN || status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_NOT_CHARGING;
    }

    /**
     * 用于判断是否处于充电状态
     */
    public static boolean isCharging(Context context) {
        // Starting at unknown means a failed read counts as true, since unknown is among the
        // accepted statuses. Of the standard statuses only discharging yields false.
        int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
        try {
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        } catch (Exception e) {
            LogUtil.e("isBatterying() get battery status failed. ", e.getMessage());
        }

        if (LogUtil.DEBUG) {
            LogUtil.d("isBatterying() Status:" + status);
        }
        return status == BatteryManager.BATTERY_STATUS_UNKNOWN || status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_NOT_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
