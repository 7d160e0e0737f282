package cn.dradaria.cloud.sync.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Repeating alarm that starts the sync service with a module's intent. Each module token gets its
 * own request code, so modules' alarms do not replace each other.
 */
public class SyncCommonAlarmManager {

    private static PendingIntent buildPendingIntent(Context context, Intent intent) {
        String token = intent.getStringExtra(SyncManager.KEY_MODULE_TOKEN);
        return PendingIntent.getService(context, token != null ? token.hashCode() : 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void setSyncRepeatAlarmForService(Context context, long intervalMillis, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + intervalMillis, intervalMillis,
                buildPendingIntent(context, intent));
    }

    public static void cancelSyncRepeatAlarm(Context context, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(buildPendingIntent(context, intent));
    }
}
