/*
 * Names the backup categories as string keys and maps each to a display string resource, an
 * integer code and behaviour flags used elsewhere. setBackupTypesAndNames rebuilds the category
 * arrays from the device kind and from which packages are installed. It fills SYS_DATA_TYPES,
 * which stays null until that method runs, and records the codes of missing packages in
 * SYS_DELETED_TYPE. isTypeChanged reruns the rebuild and reports whether either array changed
 * length.
 */
package com.talletia.cloud.utils;

import android.content.pm.PackageManager;

import com.braranor.base.Helper;
import com.braranor.log.ASlog;
import com.braranor.util.ApplicationHelper;
import com.talletia.cloud.backup.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CloudBackupType {

    private static final String TAG = "CloudBackupType";
    public static final String PICTURE = "picture";
    public static final String VIDEO = "video";
    public static final String AUDIO = "audio";
    public static final String DOC = "doc";
    public static final String NOTES = "notes";
    public static final String APP = "app";
    public static final String SYS_DATA = "systemData";

    public static final String CONFIG = "config";
    public static final String APP_ON_STORE = "apkOnAppStore";

    /**
     * BACKUP_TYPES and BACKUP_NAMES are parallel arrays, and index i of one matches index i of the
     * other; setBackupTypesAndNames replaces both together.
     */
    public static String[] BACKUP_TYPES = {PICTURE, VIDEO, AUDIO, DOC, NOTES, APP, SYS_DATA};
    public static int[] BACKUP_NAMES = {R.string.zas_tab_pic, R.string.zas_tab_video, R.string.zas_tab_audio,
            R.string.zas_tab_document, R.string.zas_notes, R.string.zas_tab_app, R.string.zas_tab_system_data};

    //管理界面使用
    public static String[] BACKUP_TYPES_MANAGE = {PICTURE, VIDEO, AUDIO, DOC, NOTES, APP, SYS_DATA};
    public static int[] BACKUP_NAMES_MANAGE = {R.string.zas_tab_pic, R.string.zas_tab_video, R.string.zas_tab_audio,
            R.string.zas_tab_document, R.string.zas_notes, R.string.zas_tab_app, R.string.zas_tab_system_data};

    // Filled by setBackupTypesAndNames()
    public static Integer[] SYS_DATA_TYPES;
    public static Integer[] SYS_DATA_TYPES_MANAGE = {10, 30, 20, 21, 60, 70, 80, 50, 40,152};
    /**
     * Codes of the UninstallAppAndType entries whose package was not found during the last
     * rebuild.
     */
    public static List<Integer> SYS_DELETED_TYPE = new ArrayList<>();

    /**
     * Unknown keys return 0. A null key throws NullPointerException, because switching on a null
     * String does.
     */
    public static int getNameByType(String type) {
        switch (type) {
            case PICTURE:
                return R.string.zas_tab_pic;
            case VIDEO:
                return R.string.zas_tab_video;
            case AUDIO:
                return R.string.zas_tab_audio;
            case DOC:
                return R.string.zas_tab_document;
            case NOTES:
                return R.string.zas_notes;
            case APP:
                return R.string.zas_tab_app;
            case SYS_DATA:
                return R.string.zas_tab_system_data;
            default:
                return 0;
        }
    } 

    /**
     * Maps a category key to its integer code; unknown keys give 0, which is logged with the key.
     */
    public static int getTypeIntFromStrType(String type) {
        int typeInt = 0;
        switch (type) {
            case PICTURE:
                typeInt = 110;
                break;
            case VIDEO:
                typeInt = 120;
                break;
            case AUDIO:
                typeInt = 130;
                break;
            case DOC:
                typeInt = 140;
                break;
            case NOTES:
                typeInt = 96;
                break;
            case APP:
                typeInt = 150;
                break;
            case SYS_DATA:
                typeInt = 1;
                break;
            default:
                break;
        }
        ASlog.d(CloudBackupType.TAG, "getTypeIntFromStrType-type:" + type + "--typeInt:" + typeInt);
        return typeInt;
    }

    /**
     * Categories for which this returns true are picture, video, audio and notes.
     */
    public static boolean needIncreamentBackup(String type) {
        return PICTURE.equals(type) || VIDEO.equals(type) || AUDIO.equals(type) || NOTES.equals(type);
    }

    public static boolean needComputeSizeIndependently(String type) {
        return APP.equals(type);
    }

    public static boolean needOverrideType(String type) {
        return SYS_DATA.equals(type) || DOC.equals(type);
    }

    /**
     * Captures both array lengths before rebuilding, so SYS_DATA_TYPES must already be filled.
     * Only lengths are compared; contents that change while the lengths stay the same report
     * false.
     */
    public static boolean isTypeChanged() {
        int typeLength = BACKUP_TYPES.length;
        int sysDataLength = SYS_DATA_TYPES.length;
        setBackupTypesAndNames();
        return typeLength != BACKUP_TYPES.length || sysDataLength != SYS_DATA_TYPES.length;
    }

    public static void setBackupTypesAndNames() {
        BACKUP_TYPES = new String[]{PICTURE, VIDEO, AUDIO, DOC, NOTES, APP, SYS_DATA};
        BACKUP_NAMES = new int[]{R.string.zas_tab_pic, R.string.zas_tab_video, R.string.zas_tab_audio,
                R.string.zas_tab_document, R.string.zas_notes, R.string.zas_tab_app, R.string.zas_tab_system_data};
        // Tablets without voice-call support leave 30 out of the base list, giving 6 entries
        // instead of 7.
        if (Helper.isTablet() && !Helper.isTabletSupportVoiceCall()) {
            SYS_DATA_TYPES = new Integer[]{10, 20, 21, 60, 70, 80};
        } else {
            SYS_DATA_TYPES = new Integer[]{10, 30, 20, 21, 60, 70, 80};
        }
        SYS_DELETED_TYPE.clear();
        List<Integer> sysDataTypes = new ArrayList<>(Arrays.asList(SYS_DATA_TYPES));
        // An installed package adds its code to the system-data list, except NOTES, which instead
        // stays a top-level category. A missing package is recorded in SYS_DELETED_TYPE; if the
        // missing one is NOTES, notes is also removed from both parallel arrays, leaving 6
        // categories.
        for (UninstallAppAndType uninstallAppAndType : UninstallAppAndType.values()) {
            try {
                ApplicationHelper.getContext().getPackageManager().getPackageInfo(uninstallAppAndType.getPkgName(), 0);
                if(UninstallAppAndType.NOTES != uninstallAppAndType) {
                    sysDataTypes.add(uninstallAppAndType.getCpType());
                }
            } catch (PackageManager.NameNotFoundException e) {
                if(UninstallAppAndType.NOTES == uninstallAppAndType){
                    BACKUP_TYPES = new String[]{PICTURE, VIDEO, AUDIO, DOC, APP, SYS_DATA};
                    BACKUP_NAMES = new int[]{R.string.zas_tab_pic, R.string.zas_tab_video, R.string.zas_tab_audio,
                            R.string.zas_tab_document, R.string.zas_tab_app, R.string.zas_tab_system_data};
                }
                SYS_DELETED_TYPE.add(uninstallAppAndType.getCpType());
                ASlog.d(TAG, uninstallAppAndType.getPkgName() + " is uninstalled...");
            }
        }
        // The final list is the base codes followed by the codes of installed packages, in enum
        // order.
        SYS_DATA_TYPES = sysDataTypes.toArray(new Integer[0]);
    }

    /**
     * Categories for which this returns true are doc, picture, video, audio and notes.
     */
    public static boolean shouldFileSaveTime(String type) {
        return DOC.equals(type) || PICTURE.equals(type) || VIDEO.equals(type) || AUDIO.equals(type) || NOTES.equals(type);
    }

}
