/*
 * Adapts the generic DBBackup to the browser's bookmark store, choosing between a domestic and an
 * international content provider URI each time the URI is needed. onBeforeRestore checks both the
 * backup database's bookmarks table and the live provider for an account_name column, setting two
 * flags that getKeyColumns later reads, so it must run first for account_name to join the key.
 * getDefaultId reports a database file size rather than a row id. hasMatch deletes every provider
 * row whose _id appears in the cursor and reports no match.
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

public class ZTEBrowserBookmarkDBBackup extends DBBackup {
  private Context context3;

  private String browserDbPath = "/data/data/com.braranor.browser/databases/browser.db";
  private String browser2DbPath = "/data/data/com.braranor.browser/databases/browser2.db";

  private Uri bookmarksUri = Uri.parse("content://com.braranor.browser.bookmark/bookmarks");
  private final Uri intlBookmarksUri = Uri.parse("content://com.braranor.browser.international.bookmark/bookmarks");

  private boolean localHasAccountName;
  private boolean intlHasAccountName;

  public ZTEBrowserBookmarkDBBackup(Composer composer) {
    super(composer);
    context3 = composer.getContext();
    logTag = "BrowserBookmarkDBBackup";
  }

  /**
   * Gives the first file's length, or the second's when the first is zero (File.length gives 0 for
   * a missing file), 0 when either path is null, and -1 only when an exception is thrown.
   */
  private long getDbSize(String dbPath, String db2Path) {
    if (dbPath == null || db2Path == null) {
      return 0;
    }

    try {
      File f1 = new File(dbPath);	
      long size = f1.length();

      if (size == 0) {
        File f2 = new File(db2Path);
        size = f2.length();			
      }	

      return size;
    } catch (Exception ex) {
      return -1;
    }

  }

  /* Checks whether the cursor has an 'account_name' column; the cursor is closed. */
  private boolean hasAccountColumn(final Cursor cursor) {
    Cursor aCursor = cursor;

    try {
      boolean hasColumn = false;
      int count = aCursor.getColumnCount();

      for (int i = 0; i < count; i++) {
        String name = aCursor.getColumnName(i);

        if (name.equals("account_name")) {
          hasColumn = true;
          break;
        }
      }

      aCursor.close();
      return hasColumn;
    } catch (Exception e) {
      if (aCursor != null) {
        aCursor.close();
      }

      return false;
    } 


  }

  /**
   * Walks the cursor from its first row and deletes each matching _id from the live provider; it
   * returns false both for an empty cursor and after deleting. getContentUri is evaluated again
   * for every row, so each deletion also runs a probe query.
   */
  @Override
  public boolean hasMatch(final Cursor dbCursor) {
    Cursor cs = dbCursor;
    if (!cs.moveToFirst()) {
      return false;
    }

    do {
      String [] condition = { 
          cs.getString(cs.getColumnIndex("_id")),
      };

      // Delete the records from provider
      context3.getContentResolver().delete(getContentUri(), "_id = ?", condition);
    } while (cs.moveToNext());

    return false;
  }
  
  /**
   * Returns a file size, not an id: 0 when there are no records, otherwise the local browser
   * database size, switching to the international browser's files only when the local lookup
   * threw.
   */
  @Override
  public long getDefaultId() {
  	if (getRecordCount() <= 0) {
  		return 0;
  	}
  	
  	long size = getDbSize(browserDbPath, browser2DbPath);
  	if (size == -1) {
  		return getDbSize("/data/data/com.braranor.browser.international/databases/browser.db", "/data/data/com.braranor.browser.international/databases/browser2.db");
  	}
  	
  	return size;
  }
  
  /**
   * title and url are always keys; account_name is added only when both flags from onBeforeRestore
   * are true, and bookmark only when neither CommDefine exclusion flag is set. Example: flags
   * false, exclusions unset gives [title, url, bookmark].
   */
  @Override
  public List<String> getKeyColumns() {
    List<String> list = new ArrayList<String>();

    list.add("title");

    list.add("url");

    if (localHasAccountName && intlHasAccountName) {
      list.add("account_name");
    }
    
    if (!CommDefine.excludeBookmarkKey && !CommDefine.excludeBookmarkKeyAlt) {
        list.add("bookmark");
    }

    return list;
  }

  /**
   * The two flags are only ever set to true here, never cleared, so they stay true for later
   * restores on the same instance.
   */
  @Override
  public void onBeforeRestore(final OkbDBInterface dbInterface) {
    OkbDBInterface dbInf = dbInterface;
    Cursor cursor = null;

    try {
      cursor = dbInf.getDatabase().query(getTableName(), null, null, null, null, null, null);
      if (cursor == null) {
        return;
      }

      // hasAccountColumn closes this cursor itself, so the variable can be replaced below without
      // leaking it.
      if (hasAccountColumn(cursor)) {
        localHasAccountName = true;
      }

      DBProvider providerHelp = new DBProvider(context3, getContentUri());
      // The provider rows are read with this class's selection, which leaves out the row titled
      // 'Bookmarks'.
      cursor =  providerHelp.queryRows(getSelection(), getSelectionArgs());

      if (hasAccountColumn(cursor)) {
        intlHasAccountName = true;
      }
    } catch (Exception e) {
      ASlog.errorTagged(logTag, e.getMessage());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Probes the domestic URI with a full query; a null cursor or any exception selects the
   * international URI instead.
   */
  @Override
  public Uri getContentUri() {
    Uri uri = null;
    Cursor cursor = null;

    try {
      cursor = context3.getContentResolver().query(bookmarksUri, null, null, null, null);
      if (cursor == null) {
        uri = intlBookmarksUri;
      } else {
        uri = bookmarksUri;
      }
    } catch (Exception e) {
      uri = intlBookmarksUri;
    } finally {
      if (cursor != null) {
        cursor.close();
        cursor = null;
      }
    }

    return uri;
  }

  /**
   * Only null or empty rows are rejected; any non-empty row passes without a column check.
   */
  @Override
  public boolean isValidRow(ContentValues row) {
    if (row == null || row.size() == 0) {
      return false;
    }

    return true;
  }

  /**
   * Rows pass through unchanged.
   */
  @Override
  public ContentValues convertValues(Context context, ContentValues row) {
    return row;
  }

  @Override
  public String getDbFileName() {
    return "bookmark.db";
  }

  @Override
  public int getDbVersion() {
    // The API level is compared as a string, so any level other than "14" or "15" gives 0.
    String osSDKVer = Build.VERSION.SDK;

    // SDK 14 and 15 use version 1
    if (osSDKVer.equals("15") || osSDKVer.equals("14")) {
      return 1;
    }

    return 0;
  }

  /**
   * Nine bookmark columns.
   */
  @Override
  public String[] getColumns() {
    String[] titles = new String[]{
        "url", "visits", "date", "bookmark", "title", "favicon",
        "thumbnail", "touch_icon", "user_entered"};

    return titles;
  }

  /**
   * onBeforeRestore passes this thirteen-name list to DBProvider.queryRows together with
   * getSelection.
   */
  @Override
  public String[] getSelectionArgs() {
    return new String[]{
        "_id", "title", "url", "url_hostname", "folder", "parent", "position", "deleted",
        "version", "created", "modified", "dirty", "sort"};
  }

  @Override
  public String getSelection() {
    return " title != 'Bookmarks' ";
  }

  @Override
  public String getTableName() {
    return "bookmarks";
  }
}
