/*
 * Content provider over the settings database, whose layout comes from an asset XML config. It
 * keeps each user's rows of the userconfig table apart and turns an insert of an existing name
 * into an update. Every query, update and delete override passes the caller's selection through
 * buildUserSelection before handing it to NBProvider, and other tables pass through unchanged. The
 * user id comes from a user_id parameter on the URI, or else from the signed-in account.
 */
package cn.dradaria.cloud.settings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import cn.dradaria.cloud.accounts.AccountNotFountException;
import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.provider.DBConfig;
import cn.dradaria.cloud.common.provider.NBProvider;
import cn.dradaria.cloud.settings.common.CloudSettings;
import cn.dradaria.cloud.settings.common.CloudSettingsContract.SettingsColumns;
import cn.dradaria.cloud.utils.ContentUriUtil;
import cn.dradaria.cloud.utils.CursorUtil;

import java.io.IOException;
import java.io.InputStream;

public class CloudSettingProvider extends NBProvider {

  /**
   * An IOException from opening the asset is thrown on to the base class.
   */
  @Override
  protected InputStream getConfigInputStream() throws IOException {
    return getContext().getAssets().open("settings/settings_database_config.xml");
  }

  @Override
  protected int delete(SQLiteDatabase db, DBConfig.Table table, Uri uri, String selection,
      String[] selectionArgs) {
    return super.delete(db, table, uri, buildUserSelection(table, uri, selection), selectionArgs);
  }

  // Restricts selections on the userconfig table to the rows of the resolved user.
  private String buildUserSelection(DBConfig.Table table, Uri uri, String selection) {
    if (CloudSettings.TABLE_NAME.equals(table.name)) {
      long userId = getUserId(uri);
      // The caller's clause is wrapped in parentheses and appended with AND. For example, user 7
      // with "name=?" gives "user_id=7 AND (name=?)".
      String newSelection = SettingsColumns.USER_ID + "=" + userId;
      if (!TextUtils.isEmpty(selection)) {
        newSelection += " AND (" + selection + ")";
      }
      selection = newSelection;
    }
    return selection;
  }

  /**
   * An explicit user_id parameter on the URI wins, such as the 0 that CloudSettings.App adds; the
   * -1 default means "absent" and falls back to the current account. If no account exists, the
   * exception is only printed and -1 is kept, so the selection becomes "user_id=-1".
   */
  private long getUserId(Uri uri) {
    long userId = ContentUriUtil.getLongParam(uri, SettingsColumns.USER_ID, -1L);
    if (userId == -1) {
      try {
        userId = NubiaAccountManager.getInstance(getContext()).getCurrentAccountInfo().userId;
      } catch (AccountNotFountException e) {
        e.printStackTrace();
      }
    }
    return userId;
  }

  @Override
  protected int deleteRecords(SQLiteDatabase db, DBConfig.Table table, Uri uri, String selection,
      String[] selectionArgs) {
    return super
        .deleteRecords(db, table, uri, buildUserSelection(table, uri, selection), selectionArgs);
  }

  @Override
  protected Uri insert(SQLiteDatabase db, DBConfig.Table table, Uri uri, ContentValues values) {
    // Before inserting into userconfig, the existing value for this name is looked up within the
    // resolved user's rows only.
    if (CloudSettings.TABLE_NAME.equals(table.name)) {
      String name = values.getAsString(SettingsColumns.NAME);
      String currentValue = queryUserConfigValue(db, table, uri, name);
      if (currentValue != null) {
        // 同名的参数采取update
        values.remove(SettingsColumns.NAME);
        update(db, table, uri, values, SettingsColumns.NAME + "=?",
            new String[] {String.valueOf(name)});
        // Returns the caller's URI, not a row URI, since no new row was created.
        return uri;
      } else {
        // A user_id the caller put in the values is overwritten here with the URI parameter or the
        // current account.
        values.put(SettingsColumns.USER_ID, getUserId(uri));
        return super.insert(db, table, uri, values);
      }
    } else {
      return super.insert(db, table, uri, values);
    }
  }

  @Override
  protected Cursor query(SQLiteDatabase db, DBConfig.Table table, Uri uri, String[] projection,
      String selection, String[] selectionArgs, String sortOrder) {
    return super.query(db, table, uri, projection, buildUserSelection(table, uri, selection),
        selectionArgs, sortOrder);
  }

  @Override
  protected Cursor queryRecords(SQLiteDatabase db, DBConfig.Table table, Uri uri, String[] projection,
      String selection, String[] selectionArgs, String sortOrder) {
    return super.queryRecords(db, table, uri, projection, buildUserSelection(table, uri, selection),
        selectionArgs, sortOrder);
  }

  @Override
  protected int update(SQLiteDatabase db, DBConfig.Table table, Uri uri, ContentValues values,
      String selection, String[] selectionArgs) {
    return super
        .update(db, table, uri, values, buildUserSelection(table, uri, selection), selectionArgs);
  }

  @Override
  protected int updateRecords(SQLiteDatabase db, DBConfig.Table table, Uri uri, ContentValues values,
      String selection, String[] selectionArgs) {
    return super.updateRecords(db, table, uri, values, buildUserSelection(table, uri, selection),
        selectionArgs);
  }

  /**
   * Queries the raw database and bypasses the provider overrides, so it applies buildUserSelection
   * itself. Only the first matching row is read, and no row gives null, which insert takes as
   * "name not stored yet". try-with-resources closes the cursor on every path.
   */
  private String queryUserConfigValue(SQLiteDatabase db, DBConfig.Table table, Uri uri,
      String name) {
    String sql = buildUserSelection(table, uri, SettingsColumns.NAME + "=?");
    try (Cursor cursor = db.query(CloudSettings.TABLE_NAME, new String[] {SettingsColumns.VALUE},
        sql, new String[] {String.valueOf(name)}, null, null, null)) {
      if (cursor != null && cursor.moveToNext()) {
        return CursorUtil.getString(cursor, SettingsColumns.VALUE);
      } else {
        return null;
      }
    }
  }
}
