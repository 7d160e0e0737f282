package cn.dradaria.cloud.settings.common;

import android.net.Uri;

/**
 * Contract of the cloud settings content provider.
 */

public class CloudSettingsContract {
  /**
   * Authority of the settings provider. Contract URIs are built from it.
   */
  public final static String AUTHORITY = "com.talletia.cloud.settings";
  public final static Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

  /**
   * Column names of the userconfig table.
   */
  public interface SettingsColumns {
    /** unique index */
    String _ID = "_id";

    /** 键 */
    String NAME = "name";

    /** 值 */
    String VALUE = "value";

    /** 用户id */
    String USER_ID = "user_id";
  }
}
