/*
 * Scopes the snapshot database's datamap table by a sync_type value carried in each request URI,
 * on top of the NBProvider base. Query, update, updateRecords, delete and deleteRecords rewrite
 * their selection through applySyncTypeFilter before delegating. Insert stamps the same value into
 * the new row, so each sync type reads and writes its own rows through these paths. Other tables
 * pass through unchanged, and the table layout comes from an XML config in the app assets.
 */
package cn.dradaria.cloud.sync.snapshot;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import cn.dradaria.cloud.common.provider.DBConfig;
import cn.dradaria.cloud.common.provider.NBProvider;
import cn.dradaria.cloud.utils.ContentUriUtil;

import java.io.IOException;
import java.io.InputStream;

public class SnapshotProvider extends NBProvider {

    @Override
    protected int delete(SQLiteDatabase db, DBConfig.Table table, Uri uri, String selection, String[] selectionArgs) {
        selection = applySyncTypeFilter(table, uri, selection);
        return super.delete(db, table, uri, selection, selectionArgs);
    }

    @Override
    protected int deleteRecords(SQLiteDatabase db, DBConfig.Table table, Uri uri, String selection, String[] selectionArgs) {
        selection = applySyncTypeFilter(table, uri, selection);
        return super.deleteRecords(db, table, uri, selection, selectionArgs);
    }

    @Override
    protected InputStream getConfigInputStream() throws IOException {
        // Opened from the app assets; an IOException from opening it propagates to the caller.
        return getContext().getAssets().open("sync_snapshot/snapshot_database_config.xml");
    }

    @Override
    protected Uri insert(SQLiteDatabase db, DBConfig.Table table, Uri uri, ContentValues values) {
        if ("datamap".equals(table.name)) {
            // Overwrites any sync_type the caller placed in values, so the URI decides the row's
            // type. A URI with sync_type=3 inserts 3 even if values held 5.
            values.put("sync_type", getSyncType(uri));
        }
        return super.insert(db, table, uri, values);
    }

    @Override
    protected Cursor query(SQLiteDatabase db, DBConfig.Table table, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        selection = applySyncTypeFilter(table, uri, selection);
        return super.query(db, table, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    protected int update(SQLiteDatabase db, DBConfig.Table table, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        selection = applySyncTypeFilter(table, uri, selection);
        return super.update(db, table, uri, values, selection, selectionArgs);
    }

    @Override
    protected int updateRecords(SQLiteDatabase db, DBConfig.Table table, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        selection = applySyncTypeFilter(table, uri, selection);
        return super.updateRecords(db, table, uri, values, selection, selectionArgs);
    }

    private long getSyncType(Uri uri) {
        // Value comes from the URI's sync_type parameter, with 0L passed as the fallback.
        return ContentUriUtil.getLongParam(uri, "sync_type", 0L);
    }

    @Override
    protected Cursor queryRecords(SQLiteDatabase db, DBConfig.Table table, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return super.queryRecords(db, table, uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * For example, sync_type 3 with selection "a=?" gives "sync_type=3 AND (a=?)", and an empty
     * selection gives just "sync_type=3". Other tables keep the selection as passed.
     */
    private String applySyncTypeFilter(DBConfig.Table table, Uri uri, String selection) {
        if ("datamap".equals(table.name)) {
            // The value is inlined as a number rather than a ? placeholder, so the caller's
            // selectionArgs still line up with its own placeholders.
            String filter = "sync_type" + "=" + getSyncType(uri);
            if (!TextUtils.isEmpty(selection)) {
                // Parentheses keep an OR inside the scope: "a=1 OR b=2" becomes "sync_type=3 AND
                // (a=1 OR b=2)" rather than letting b=2 match rows of any type.
                filter += " AND (" + selection + ")";
            }
            return filter;
        }
        return selection;
    }

}
