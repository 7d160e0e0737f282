package com.braranor.backup.composer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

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
        return builder.query(db, projection, where(uri, selection), args, null, null, sortOrder);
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
