/*
 * Static helpers that store typed settings as name/value strings behind the userconfig content
 * URI. BaseSettings does the work: getters query the value column for a name and parse it, falling
 * back to a default, and setters format the value as a string and insert it, which the provider
 * turns into an update when that user already has the name. User and App fix the URI to
 * CONTENT_URI and the user id to -1 or 0, so callers pass only a resolver, a key and a value.
 */
package cn.dradaria.cloud.settings.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import cn.dradaria.cloud.settings.common.CloudSettingsContract.SettingsColumns;
import cn.dradaria.cloud.utils.ContentUriUtil;
import cn.dradaria.cloud.utils.LogUtil;

/**
 * User id -1 selects the settings of the signed-in account, 0 the app-wide settings.
 */
public class CloudSettings implements SettingsColumns {
  private static final String TAG = "CloudSettings";

  /**
   * The provider compares table names against this same constant to decide which table gets
   * per-user scoping.
   */
  public static final String TABLE_NAME = "userconfig";
  public static final Uri CONTENT_URI =
      Uri.withAppendedPath(CloudSettingsContract.AUTHORITY_URI, TABLE_NAME);

  public static class BaseSettings {
    /**
     * The key is bound as a selection argument, never concatenated into the clause.
     */
    private static final String NAME_EQ_PLACEHOLDER = NAME + "=?";

    /**
     * The projection is only the value column, which is why getString reads column index 0.
     */
    private static final String[] SELECT_VALUE = new String[] {VALUE};

    /**
     * Boolean.parseBoolean does not throw: any stored text other than "true" in any letter case
     * gives false. The default is returned only when no value is found.
     */
    public static boolean getBoolean(final ContentResolver resolver, final Uri baseUri, int userId,
        final String key, boolean defaultVal) {
      final String value = getString(resolver, baseUri, userId, key);
      if (value != null) {
        try {
          defaultVal = Boolean.parseBoolean(value);
        } catch (final NumberFormatException e) {
        }
      }
      return defaultVal;
    }

    /**
     * A stored value that does not parse, such as "abc", leaves the default in place.
     */
    public static float getFloat(final ContentResolver resolver, final Uri baseUri, int userId,
        final String key, final float defaultVal) {
      final String value = getString(resolver, baseUri, userId, key);
      float result = defaultVal;
      if (value != null) {
        try {
          result = Float.parseFloat(value);
        } catch (final NumberFormatException e) {
        }
      }
      return result;
    }

    /**
     * Values such as "12.5" or numbers outside the int range fail to parse and give the default.
     */
    public static int getInt(final ContentResolver resolver, final Uri baseUri, int userId,
        final String key, final int defaultVal) {
      final String value = getString(resolver, baseUri, userId, key);
      int result = defaultVal;
      if (value != null) {
        try {
          result = Integer.parseInt(value);
        } catch (final NumberFormatException e) {
        }
      }
      return result;
    }

    /**
     * Parsing works as in getInt, but with long range.
     */
    public static long getLong(final ContentResolver resolver, final Uri baseUri, int userId,
        final String key, final long defaultVal) {
      final String value = getString(resolver, baseUri, userId, key);
      long result = defaultVal;
      if (value != null) {
        try {
          result = Long.parseLong(value);
        } catch (final NumberFormatException e) {
        }
      }
      return result;
    }

    /**
     * Only user id 0 is written into the URI, as a user_id parameter. Any other id, -1 or
     * otherwise, leaves the URI unchanged, so the provider falls back to the signed-in account.
     */
    public static String getString(final ContentResolver resolver, Uri baseUri, int userId,
        final String key) {
      Cursor cursor = null;
      if (userId == 0) {
        baseUri =
            ContentUriUtil.addLongParam(baseUri, SettingsColumns.USER_ID, userId);
      }
      try {
        cursor =
            resolver.query(baseUri, SELECT_VALUE, NAME_EQ_PLACEHOLDER, new String[] {key}, null,
                null);
        // A null cursor is logged and treated as a missing key, so the typed getters return their
        // default.
        if (cursor == null) {
          LogUtil.w(TAG, "Can't get key " + key + " from " + baseUri);
          return null;
        }

        // Only the first row counts, and an empty cursor means the key is absent.
        return cursor.moveToNext() ? cursor.getString(0) : null;
      } finally {
        if (cursor != null)
          cursor.close();
      }
    }

    /**
     * The user id rule matches getString. Through the provider, an existing name for that user is
     * updated in place. The method returns true once insert returns; only an SQLException gives
     * false, and the insert's result is not checked.
     */
    public static boolean putString(final ContentResolver resolver, Uri baseUri, int userId,
        final String key, final String value) {
      try {
        ContentValues values = new ContentValues();
        if (userId == 0) {
          baseUri =
              ContentUriUtil.addLongParam(baseUri, SettingsColumns.USER_ID, userId);
        }
        values.put(NAME, key);
        values.put(VALUE, value);
        resolver.insert(baseUri, values);
        return true;
      } catch (final SQLException e) {
        LogUtil.w(TAG, "Can't set key " + key + " in " + baseUri, e);
        return false;
      }
    }

