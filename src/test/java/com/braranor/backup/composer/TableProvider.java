package com.braranor.backup.composer;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * A test's own provider for an authority the platform under Robolectric lacks: an in-memory
 * SQLite database whose tables (and views) come from the given statements. A URI's path is the
 * table name with "/" turned into "_" (no path: the authority); a trailing numeric segment selects the row by _id.
 */
public class TableProvider extends ContentProvider {
    static String[] pendingSchema;
    private SQLiteDatabase db;

    /** Registers a fresh, empty provider for the authority. */
    public static TableProvider register(String authority, String... schema) {
        pendingSchema = schema;
        return Robolectric.setupContentProvider(TableProvider.class, authority);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String sql : pendingSchema) {
            db.execSQL(sql);
        }
        return true;
    }

    public SQLiteDatabase db() {
        return db;
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        StringBuilder sb = new StringBuilder();
        for (String s : segments) {
            if (s.matches("\\d+")) {
                break;
            }
            if (sb.length() > 0) sb.append('_');
            sb.append(s.replace('-', '_'));
        }
        return sb.length() > 0 ? sb.toString() : uri.getAuthority().replace('.', '_').replace('-', '_');
    }

    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            String byId = "_id=" + last;
            return selection == null ? byId : "(" + selection + ") AND " + byId;
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // like the platform's providers, the selection is wrapped in parentheses
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(uri));
        return crossProcess(builder.query(db, projection, where(uri, selection), args, null, null, sortOrder));
    }

    /** As a cursor handed across processes does, column names are matched ignoring case. */
    private static Cursor crossProcess(Cursor cursor) {
        return new CursorWrapper(cursor) {
            @Override
            public int getColumnIndex(String name) {
                String[] names = getColumnNames();
                for (int i = 0; i < names.length; i++) {
                    if (names[i].equalsIgnoreCase(name)) return i;
                }
                return -1;
            }

            @Override
            public int getColumnIndexOrThrow(String name) {
                int index = getColumnIndex(name);
                if (index < 0) throw new IllegalArgumentException("column '" + name + "' does not exist");
                return index;
            }
        };
    }

    /** The Bundle form the media queries use: selection, group-by and sort arguments. */
    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        if (args == null) {
            return query(uri, projection, null, null, null);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(uri));
        String[] sortColumns = args.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS);
        String sort = args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
        if (sortColumns != null) {
            sort = String.join(",", sortColumns)
                    + (args.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION) == 1 ? " DESC" : " ASC");
        }
        return crossProcess(builder.query(db, projection, where(uri, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION)),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
                args.getString(ContentResolver.QUERY_ARG_SQL_GROUP_BY), null, sort));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow(table(uri), null, values == null ? new ContentValues() : values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
