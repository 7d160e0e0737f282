package com.talletia.cloud.utils;

import android.Manifest;

/**
 * Constants of the cloud backup screens and engines.
 */
public class CloudBackupConst {

    /** Network a transfer may use: Wi-Fi only, also metered Wi-Fi, or also mobile data. */
    public enum NETWORK_TYPE { WIFI, METERED_WIFI, DATA }

    /** Runtime permissions the backup and restore of the local data need, up to API 32. */
    public static final String[] ALL_PERMISSIONS_31 = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_SMS, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_PHONE_STATE};

    /** The same from API 33, where media permissions replace the storage ones. */
    public static final String[] ALL_PERMISSIONS_33 = {
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_SMS, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_PHONE_STATE};
}
