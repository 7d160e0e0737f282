/*
 * Holds the content URI and column names of a content provider table that keeps per-record sync
 * state. getUri builds that table's URI for one sync type. It does this by appending the type's
 * integer value as a sync_type parameter.
 */
package cn.dradaria.cloud.sync.common.snapshot;

import android.net.Uri;

import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.utils.ContentUriUtil;

public final class Snapshot {
	
	private static final String AUTHORITY = "com.talletia.cloud.SyncSnapshot";
    /**
     * The authority and both URIs are private, so callers can reach the table only through getUri.
     */
    private static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    
	public static final String TABLE_NAME = "datamap";
    private static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
            TABLE_NAME);
    
    public static String _ID = "_id";

    public static final String RAW_DATA_ID = "raw_data_id";

    public static final String SYNC_TYPE = "sync_type";

    /**
     * The constant is named SYNC_VERSION but its column is last_sync, and DATA_VERSION maps to the
     * column version.
     */
    public static final String SYNC_VERSION = "last_sync";

    public static final String DATA_VERSION = "version";
    
    public static final String DELETED = "deleted";
    
    public static final String USER_ID = "user_id";
    
    public static final String SERVER_ID = "server_id";
    
    public static final String TOKEN = "token";
    
    public static Uri getUri(SyncType syncType) {
        // The parameter key is the same string as the SYNC_TYPE column name.
        return ContentUriUtil.addLongParam(CONTENT_URI, SYNC_TYPE,
                syncType.intValue());
    }
}
