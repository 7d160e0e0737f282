/*
 * Saves and restores the single row of alarm-clock settings as JSON through Gson. backupSettings
 * copies the first row of the provider chosen by getAlarmUri into an AlarmSettings object and
 * writes it to dir + name. restoreSettings reads that file back, then updates the existing row
 * with its _id or inserts one when the provider has none. Both give up when no provider package is
 * installed or duration is not positive, and both log and swallow exceptions.
 */
package com.braranor.backup.format.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.log.ASlog;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AlarmSettingsBackup {
  private final String logTag = "AlarmSettingsBackup";
  private String alarmUri = "content://talletia.com.cn.alarmclock/alarm_setting";
  private String presetUri = "content://cn.dradaria.deskclock.preset/alarm_setting";
  private Context context;

  public AlarmSettingsBackup(Context context) {
    this.context = context;
  }

  /**
   * zte.com.cn.alarmclock takes priority over cn.dradaria.deskclock.preset when both are installed;
   * null means unsupported.
   */
  private Uri getAlarmUri() {
    // A package counts as installed when its version code is positive. This check runs first, so
    // its provider is used when both packages are present.
    if (CommonFunctions.getAppVersionCode("talletia.com.cn.alarmclock") > 0) {
      return Uri.parse(alarmUri);
    } else if (CommonFunctions.getAppVersionCode("cn.dradaria.deskclock.preset") > 0) {
      return Uri.parse(presetUri);
    }
    return null;
  }

  private AlarmSettings readSettings(String filePath) throws Exception {
    FileInputStream fis = new FileInputStream(filePath);
    // The buffer is sized by available() and filled with a single read.
    byte[] buffer = new byte[fis.available()];
    fis.read(buffer);
    fis.close();
    // Decodes with the platform default charset, the same one getBytes() uses in writeSettings.
    String s = new String(buffer);
    Gson gson = new Gson();
    return gson.fromJson(s, AlarmSettings.class);
  }

  private void writeSettings(AlarmSettings settings, String dir, String name) throws Exception {
    Gson gson = new Gson();
    String json = gson.toJson(settings);
    // dir and name are concatenated directly, so dir must end with a separator.
    FileOutputStream fos = new FileOutputStream(dir + name);
    fos.write(json.getBytes());
    fos.close();
  }

  @SuppressLint("Range")
  public void backupSettings(String dir, String name) {
    try {
      Uri uri = getAlarmUri();
      ASlog.debugTagged(logTag, "backup uri=" + uri);
      if (uri == null) {
        return;
      }
      Cursor cursor = context.getContentResolver().query(getAlarmUri(), null, null, null, null);
      if (cursor == null) {
        return;
      }
      if (cursor.getCount() > 0) {
        // Only the first row is read.
        cursor.moveToNext();
        int duration = cursor.getInt(cursor.getColumnIndex("Duration"));
        // A non-positive Duration marks the row as unusable, so nothing is written.
        // restoreSettings applies the same check to the file.
        if (duration <= 0) {
          cursor.close();
          ASlog.errorTagged(logTag, "alarm settings backup abandon");
          return;
        }
        AlarmSettings settings = new AlarmSettings();
        settings.volume_up = cursor.getInt(cursor.getColumnIndex("Volume_up"));
        settings.volume_silence_ring = cursor.getInt(cursor.getColumnIndex("Volume_silence_ring"));
        settings.duration = duration;
        settings.keypress_setting = cursor.getInt(cursor.getColumnIndex("keypress_setting"));
        settings.first_startup = cursor.getInt(cursor.getColumnIndex("first_startup"));
        settings.countdown_vibrator = cursor.getInt(cursor.getColumnIndex("countdown_vibrator"));
        cursor.close();
        writeSettings(settings, dir, name);
        ASlog.debugTagged(logTag, "backup complete");
      } else {
        cursor.close();
      }
    } catch (Exception e) {
      ASlog.errorWithThrowable(logTag, "alarm settings backup error :", e);
    }
  }

  @SuppressLint("Range")
  public void restoreSettings(String filePath) {
    try {
      Uri uri = getAlarmUri();
      ASlog.debugTagged(logTag, "restore uri=" + uri);
      if (uri == null) {
        return;
      }
      AlarmSettings settings = readSettings(filePath);
      if (settings == null) {
        return;
      }
      if (settings.duration <= 0) {
        ASlog.errorTagged(logTag, "alarm settings restore abandon");
        return;
      }
      // The cursor is used only to learn whether a row exists and, if so, its _id.
      Cursor cursor = context.getContentResolver().query(uri, null, null, null);
      if (cursor == null) {
        return;
      }
      ContentValues values = new ContentValues();
      values.put("Volume_up", settings.volume_up);
      values.put("Volume_silence_ring", settings.volume_silence_ring);
      values.put("Duration", settings.duration);
      values.put("keypress_setting", settings.keypress_setting);
      values.put("first_startup", settings.first_startup);
      values.put("countdown_vibrator", settings.countdown_vibrator);
      if (cursor.getCount() > 0) {
        cursor.moveToNext();
        // The existing row's _id goes into the values. The update itself passes no selection.
        values.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
        context.getContentResolver().update(uri, values, null, null);
      } else {
        context.getContentResolver().insert(uri, values);
      }
      cursor.close();
      ASlog.debugTagged(logTag, "restore complete");
    } catch (Exception e) {
      ASlog.errorWithThrowable(logTag, "alarm settings restore error :", e);
    }
  }

  /**
   * The field names are the JSON keys Gson writes and reads, so renaming them breaks files that
   * were already saved.
   */
  class AlarmSettings {
    int countdown_vibrator;
    int duration;
    int first_startup;
    int keypress_setting;
    int volume_silence_ring;
    int volume_up;
  }
}
