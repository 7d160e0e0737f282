package cn.dradaria.cloud.common.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A SQLite provider whose tables come from the subclass's config stream (see DBConfig).
 * content://authority/table goes to delete/insert/query/update, content://authority/table/# to
 * deleteRecords/queryRecords/updateRecords, which add "_id=#" to the selection. Subclasses hook in by
 * overriding these and calling super.
 */
public abstract class NBProvider extends ContentProvider {
    private DBConfig mConfig;
    private SQLiteOpenHelper mHelper;

    protected abstract InputStream getConfigInputStream() throws IOException;

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase getDatabase() {
        if (mHelper == null) {
            try (InputStream in = getConfigInputStream()) {
                mConfig = DBConfig.parse(in);
            } catch (IOException e) {
                throw new IllegalStateException("no database config", e);
            }
            mHelper = new SQLiteOpenHelper(getContext(), mConfig.name, null, mConfig.version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (DBConfig.Table table : mConfig.tables) {
                        db.execSQL(table.createSql());
                    }
                }

                /** A new schema version starts from empty tables. */
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    for (DBConfig.Table table : mConfig.tables) {
                        db.execSQL("DROP TABLE IF EXISTS " + table.name);
                    }
                    onCreate(db);
                }
            };
        }
        return mHelper.getWritableDatabase();
    }

    private DBConfig.Table getTable(Uri uri) {
        List<String> segments = uri.getPathSegments();
        getDatabase();
        DBConfig.Table table = segments.isEmpty() ? null : mConfig.getTable(segments.get(0));
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    private static boolean isRecordUri(Uri uri) {
        return uri.getPathSegments().size() > 1;
    }

    private static String withId(Uri uri, String selection) {
        String idSelection = "_id=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? idSelection : idSelection + " AND (" + selection + ")";
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        DBConfig.Table table = getTable(uri);
        Cursor cursor = isRecordUri(uri)
                ? queryRecords(getDatabase(), table, uri, projection, selection, selectionArgs, sortOrder)
                : query(getDatabase(), table, uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        Uri result = insert(getDatabase(), getTable(uri), uri, values);
        if (result != null) {
            notifyChange(uri);
        }
        return result;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        DBConfig.Table table = getTable(uri);
        int count = isRecordUri(uri)
                ? deleteRecords(getDatabase(), table, uri, selection, selectionArgs)
                : delete(getDatabase(), table, uri, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        DBConfig.Table table = getTable(uri);
        int count = isRecordUri(uri)
                ? updateRecords(getDatabase(), table, uri, values, selection, selectionArgs)
                : update(getDatabase(), table, uri, values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    protected Cursor query(SQLiteDatabase db, DBConfig.Table table, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table.name, projection, selection, selectionArgs, null, null, sortOrder);
    }

    protected Cursor queryRecords(SQLiteDatabase db, DBConfig.Table table, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table.name, projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
    }

    /** Returns the new row's URI, or null when the insert failed. */
    protected Uri insert(SQLiteDatabase db, DBConfig.Table table, Uri uri, ContentValues values) {
        long id = db.insert(table.name, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    protected int delete(SQLiteDatabase db, DBConfig.Table table, Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table.name, selection, selectionArgs);
    }

    protected int deleteRecords(SQLiteDatabase db, DBConfig.Table table, Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table.name, withId(uri, selection), selectionArgs);
    }

    protected int update(SQLiteDatabase db, DBConfig.Table table, Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return db.update(table.name, values, selection, selectionArgs);
    }

    protected int updateRecords(SQLiteDatabase db, DBConfig.Table table, Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        return db.update(table.name, values, withId(uri, selection), selectionArgs);
    }
}
