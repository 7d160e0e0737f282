package cn.dradaria.cloud.ali.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cn.dradaria.cloud.utils.LogUtil;

public class ALiTransferProvider extends ContentProvider {
    private static final String TAG = "Transfer";
    /**
     * The authority for the transfer provider
     */
    public static final String AUTHORITY = "com.talletia.cloud.ali.transfer";
    private static final String TRANSFER = "transfer";
    public static final Uri TRANSFER_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TRANSFER);

    /**
     * 信息返回结果列集合
     */
    public static final String[] results_columns = { DbOpenHelper.KEY_ID, DbOpenHelper.KEY_REQUESTID,
            DbOpenHelper.KEY_TASKID,
            DbOpenHelper.KYE_SOURCE, DbOpenHelper.KEY_TARGET, DbOpenHelper.KEY_PERSECOND, DbOpenHelper.KEY_TYPE,
            DbOpenHelper.KEY_TASKCODE, DbOpenHelper.KEY_POLICY, DbOpenHelper.KEY_ISDIR,
            DbOpenHelper.KEY_CURRENTSIZE, DbOpenHelper.KEY_TOTALSIZE, DbOpenHelper.KEY_TASKTIMESECOND };
    /**
     * Create an Uri matcher for URI to see which URI is referenced.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * The match code for the transfer table.
     */
    public static final int TRANSFER_URI_CODE = 0;

    static {
        sUriMatcher.addURI(AUTHORITY, TRANSFER, TRANSFER_URI_CODE);
    }

    /**
     * The database that lies underneath this content provider
     */
    private static DbOpenHelper dbOpenHelper = null;

    /**
     * Guards the static dbOpenHelper, which every provider instance shares.
     */
    private static Object mLock = new Object();

    private Context mContext;

    /**
     * Closes the shared helper and clears it, so the next getDb call opens a new one.
     */
    public static void closeDB() {
        synchronized (mLock) {
            if (dbOpenHelper != null) {
                dbOpenHelper.close();
                dbOpenHelper = null;
            }
        }

    }

    /**
     * Creates the helper on first use, so a query after closeDB reopens the database.
     */
    private SQLiteDatabase getDb() {
        synchronized (mLock) {
            initDbOpenHelper();
            return dbOpenHelper.getWritableDatabase();
        }
    }

    /**
     * 初始化DbOpenHelper
     */
    private void initDbOpenHelper() {
        // The null check and the creation run under the same lock so two threads cannot create two
        // helpers.
        synchronized (mLock) {
            if (dbOpenHelper == null) {
                dbOpenHelper = new DbOpenHelper(mContext);
            }

        }
    }

    /**
     * check if the projection is valid one.
     * 
     * @param projection
     * @return
     */
    private boolean isProjectionValid(String[] projection) {
        // A null or empty projection passes and selects every column. Otherwise each name must
        // exactly match an entry in results_columns, with case counting.
        if (projection != null && projection.length > 0) {
            for (String column : projection) {
                boolean isValid = false;
                for (String resultColumn : results_columns) {
                    if (resultColumn.equals(column)) {
                        isValid = true;
                        break;
                    }
                }
                // no matching column, valid check failed
                if (!isValid) {
                    // One unknown column rejects the whole projection.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Content Provider 的delete方法
     * 
     * @param uri Criteria for the rows to delete.
     * @param selection An SQL statement to match, like SQL WHERE.
     * @param selectionArgs An array of Java Strings to be substituted for ? in selection, in order.
     * @return The number of rows from the database that were deleted.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        String tableName = getTableName(uri);
        if (null == tableName) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // Observers are notified only when at least one row was removed.
        int count = getDb().delete(tableName, selection, selectionArgs);

        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        if (tableName == null) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // The new row id is not returned; the caller gets back the uri it passed, and observers
        // are notified on every call.
        getDb().insert(tableName, null, values);
        mContext.getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public boolean onCreate() {
        // getContext is kept so that insert can use mContext later.
        mContext = getContext();
        initDbOpenHelper();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = null;
        LogUtil.d_tag(TAG, "query, current thread:" + Thread.currentThread().getName());

        tableName = getTableName(uri);
        if (tableName == null) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // Rejects any column outside results_columns before it reaches SQL.
        if (!isProjectionValid(projection)) {
            throw new IllegalArgumentException("projection is invalid");
        }
        // The group-by, having and limit arguments are all null.
        return getDb().query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        LogUtil.d_tag(TAG, "update");
        String tableName = null;

        tableName = getTableName(uri);
        if (tableName == null) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        int count = getDb().update(tableName, values, selection, selectionArgs);
        // As in delete, observers hear about the change only when a row was updated.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * get the table name
     * 
     * @param uri The uri
     * @return The table name
     */
    private String getTableName(Uri uri) {
        // Returns the transfer table for any uri; sUriMatcher is not consulted.
        return DbOpenHelper.DATABASE_TABLE;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
