/*
 * Schedules and cancels a repeating wall-clock alarm that broadcasts the timer action to
 * OnTimeReceiver. Both methods build the same PendingIntent (request code 1, same receiver and
 * action), so cancelAlarm matches what scheduleRepeating set.
 */
package cn.dradaria.cloud.sync.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.cloud.sync.OnTimeReceiver;

public class SyncAlarmManager {

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(buildPendingIntent(context));
    }


    private static PendingIntent buildPendingIntent(Context context) {
        Intent intent = new Intent(context, OnTimeReceiver.class);
        intent.setAction("nubia.cloud.sync_ON_TIMER");
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void scheduleRepeating(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 3600 s × 4 × 1000 ms = 14,400,000 ms, i.e. four hours; the first alarm fires one
        // interval from now. With RTC the alarm does not wake a sleeping device.
        long interval = 3600 * 4 * 1000;
        long startTime = System.currentTimeMillis() + interval;
        alarmManager.setRepeating(AlarmManager.RTC, startTime, interval, buildPendingIntent(context));
    }
}
