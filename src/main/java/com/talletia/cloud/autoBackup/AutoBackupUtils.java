/*
 * Stores and reads the auto cloud backup settings and timestamps through PreferenceUtils, and
 * derives from them when the next automatic backup is due and whether a low-storage prompt may be
 * shown again. The switch value stored here is also broadcast to two external packages so they
 * learn whether auto backup is on. Scheduling depends on saveLastAutoBackupDay writing a midnight
 * timestamp that getNextAutoBackupTime later adds the frequency to, while the never-backup flag
 * overrides that check until clearNeverBackup is called.
 */
package com.talletia.cloud.autoBackup;

import android.content.Context;
import android.content.Intent;

import com.braranor.log.ASlog;
import com.talletia.cloud.utils.CloudBackupType;
import com.talletia.cloud.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AutoBackupUtils {
    /**
     * AutoBackupReceiver reads this same literal directly, so changing the string here alone would
     * desynchronise the two.
     */
    private static final String PREF_KEY_SWITCH_AUTO_CLOUD_BACKUP_SWITCH = "auto_cloud_backup_switch";

    private static final String PREF_KEY_AUTO_CLOUD_BACKUP_TYPE = "auto_cloud_backup_type";

    private static final String PREF_KEY_AUTO_CLOUD_BACKUP_FREQUENCY = "auto_cloud_backup_frequency";

    /**
     * Set to true by AutoBackupReceiver right after it enqueues the backup job.
     */
    private static final String PREF_KEY_AUTO_BACKUP_TMP_JUDGE = "auto_backup_tmp_judge";

    /**
     * Holds a local-midnight timestamp written by saveLastAutoBackupDay, not the exact moment a
     * backup ran.
     */
    private static final String PREF_KEY_LAST_AUTO_CLOUD_BACKUP_TIME = "last_auto_cloud_backup_time";

    private static final String PREF_KEY_LAST_BACKUP_SUCESS_TIME = "last_cloud_backup_sucess_time";

    private static final String PREF_KEY_SWITCH_STATE = "switch_state";

    private static final String PREF_KEY_LAST_PROMPTSTORAGE_NOT_ENGOUGH_TIME =
            "last_prompt_storage_not_engough_time";

    private static final String PREF_KEY_IS_NEVER_BACKUP = "is_never_backup";

    private static final String PREF_KEY_IS_AUTOBACKUP_LAST = "is_last_autobackup";

    /**
     * Allows the low-storage prompt only when more than one day has passed since the stored prompt
     * time; with nothing stored the time is 0, so the first call returns true.
     */
    public static boolean canPromptStorage(Context context) {

        long lastPromptTime = PreferenceUtils.getLongPreference(
                context.getApplicationContext(),
                PREF_KEY_LAST_PROMPTSTORAGE_NOT_ENGOUGH_TIME,0);
        // 24*60*60*1000 is 86,400,000 ms; a stored time in the future makes the difference
        // negative, which keeps the result false.
        boolean canPrompt =  ((System.currentTimeMillis() - lastPromptTime)
                                        > (24*60*60*1000));

        // The formatted date is used only in the log line and does not affect the result.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        date.setTime(lastPromptTime);
        ASlog.d("AutoBackupUtils", "canPromptStorage:"+canPrompt +
                "last prompt time:"+lastPromptTime+","+simpleDateFormat.format(date));
        return canPrompt;
    }
    /**
     * Joins every entry of CloudBackupType.BACKUP_TYPES into one comma-separated string; for
     * entries "a" and "b" it returns "a,b", and for an empty array it returns "".
     */
    public static String getBackupTypes(Context context) {
        String types = "";
        for (int i = 0; i < CloudBackupType.BACKUP_TYPES.length; i++) {
            // The separator is chosen by whether the accumulated string is still empty, so no
            // leading comma is written before the first non-empty entry.
            if (types.equals("")) {
                types = types + CloudBackupType.BACKUP_TYPES[i];
            } else {
                types = types + "," + CloudBackupType.BACKUP_TYPES[i];
            }
        }
        return types;
    }

    /**
     * get next auto-backup time.
     * @param needZero if the time has already passed, return today's midnight instead
     * @return timestamp
     */
    public static long getNextAutoBackupTime(Context context, boolean needZero){
        long cloudBackupTime = PreferenceUtils.getLongPreference(
                context.getApplicationContext(), PREF_KEY_LAST_AUTO_CLOUD_BACKUP_TIME, 0);
        // Frequency is in days: with the default 7 this adds 604,800,000 ms; 1000L forces long
        // arithmetic so larger frequencies such as 30 days (2,592,000,000 ms) do not overflow int.
        long nextAutoCloudBackupTime = cloudBackupTime +
                getAutoBackupFrequency(context)*1000L*24*3600;
        // Only when the due time has already passed and needZero is set is the result replaced by
        // today's local midnight; otherwise the computed time is returned even if it is in the
        // past.
        if (System.currentTimeMillis() > nextAutoCloudBackupTime && needZero){
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            nextAutoCloudBackupTime = calendar.getTimeInMillis();
        }
        return nextAutoCloudBackupTime;
    }

    /**
     * A backup is due either because the never-backup flag is still set or because the current
     * time has reached last backup day plus frequency.
     */
    public static boolean isAutoBackupTimeUp(Context context){
        if(isNeverBackup(context)){
            return true;
        }
        long nextAutoCloudBackupTime = getNextAutoBackupTime(context, false);
        ASlog.d("AutoBackupUtils", "isAutoBackupTimeUp() nextAutoBackupTime:" + nextAutoCloudBackupTime);
        if(System.currentTimeMillis() >= nextAutoCloudBackupTime){
            ASlog.e("AutoBackupUtils", "isAutoBackupTimeUp is arrived, do auto backup ");
            return true;
        }
        return false;
    }

    /**
     * Sends the switch state as an int extra (1 on, 0 off) to one explicitly named package, read
     * from the same preference key as isAutoCloudBackupSwitchOn.
     */
    public static void sendAuthSwitchBroadcast(Context context){
        boolean isOn = PreferenceUtils.getBooleanPreference(context,
                PREF_KEY_SWITCH_AUTO_CLOUD_BACKUP_SWITCH, false);
        Intent altNotifier = new Intent();
        altNotifier.setAction("com.talletia.zms.auto.backup");
        if(isOn){
            altNotifier.putExtra("switch", 1);
        }else {
            altNotifier.putExtra("switch", 0);
        }
        altNotifier.setPackage("org.zx.AuthComp");
        // The explicitly targeted package receives the broadcast even while it is in the stopped
        // state.
        altNotifier.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        ASlog.d("AutoBackupUtils", "sendBroadcast to Auth. action=com.talletia.zms.auto.backup, isOn="+isOn);
        context.sendBroadcast(altNotifier);
    }

    public static void notifyPushSwitch(Context context){
        boolean isOn = PreferenceUtils.getBooleanPreference(context,
                PREF_KEY_SWITCH_AUTO_CLOUD_BACKUP_SWITCH, false);
        Intent altNotifier = new Intent();
        altNotifier.setAction("com.talletia.zms.auto.backup");
        if (isOn){
            altNotifier.putExtra("switch",1);
        } else {
            altNotifier.putExtra("switch",0);
        }
        ASlog.d("AutoBackupUtils", "notifyPushSwitch:" + isOn);
        altNotifier.setPackage("com.talletia.aliveupdate");
        altNotifier.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(altNotifier);

        // Both external packages receive the same action and extra; the switch preference is read
        // again inside this call.
        sendAuthSwitchBroadcast(context);
    }

    /**
     * Stores a time six days ahead; since canPromptStorage also needs a further 24 hours past that
     * time, the prompt stays blocked for about seven days.
     */
    public static void delayStoragePrompt(Context cxt) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE,6);
        setLastPromptStorageTime(cxt,calendar.getTimeInMillis());
    }

    /**
     * Writes nothing when isChanged is false; otherwise it records today's midnight, so the next
     * due time falls at midnight frequency days later.
     */
    public static void saveLastAutoBackupDay(Context context, boolean isChanged){
        if (isChanged) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long lastSelectbackupTime = calendar.getTimeInMillis();
            PreferenceUtils.setLongPreference(context.getApplicationContext(),
                    PREF_KEY_LAST_AUTO_CLOUD_BACKUP_TIME, lastSelectbackupTime);
        }
    }

    public static boolean isAutoBackupTmpJudge(Context context){
        return PreferenceUtils.getBooleanPreference(context,
                PREF_KEY_AUTO_BACKUP_TMP_JUDGE, false);
    }

    public static String getAutoBackupType(Context context){
        return PreferenceUtils.getStringPreference(context,
                PREF_KEY_AUTO_CLOUD_BACKUP_TYPE, "");
    }

    /**
     * Returns days between automatic backups, defaulting to 7 when no value has been stored.
     */
    public static int getAutoBackupFrequency(Context context){
        return PreferenceUtils.getIntPreference(context.getApplicationContext(),
                PREF_KEY_AUTO_CLOUD_BACKUP_FREQUENCY, 7);
    }

    public static long getLastCloudBackupSuccessTime(Context context){
        return PreferenceUtils.getLongPreference(context.getApplicationContext(),
                PREF_KEY_LAST_BACKUP_SUCESS_TIME, 0);
    }

    public static void setSwitchState(Context context, boolean switchOn){
        PreferenceUtils.setBooleanPreference(context, PREF_KEY_SWITCH_STATE, switchOn);
    }

    public static boolean isSwitchState(Context context){
        return PreferenceUtils.getBooleanPreference(context,PREF_KEY_SWITCH_STATE, false);
    }

    public static boolean isAutoCloudBackupSwitchOn(Context context){
        return PreferenceUtils.getBooleanPreference(context,
                PREF_KEY_SWITCH_AUTO_CLOUD_BACKUP_SWITCH, false);
    }

    public static boolean isLastAutoBackup(Context context){
        return PreferenceUtils.getBooleanPreference(context,
                PREF_KEY_IS_AUTOBACKUP_LAST, false);
    }

    /**
     * This defaults to true, so with no stored flag isAutoBackupTimeUp reports a backup as due
     * immediately until clearNeverBackup is called.
     */
    public static boolean isNeverBackup(Context context){
        return PreferenceUtils.getBooleanPreference(context, PREF_KEY_IS_NEVER_BACKUP, true);
    }

    public static void setAutoCloudBackupSwitch(Context context, boolean switchOn){
        PreferenceUtils.setBooleanPreference(context,
                PREF_KEY_SWITCH_AUTO_CLOUD_BACKUP_SWITCH, switchOn);
    }

    public static void setAutoCloudBackupType(Context context, String type){
        PreferenceUtils.setStringPreference(context, PREF_KEY_AUTO_CLOUD_BACKUP_TYPE, type);
    }

    public static void setAutoBackupFrequency(Context context, int frequency){
        PreferenceUtils.setIntPreference(context.getApplicationContext(),
                PREF_KEY_AUTO_CLOUD_BACKUP_FREQUENCY, frequency);
    }

    public static void setLastCloudBackupSuccessTime(Context context, long time){
        PreferenceUtils.setLongPreference(context.getApplicationContext(),
                PREF_KEY_LAST_BACKUP_SUCESS_TIME, time);
    }

    public static void setLastPromptStorageTime(Context context, long time){
        PreferenceUtils.setLongPreference(context.getApplicationContext(),
                PREF_KEY_LAST_PROMPTSTORAGE_NOT_ENGOUGH_TIME, time);
    }

    public static void setAutoBackupTmpJudge(Context context, boolean isBackuping){
        PreferenceUtils.setBooleanPreference(context, PREF_KEY_AUTO_BACKUP_TMP_JUDGE, isBackuping);
    }

    public static void clearNeverBackup(Context context){
        PreferenceUtils.setBooleanPreference(context, PREF_KEY_IS_NEVER_BACKUP, false);
    }

    public static void setLastAutoBackup(Context context, boolean isAutoBackup){
        PreferenceUtils.setBooleanPreference(context, PREF_KEY_IS_AUTOBACKUP_LAST, isAutoBackup);
    }
}
