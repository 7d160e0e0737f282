/*
 * Backs up a notepad app's notes through that app's content provider, returning null for key
 * columns, columns, selection and selection arguments and turning batching off.
 * isCompatibleInstalled decides availability from the installed package's version and a provider
 * probe, and as a side effect stores the app's label in the static appLabel. convertValues tags
 * each copied row with a fixed type value.
 */
package com.braranor.backup.format.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.braranor.backup.composer.Composer;

import java.io.File;
import java.util.List;

public class ZteNoteDBBackup extends DBBackup {
  public ZteNoteDBBackup(Composer composer) {
    super(composer);
  }

  /**
   * "talletia.com.cn.cloudnotepad"'s label.
   */
  public static String appLabel = null;

  public static String getAppLabel() {
    return appLabel;
  }
  
  /**
   * False when the package is absent or its versionCode is 7 or lower; otherwise the provider
   * probe decides. appLabel is stored before the version check, so it is set even when false is
   * returned.
   */
  public static boolean isCompatibleInstalled(Context appContext) {
    PackageManager pkgMgr = appContext.getPackageManager();
    PackageInfo pkgInfo = null;
    try {
      pkgInfo = pkgMgr.getPackageInfo(
          "talletia.com.cn.cloudnotepad", 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return false;
    }
    appLabel = pkgInfo.applicationInfo.loadLabel(pkgMgr).toString();
    return pkgInfo.versionCode > 7 ? isProviderAccessible(appContext) : false;
  }

  /**
   * Only a SecurityException counts as inaccessible; a null cursor still gives true.
   */
  private static boolean isProviderAccessible(Context context) {
    Cursor cur = null;
    try {
      cur = context.getContentResolver().query(Uri
          .parse("content://talletia.com.cn.cloudnotepad.data/notes"), null,
          null, null, null);
    } catch (SecurityException ex) {
      return false;
    } finally {
      if (cur != null) {
        cur.close();
      }
    }
    return true;
  }

  /**
   * Reports the notes database file size, which File.length gives as 0 when the file is missing.
   */
  @Override
  public long getDefaultId() {
    if (getRecordCount() <= 0) {
      return 0;
    }
    
    return (new File("/data/data/talletia.com.cn.cloudnotepad/databases/notepad.db")).length();
  }

  /**
   * Copies the row into a new ContentValues and tags the copy with type=ztenote, leaving the
   * caller's row unmodified.
   */
  @Override
  public ContentValues convertValues(Context context, ContentValues row) {
    ContentValues values = new ContentValues();
    
    values.putAll(row);

    if (row != null) {
      values.put("type", "ztenote");
    }

    return values;
  }

  @Override
  public Uri getContentUri() {
    return Uri.parse("content://talletia.com.cn.cloudnotepad.data/notes");
  }

  @Override
  public List<String> getKeyColumns() {
    return null;
  }

  @Override
  public String getTableName() {
    return "notes";
  }

  @Override
  public String[] getColumns() {
    return null;
  }

  @Override
  public String[] getSelectionArgs() {
    return null;
  }

  @Override
  public String getSelection() {
    return null;
  }

  @Override
  public String getDbFileName() {
    return "ztenote.db";
  }

  @Override
  public int getDbVersion() {
    return 0;
  }

  @Override
  public void onBeforeRestore(OkbDBInterface db) {
  }

  @Override
  protected boolean isBatchEnabled() {
    return false;
  }

}
