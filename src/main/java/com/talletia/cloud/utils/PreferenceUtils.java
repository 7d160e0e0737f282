/*
 * Reads and writes settings in one private SharedPreferences file, cloud_backup_config, passing
 * both keys and values through AesUtils with the caller's context. Every type, including int, long
 * and boolean, is stored as an encrypted string and parsed back after decryption. Reading a key
 * with a different typed getter than the one that wrote it can therefore fail to parse. Defaults
 * are encrypted and then decrypted like stored values, so there is a single read path. getDeviceID
 * builds on the string getter and starts a GetDeviceIdByPlat lookup when nothing is stored.
 */
package com.talletia.cloud.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.braranor.log.ASlog;
import com.util.AesUtils;
import com.talletia.cloud.backup.presenter.GetDeviceIdByPlat;

public class PreferenceUtils {
    /**
     * These keys are plain names; each accessor passes them through AesUtils.encrypt before every
     * lookup or write.
     */
    public static final String  ALARM_NEXT_BACKUP_TIME = "alarm_next_backup_time";
    public static final String  CALLHISTORY_NEXT_BACKUP_TIME = "callhistory_next_backup_time";
    public static final String  CALENDAR_NEXT_BACKUP_TIME = "calendar_next_backup_time";
    public static final String  MMS_NEXT_BACKUP_TIME = "mms_next_backup_time";
    public static final String  SMS_NEXT_BACKUP_TIME = "sms_next_backup_time";
    public static final String  PHONEBOOK_NEXT_BACKUP_TIME = "phonebook_next_backup_time";
    public static final String  BLOCK_NEXT_BACKUP_TIME = "block_next_backup_time";
    public static final String  WIFI_NEXT_BACKUP_TIME = "wifi_next_backup_time";

    public static final String  ALARM_COUNT = "alarm_count";
    public static final String  CALLHISTORY_COUNT = "callhistory_count";
    public static final String  CALENDAR_COUNT = "calendar_count";
    public static final String  MMS_COUNT = "mms_count";
    public static final String  SMS_COUNT = "sms_count";
    public static final String  PHONEBOOK_COUNT = "phonebook_count";
    public static final String  BLOCK_COUNT = "block_count";
    public static final String  WIFI_COUNT = "wifi_count";
    public static final String  LAUNCHER_COUNT = "launcher_count";
    public static final String NOTES_BACKUP_COUNT = "notes_backup_count";
    public static final String NOTES_RESTORE_COUNT = "notes_restore_count";

    public static final String ZTE_ACCOUNT_DEVICE_IMEI = "zte_account_device_imei";
    public static final String  SWITCH_STATE = "switch_state";
    public static final String  IS_NUBIA_BRAND = "is_nubia_brand";
    public static final String IS_LAST_AUTOBACKUP = "is_last_autobackup";

    public static final String KEY_LAST_AUTO_CLOUD_BACKUP_TIME = "last_auto_cloud_backup_time";
    public static final String KEY_AUTO_CLOUD_BACKUP_FREQUENCY = "auto_cloud_backup_frequency";
    public static final String KEY_LAST_CLOUD_BACKUP_SUCESS_TIME = "last_cloud_backup_sucess_time";

    public static final String AUTO_CLOUD_BACKUP_TYPE = "auto_cloud_backup_type";
    public static final String AUTO_CLOUD_BACKUP_SWITCH = "auto_cloud_backup_switch";
    public static final String AUTO_BACKUP_TMP_JUDGE = "auto_backup_tmp_judge";

    public static final String KEY_LAST_CLOUD_BACKUP_TYPE = "last_cloud_backup_type";//上一次备份的类型
    public static final String KEY_LAST_PROMPT_STORAGE_NOT_ENGOUGH_TIME = "last_prompt_storage_not_engough_time";//上一次提示备份空间不足的时间
    public static final String ZTE_ACCOUNT_ID = "zte_account_id";
    public static final String KEY_UP_DOWN_LOAD_TIME = "upload_time";
    public static final String IS_NEVER_BACKUP = "is_never_backup";

    private static final String TAG = "PreferenceUtils";
    /**
     * Opened with mode 0, which is Context.MODE_PRIVATE.
     */
    private static final String CONFIG_FILE_NAME = "cloud_backup_config";


