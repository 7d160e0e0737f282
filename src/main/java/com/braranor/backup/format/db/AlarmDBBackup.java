/*
 * Adapts the alarm clock database to the DBBackup framework. It picks between the deskclock app
 * and another alarm app by checking, once at construction, whether the deskclock data directory
 * exists. That choice drives the database path, content URI, key columns, selection and value
 * conversion. convertValues keeps only the columns the live provider reports, caching them after
 * the first query.
 */
package com.braranor.backup.format.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.utils.VersionInfo;
import com.braranor.log.ASlog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlarmDBBackup extends DBBackup {
  private boolean deskClockInstalled = false;
  private String[] columnNames = null;
  private String dbPath;

  public AlarmDBBackup(Composer composer) {
    super(composer);
    // Checked once here. The other methods read this flag, except getDbVersion, which checks the
    // directory again.
    deskClockInstalled = checkDeskClock();
    if (deskClockInstalled) {
      dbPath = "/data/data/com.android.deskclock/databases/alarms.db";
    } else {
      dbPath = "/data/data/talletia.com.cn.alarmclock/databases/alarms.db";
    }
    logTag = "AlarmBackup";
  }

  private Boolean checkDeskClock() {
    File file = new File("/data/data/com.android.deskclock");
    return file.exists();
  }

  /**
   * The type counts as supported only when the content URI returns a cursor. A null cursor or any
   * exception counts as unsupported.
   */
  public boolean isSupported(Context context) {
    try {
      Cursor cursor =
          context.getContentResolver().query(this.getContentUri(), null, null, null, null);
      if (cursor == null) {
        ASlog.errorTagged(logTag, "isSupport cursor is null");
        return false;
      }
      cursor.close();
    } catch (Exception e) {
      ASlog.errorWithThrowable(logTag, "isSupport", e);
      return false;
    }
    return true;
  }

  @Override
  public ContentValues convertValues(Context context, ContentValues values) {
    // Column names are fetched from the live provider on the first call and reused afterwards.
    if (columnNames == null) {
      Cursor c = context.getContentResolver().query(this.getContentUri(), null, null, null, null);
      columnNames = c.getColumnNames();
      c.close();
    }
    ContentValues ret = new ContentValues();
    if (deskClockInstalled) {
      // On deskclock, alarmtype is forced to "0" except on listed models, and label is always
      // blanked. These puts change the caller's values as well as the copy.
      if (!VersionInfo.getInstance().isListedModel()) {
        values.put("alarmtype", "0");
      }
      values.put("label", "");
    }
    for (int i = 0; i < columnNames.length; i++) {
      // Only columns the provider knows are copied, and each value is read as a String.
      String o = (String) values.get(columnNames[i]);
      if (o != null) {
        ret.put(columnNames[i], o);
      }
    }
    return ret;
  }

  @Override
  public long getDefaultId() {
    // Uses the database file's size as the estimate. It is 0 when there are no records, and
    // File.length also gives 0 for a missing file.
    if (getRecordCount() > 0 && dbPath != null) {
      return new File(dbPath).length();
    } else {
      return 0;
    }
  }

  @Override
  public List<String> getKeyColumns() {
    List<String> keys = new ArrayList<String>();
    keys.add("hour");
    keys.add("minutes");
    keys.add("daysofweek");
    keys.add("crescendo");
    // alarmtime is part of the match key only for the non-deskclock app.
    if (!deskClockInstalled) keys.add("alarmtime");
    keys.add("enabled");
    return keys;
  }

  @Override
  public int getDbVersion() {
    // Version 1 marks the deskclock layout and 0 the other app's.
    File file = new File("/data/data/com.android.deskclock");
    if (file.exists()) {
      return 1;
    } else {
      return 0;
    }
  }

  @Override
  public String getDbFileName() {
    return "alarm.db";
  }

  @Override
  public String[] getColumns() {
    return new String[] {
      "hour", "minutes", "daysofweek", "alarmtime", "enabled",
      "vibrate", "message", "alert", "snooze", "duration",
      "crescendo"
    };
  }

  @Override
  public String getSelection() {
    if (deskClockInstalled) {
      if (VersionInfo.getInstance().isListedModel()) {
        return null;
      } else if (VersionInfo.getInstance().isP60()) {

      }
      return null;
    } else {
      // For the other app, rows named zte_reminder_getback are skipped, while rows with no name
      // are kept.
      return "name != 'zte_reminder_getback' or name is NULL";
    }
  }

  @Override
  public String[] getSelectionArgs() {
    return null;
  }

  @Override
  public String getTableName() {
    return "alarms";
  }

  @Override
  public Uri getContentUri() {
    // The preset provider wins whenever its package reports a positive version code. Otherwise the
    // deskclock flag picks between the other two.
    if (CommonFunctions.getAppVersionCode("cn.dradaria.deskclock.preset") > 0) {
      return Uri.parse("content://cn.dradaria.deskclock.preset/alarm");
    } else if (deskClockInstalled) {
      return Uri.parse("content://com.android.deskclock/alarms");
    } else {
      return Uri.parse("content://talletia.com.cn.alarmclock/alarm");
    }
  }

  @Override
  public void onBeforeRestore(OkbDBInterface db) {}

  @Override
  protected boolean isExcludedColumn(String column) {
    // alarmtime is the only column this class excludes.
    if ("alarmtime".equals(column)) return true;
    return false;
  }
}
