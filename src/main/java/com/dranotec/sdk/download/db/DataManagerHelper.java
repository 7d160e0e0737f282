package com.dranotec.sdk.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The downloads table (table 1): one row per download, keyed by _id, its target in _data.
 */
public class DataManagerHelper {

    public static final int TABLE_DOWNLOADS = 1;
    private static final String TABLE = "downloads";
    private static final int HEADER_COUNT = 5;
    private static DbHelper sHelper;

    private final DbHelper mHelper;

    public DataManagerHelper(Context context) {
        synchronized (DataManagerHelper.class) {
            if (sHelper == null) {
                sHelper = new DbHelper(context.getApplicationContext());
            }
            mHelper = sHelper;
        }
    }

    public Long insert(ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        return id < 0 ? null : id;
    }

    public Cursor query(int table, String[] columns, String where, String[] args, String groupBy, String order) {
        return mHelper.getReadableDatabase().query(TABLE, columns, where, args, groupBy, null, order);
    }

    public Cursor query(String[] columns, String where, String[] args, String order) {
        return query(TABLE_DOWNLOADS, columns, where, args, null, order);
    }

    /** With an id, only that row (the where clause is then ignored). */
    public int update(int table, ContentValues values, String where, String[] args, String id) {
        if (id != null) {
            return updateById(values, id);
        }
        return values.size() == 0 ? 0 : mHelper.getWritableDatabase().update(TABLE, values, where, args);
    }

    public int updateById(ContentValues values, String id) {
        return mHelper.getWritableDatabase().update(TABLE, values, "_id=?", new String[]{id});
    }

    public int delete(int table, String where, String[] args, String id) {
        if (id != null) {
            return deleteById(id);
        }
        return mHelper.getWritableDatabase().delete(TABLE, where, args);
    }

    public int deleteById(String id) {
        return mHelper.getWritableDatabase().delete(TABLE, "_id=?", new String[]{id});
    }

    /** Downloads that stopped before finishing (paused by the user or by an error). */
    public Cursor queryPauseData() {
        return query(null, "download_status=3 or download_status=4", null, "_id");
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "tob_download.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " _data TEXT, name TEXT, url TEXT, file_id TEXT, total_size INTEGER DEFAULT 0,"
                    + " size INTEGER DEFAULT 0, mimetype TEXT, download_status INTEGER, allow_mobile_download INTEGER DEFAULT 1");
            for (int i = 0; i < HEADER_COUNT; i++) {
                sql.append(", head_parameter").append(i).append(" TEXT");
            }
            db.execSQL(sql.append(")").toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