    /**
     * get String preference by key
     */
    public static String getStringPreference(Context context, String key, String defaultValue) {
        // Only the two string accessors check for a null context; this getter returns null rather
        // than the default.
        if (context == null) {
            ASlog.errorTagged(TAG, "getStringPreference context == null");
            return null;
        }
        SharedPreferences settings = context.getSharedPreferences(CONFIG_FILE_NAME, 0);
        // The default is encrypted so that a missing key goes through the same decrypt call as a
        // stored value.
        String encryEmpty = AesUtils.encrypt((defaultValue + ""), context);
        String value = settings.getString(AesUtils.encrypt(key, context), encryEmpty);
        return AesUtils.decrypt(value, context);
    }

    /**
     * set String preference by key
     */
    public static void setStringPreference(Context context, String key, String value) {
        if (context == null) {
            ASlog.errorTagged(TAG, "getStringPreference context == null");
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_FILE_NAME, 0)
                .edit();
        editor.putString(AesUtils.encrypt(key, context), AesUtils.encrypt(value, context));
        // commit writes to disk before returning, so the setter blocks the calling thread.
        editor.commit();
    }

    /**
     * get int preference by key
     */
    public static int getIntPreference(Context context, String key, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(CONFIG_FILE_NAME, 0);
        String encryEmpty = AesUtils.encrypt((defaultValue + ""), context);
        String value = settings.getString(AesUtils.encrypt(key, context), encryEmpty);
        value = AesUtils.decrypt(value, context);
        // Integer.parseInt throws NumberFormatException on non-int text, for example a key written
        // by setLongPreference with a value above Integer.MAX_VALUE.
        return Integer.parseInt(value);
    }

    /**
     * set int preference by key
     */
    public static void setIntPreference(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_FILE_NAME, 0)
                .edit();
        editor.putString(AesUtils.encrypt(key, context), AesUtils.encrypt((value + ""), context));
        editor.commit();
    }

    /**
     * get long preference by key
     */
    public static long getLongPreference(Context context, String key, long defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(CONFIG_FILE_NAME, 0);
        String encryEmpty = AesUtils.encrypt((defaultValue + ""), context);
        String value = settings.getString(AesUtils.encrypt(key, context), encryEmpty);
        value = AesUtils.decrypt(value, context);
        // Long.parseLong throws on non-numeric text; LocalDataCache catches exceptions around its
        // call to this.
        return Long.parseLong(value);
    }

    /**
     * set long preference by key
     */
    public static void setLongPreference(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_FILE_NAME, 0)
                .edit();
        editor.putString(AesUtils.encrypt(key, context), AesUtils.encrypt((value + ""), context));
        editor.commit();
    }

    /**
     * get boolean preference by key
     */
    public static boolean getBooleanPreference(Context context, String key,
                                               boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(CONFIG_FILE_NAME, 0);
        String encryEmpty = AesUtils.encrypt((defaultValue + ""), context);
        String value = settings.getString(AesUtils.encrypt(key, context), encryEmpty);
        value = AesUtils.decrypt(value, context);
        // Boolean.parseBoolean does not throw: any text other than a case-insensitive "true" gives
        // false.
        return Boolean.parseBoolean(value);
    }

    /**
     * set boolean preference by key
     */
    public static void setBooleanPreference(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_FILE_NAME, 0)
                .edit();
        editor.putString(AesUtils.encrypt(key, context), AesUtils.encrypt((value + ""), context));
        editor.commit();
    }


    /**
     * Returns the stored ID, which may be empty. When it is empty, this also starts
     * GetDeviceIdByPlat with the given listener.
     */
    public static String getDeviceID(Context mContext, GetDeviceIdByPlat.getDeviceIdListener listener){
        String mDeviceID = getStringPreference(mContext,
                ZTE_ACCOUNT_DEVICE_IMEI, "");
        if(TextUtils.isEmpty(mDeviceID)){
            GetDeviceIdByPlat.getInstance().init(mContext, listener);
        }
        ASlog.errorTagged(TAG, "DeviceID isEmpty:" + TextUtils.isEmpty(mDeviceID));
        return mDeviceID;
    }



}
