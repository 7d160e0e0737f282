package com.braranor.backup.composer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * A test's own multimedia message store (authorities "mms" and "mms-sms"): messages, their
 * addresses (mms/ID/addr), their parts (mms/ID/part) with each part's data in a file
 * (mms/part/ID), the inbox and sent boxes, and one thread per recipient set.
 */
public class MmsTestProvider extends ContentProvider {
    static final String[] SCHEMA = {
            "CREATE TABLE pdu (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER, read INTEGER DEFAULT 0,"
                    + " sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER,"
                    + " v INTEGER, m_size INTEGER, pri INTEGER, tr_id TEXT, locked INTEGER DEFAULT 0, rr INTEGER,"
                    + " d_rpt INTEGER, msg_box INTEGER, seen INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1,"
                    + " text_only INTEGER DEFAULT 0)",
            "CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT, type INTEGER, charset INTEGER)",
            "CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, seq INTEGER, ct TEXT, name TEXT, chset INTEGER,"
                    + " cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT)",
            "CREATE TABLE threads (_id INTEGER PRIMARY KEY, recipients TEXT UNIQUE)"};
    static SQLiteDatabase shared;
    private SQLiteDatabase db;

    /** Registers an empty store under both authorities and gives its database. */
    public static SQLiteDatabase register() {
        shared = null;
        Robolectric.setupContentProvider(MmsTestProvider.class, "mms");
        Robolectric.setupContentProvider(MmsTestProvider.class, "mms-sms");
        return shared;
    }

    @Override
    public boolean onCreate() {
        if (shared == null) {
            shared = SQLiteDatabase.create(null);
            for (String sql : SCHEMA) {
                shared.execSQL(sql);
            }
        }
        db = shared;
        return true;
    }

    private static String and(String a, String b) {
        return a == null ? b : "(" + a + ") AND " + b;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> segments = uri.getPathSegments();
        if ("mms-sms".equals(uri.getAuthority())) {
            String recipients = String.join(";", uri.getQueryParameters("recipient"));
            ContentValues cv = new ContentValues();
            cv.put("recipients", recipients);
            db.insertWithOnConflict("threads", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            Cursor c = db.rawQuery("SELECT _id FROM threads WHERE recipients = ?", new String[] {recipients});
            c.moveToFirst();
            MatrixCursor result = new MatrixCursor(new String[] {"_id"});
            result.addRow(new Object[] {c.getLong(0)});
            c.close();
            return result;
        }
        String table = "pdu";
        String where = selection;
        if (segments.size() == 1 && segments.get(0).equals("inbox")) {
            where = and(selection, "msg_box = 1");
        } else if (segments.size() == 1 && segments.get(0).equals("sent")) {
            where = and(selection, "msg_box = 2");
        } else if (segments.size() == 1) {
            where = and(selection, "_id = " + Long.parseLong(segments.get(0)));
        } else if (segments.size() == 2) {
            table = segments.get(1).equals("addr") ? "addr" : "part";
            where = and(selection, (table.equals("addr") ? "msg_id = " : "mid = ") + Long.parseLong(segments.get(0)));
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        return builder.query(db, projection, where, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> segments = uri.getPathSegments();
        ContentValues cv = new ContentValues(values);
        String table = "pdu";
        if (segments.size() == 2) {
            table = segments.get(1).equals("addr") ? "addr" : "part";
            cv.put(table.equals("addr") ? "msg_id" : "mid", Long.parseLong(segments.get(0)));
        } else {
            // the store gives each new message its own id
            cv.remove("_id");
        }
        long id = db.insertOrThrow(table, null, cv);
        if (table.equals("part")) {
            // like the platform's store, only parts other than text and SMIL keep a data file
            String ct = cv.getAsString("ct");
            if ("text/plain".equals(ct) || "application/smil".equals(ct)) {
                return ContentUris.withAppendedId(Uri.parse("content://mms/part"), id);
            }
            ContentValues data = new ContentValues();
            data.put("_data", new File(getContext().getCacheDir(), "part_" + id).getPath());
            db.update("part", data, "_id = " + id, null);
            return partData(getContext(), id);
        }
        return ContentUris.withAppendedId(Uri.parse("content://mms/" + (table.equals("pdu") ? "" : segments.get(0) + "/" + table)), id);
    }

    /** A part's data lives in a file, read and written through the part's URI. */
    static Uri partData(Context context, long id) {
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://mms/part"), id);
        File file = new File(context.getCacheDir(), "part_" + id);
        ShadowContentResolver resolver = Shadows.shadowOf(context.getContentResolver());
        try {
            resolver.registerOutputStream(uri, new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
        resolver.registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
