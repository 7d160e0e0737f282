/*
 * Adapts browser bookmarks to the DBBackup framework, backing up rows with bookmark = 1 and a URL
 * from the browser provider. On restore, every local row passed to hasMatch is deleted instead of
 * matched. onBeforeRestore checks whether both the backup table and the live provider have an
 * account_name column, and only then does account_name join the key columns.
 */
package com.braranor.backup.format.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.braranor.backup.common.CommDefine;
import com.braranor.backup.composer.Composer;
import com.braranor.log.ASlog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BrowserBookmarkDBBackup extends DBBackup {
  private Context appContext;
  private boolean hasLocalAccount;
  private boolean hasSyncAccount;

  public BrowserBookmarkDBBackup(Composer composer) {
    super(composer);
    appContext = composer.getContext();
    logTag = "BrowserBookmarkDBBackup";
  }

  /**
   * Returns the first file's length, or the second's when the first gives 0 (File.length gives 0
   * for a missing file). Null names or an exception give 0.
   */
  private long getFileSize(String file1, String file2) {
    if (file1 == null || file2 == null) return 0;
    try {
      long length = new File(file1).length();
      if (length == 0) {
        length = new File(file2).length();
      }
      return length;
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * Scans the column names for account_name. The cursor is closed in the finally block, so callers
   * cannot use it afterwards.
   */
  private boolean hasAccountColumn(Cursor c) {
    boolean hasAccount = false;
    try {
      for (int i = 0, j = c.getColumnCount(); i < j; i++) {
        if (c.getColumnName(i).equals("account_name")) {
          hasAccount = true;
        }
      }
    } catch (Exception e) {

    } finally {
      if (c != null) {
        c.close();
      }
    }
    return hasAccount;
  }

  /**
   * Deletes each row of the cursor from the provider by _id and always reports no match. The
   * cursor must hold at least one row, because the loop body runs before moveToNext is tested.
   */
  @Override
  public boolean hasMatch(Cursor localCursor) {
    // just remove all rows
    localCursor.moveToFirst();
    do {
      String id = localCursor.getString(localCursor.getColumnIndex("_id"));
      String[] args = new String[1];
      args[0] = id;
      appContext.getContentResolver().delete(getContentUri(), "_id = ?", args);
    } while (localCursor.moveToNext());
    return false;
  }

  @Override
  public long getDefaultId() {
    if (getRecordCount() <= 0) {
      return 0;
    }
    long file_size =
      getFileSize("/data/data/com.android.browser/databases/browser.db",
        "/data/data/com.android.browser/databases/browser2.db");
    return file_size;
  }

  @Override
  public List<String> getKeyColumns() {
    List<String> keys = new ArrayList<String>();
    keys.add("title");
    keys.add("url");
    // account_name is a key only when both the backup and the device have that column.
    if (hasLocalAccount && hasSyncAccount) keys.add("account_name");
    // bookmark is a key unless either of the two global flags is set.
    if (!CommDefine.ignoreBookmarkKey && !CommDefine.ignoreBookmarkFlag) keys.add("bookmark");
    return keys;
  }

  @Override
  public void onBeforeRestore(OkbDBInterface dbInterface) {

    Cursor local = null;
    try {
      local = dbInterface.getDatabase().query(getTableName(), null, null, null, null, null, null);

      if (local != null) {
        // hasAccountColumn closes this cursor. local is then reassigned to the provider cursor,
        // which the finally block closes as well.
        if (hasAccountColumn(local)) hasLocalAccount = true;
      } else {
        return;
      }
      local = new DBProvider(appContext, getContentUri())
        .queryRows(getSelection(), getSelectionArgs());

      if (hasAccountColumn(local)) hasSyncAccount = true;

    } catch (Exception e) {
      ASlog.errorTagged(logTag, e.getMessage());
    } finally {
      if (local != null) {
        local.close();
      }
    }
  }

  @Override
  public boolean isValidRow(ContentValues values) {
    // Rows with a missing or empty URL are skipped.
    if (values.get("url") == null || values.get("url").equals("")) {
      return false;
    } else {
      return true;
    }
  }

  @Override
  public ContentValues convertValues(Context context, ContentValues values) {
    return values;
  }

  @Override
  public String getDbFileName() {
    return "bookmark.db";
  }

  @Override
  public int getDbVersion() {
    String sdk = Build.VERSION.SDK;
    // API levels 14 and 15 give version 1, and all others give 0.
    if (sdk.equals("15") || sdk.equals("14")) {
      return 1;
    } else {
      return 0;
    }
  }

  @Override
  public String[] getColumns() {
    return new String[] {
        "url", "visits", "date", "bookmark", "title",
        "favicon", "thumbnail", "touch_icon", "user_entered"
    };
  }

  @Override
  public String[] getSelectionArgs() {
    return null;
  }

  @Override
  public String getSelection() {
    return "bookmark = 1 AND url is NOT null";
  }

  @Override
  public String getTableName() {
    return "bookmarks";
  }

  @Override
  public Uri getContentUri() {
    return Uri.parse("content://browser/bookmarks");
  }
}
