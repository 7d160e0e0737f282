package com.braranor.backup.common;

import android.content.Context;

import com.braranor.backup.composer.DataType;
import com.braranor.base.R;

/**
 * Shown names of the data types and texts of the engine's result codes.
 */
public class CommonFunctionsStringRes {

    public static int getDataTypeNameRes(DataType type) {
        switch (type) {
            case PHONEBOOK: return R.string.zas_contacts;
            case SMS: return R.string.zas_sms;
            case MMS: return R.string.zas_mms;
            case CALENDAR: return R.string.zas_calendar;
            case CALLHISTORY: return R.string.zas_call;
            case SETTINGS: return R.string.zas_settings;
            case ALARM: return R.string.zas_alarm;
            case LAUNCHER: return R.string.zas_launcher;
            case NOTES: return R.string.zas_notes;
            case FAVORITES: return R.string.Sel_Favorites;
            case ZTENOTE: return R.string.Sel_ZteNote;
            case BLOCK: return R.string.Sel_Block;
            case BROWSER:
            case ZTEBROWSER: return R.string.zas_browser;
            case WIFI: return R.string.zas_wifi;
            case SYSDATA: return R.string.zas_tab_system_data;
            case CAMERA:
            case GALLERY:
            case PICS: return R.string.Sel_Gallery;
            case AUDIO: return R.string.zas_tab_audio;
            case VIDEO: return R.string.zas_tab_video;
            case DOC: return R.string.zas_tab_document;
            case MIASSISTANT: return R.string.Sel_MiAssistant;
            case MIBOARD: return R.string.Sel_MiBoard;
            case PASSWORD_BOOK: return R.string.Sel_PasswordBook;
            default: return R.string.BackupRestore_app;
        }
    }

    /** The text of a result code (8193 ok ... 9002 folder not made). */
    public static String getResultString(Context context, int result) {
        switch (result) {
            case 8193: return context.getString(R.string.BackResSuccess);
            case 8195: return context.getString(R.string.result_cancelled);
            case 8196: return context.getString(R.string.result_db_full);
            case 8197: return context.getString(R.string.result_no_data);
            case 8198: return context.getString(R.string.result_task_exists);
            case 8199: return context.getString(R.string.result_storage_full);
            case 9000: return context.getString(R.string.result_io);
            case 9001: return context.getString(R.string.result_no_app_data);
            case 9002: return context.getString(R.string.result_mkdir);
            default: return context.getString(R.string.CloudBackup_BackupFailed);
        }
    }
}