    /**
     * The put helpers store the toString form, for example putFloat 1.5f stores "1.5" and putInt
     * 42 stores "42", which the matching getters parse back.
     */
    public static boolean putBoolean(final ContentResolver resolver, final Uri baseUri, int userId,
        final String key, final boolean value) {
      return putString(resolver, baseUri, userId, key, Boolean.toString(value));
    }

    public static boolean putFloat(final ContentResolver resolver, final Uri baseUri, int userId,
        final String key, final float value) {
      return putString(resolver, baseUri, userId, key, Float.toString(value));
    }

    public static boolean putInt(final ContentResolver resolver, final Uri baseUri, int userId,
        final String key, final int value) {
      return putString(resolver, baseUri, userId, key, Integer.toString(value));
    }

    public static boolean putLong(final ContentResolver resolver, final Uri baseUri, int userId,
        final String key, final long value) {
      return putString(resolver, baseUri, userId, key, Long.toString(value));
    }
  }

  /**
   * User id -1 is never sent in the URI, so these calls read and write the signed-in account's
   * rows.
   */
  public static class User extends BaseSettings {

    public static boolean getBoolean(final ContentResolver resolver, final String key,
        final boolean def) {
      return BaseSettings.getBoolean(resolver, CONTENT_URI, -1, key, def);
    }

    public static float getFloat(final ContentResolver resolver, final String key,
        final float def) {
      return BaseSettings.getFloat(resolver, CONTENT_URI, -1, key, def);
    }

    public static int getInt(final ContentResolver resolver, final String key, final int def) {
      return BaseSettings.getInt(resolver, CONTENT_URI, -1, key, def);
    }

    public static long getLong(final ContentResolver resolver, final String key, final long def) {
      return BaseSettings.getLong(resolver, CONTENT_URI, -1, key, def);
    }

    public static String getString(final ContentResolver resolver, final String key) {
      return BaseSettings.getString(resolver, CONTENT_URI, -1, key);
    }

    public static boolean putBoolean(final ContentResolver resolver, final String key,
        final boolean value) {
      return BaseSettings.putBoolean(resolver, CONTENT_URI, -1, key, value);

    }

    public static boolean putFloat(final ContentResolver resolver, final String name,
        final float value) {
      return BaseSettings.putFloat(resolver, CONTENT_URI, -1, name, value);
    }

    public static boolean putInt(final ContentResolver resolver, final String name, final int value) {
      return BaseSettings.putInt(resolver, CONTENT_URI, -1, name, value);
    }

    public static boolean putLong(final ContentResolver resolver, final String name,
        final long value) {
      return BaseSettings.putLong(resolver, CONTENT_URI, -1, name, value);
    }

    public static boolean putString(final ContentResolver resolver, final String name,
        final String value) {
      return BaseSettings.putString(resolver, CONTENT_URI, -1, name, value);
    }
  }

  /**
   * User id 0 is sent explicitly in the URI, so these rows sit under user_id 0, shared by the app
   * and not tied to an account.
   */
  public static class App extends BaseSettings {

    public static boolean getBoolean(final ContentResolver resolver, final String key,
        boolean defaultVal) {
      return BaseSettings.getBoolean(resolver, CONTENT_URI, 0,
          key, defaultVal);
    }

    public static float getFloat(final ContentResolver resolver, final String key,
        final float defaultVal) {
      return BaseSettings.getFloat(resolver, CONTENT_URI, 0,
          key, defaultVal);
    }

    public static int getInt(final ContentResolver resolver, final String key,
        final int defaultVal) {
      return BaseSettings.getInt(resolver, CONTENT_URI, 0, key,
          defaultVal);
    }

    public static long getLong(final ContentResolver resolver, final String key,
        final long defaultVal) {
      return BaseSettings.getLong(resolver, CONTENT_URI, 0,
          key, defaultVal);
    }

    public static String getString(final ContentResolver resolver, final String key) {
      return BaseSettings.getString(resolver, CONTENT_URI, 0,
          key);
    }

    public static boolean putBoolean(final ContentResolver resolver, final String key,
        final boolean value) {
      return BaseSettings.putBoolean(resolver, CONTENT_URI, 0,
          key, value);

    }

    public static boolean putFloat(final ContentResolver resolver, final String key,
        final float value) {
      return BaseSettings.putFloat(resolver, CONTENT_URI, 0,
          key, value);
    }

    public static boolean putInt(final ContentResolver resolver, final String key, final int value) {
      return BaseSettings.putInt(resolver, CONTENT_URI, 0, key,
          value);
    }

    public static boolean putLong(final ContentResolver resolver, final String key,
        final long value) {
      return BaseSettings.putLong(resolver, CONTENT_URI, 0,
          key, value);
    }

    public static boolean putString(final ContentResolver resolver, final String key,
        final String value) {
      return BaseSettings.putString(resolver, CONTENT_URI, 0,
          key, value);
    }

  }
}
