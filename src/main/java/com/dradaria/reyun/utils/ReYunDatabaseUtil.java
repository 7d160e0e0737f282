package com.dradaria.reyun.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradaria.reyun.sdk.AuditData;
import com.dradaria.reyun.sdk.DBHelper;
import com.dradaria.reyun.sdk.QueryData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The cached events (table game) and the per-day event counts for auditing (table audit) of Reyun.db.
 * open/close count their users, so nested users share one connection.
 */
public class ReYunDatabaseUtil {
    private static final long DAY = 24L * 3600 * 1000;
    private static ReYunDatabaseUtil instance;
    private final DBHelper helper;
    private SQLiteDatabase db;
    private int users;

    private ReYunDatabaseUtil(Context context) {
        helper = new DBHelper(context.getApplicationContext());
    }

    public static synchronized ReYunDatabaseUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ReYunDatabaseUtil(context);
        }
        return instance;
    }

    public synchronized void open() {
        if (users++ == 0) {
            db = helper.getWritableDatabase();
        }
    }

    public synchronized void close() {
        if (users > 0 && --users == 0) {
            db.close();
            db = null;
        }
    }

    synchronized void insertEvent(ContentValues values) {
        db.insert("game", null, values);
    }

    public synchronized int countEvents() {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM game", null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * The oldest events, at most limit of them (-1 for all): their ids in names, and their payloads
     * as texts in keys when asText, else as a JSON array in jsonData.
     */
    public synchronized QueryData queryEvents(int limit, boolean asText) {
        ArrayList<String> ids = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        JSONArray array = new JSONArray();
        try (Cursor cursor = db.query("game", new String[]{"_id", "value"}, null, null, null, null, "_id",
                limit < 0 ? null : String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
                byte[] value = cursor.getBlob(1);
                String utf8 = new String(value, StandardCharsets.UTF_8);
                try {
                    JSONObject json = new JSONObject(utf8);
                    texts.add(utf8);
                    array.put(json);
                } catch (JSONException e) {
                    String raw = new String(value, StandardCharsets.ISO_8859_1);
                    texts.add(raw);
                    array.put(raw);
                }
            }
        }
        return asText ? new QueryData(ids, null, texts) : new QueryData(ids, array, null);
    }

    public synchronized void deleteEvent(String id) {
        db.delete("game", "_id=?", new String[]{id});
    }

    /** Counts one event of the account on the day of the time given (ms). */
    public synchronized void saveEvent(String event, String accountId, long time) {
        long day = time / DAY;
        String[] args = {accountId == null ? "" : accountId, String.valueOf(day), event};
        try (Cursor cursor = db.query("audit", new String[]{"_id", "count"}, "account_id=? AND day=? AND event_name=?",
                args, null, null, null)) {
            ContentValues values = new ContentValues();
            values.put("timestamp", time);
            if (cursor.moveToFirst()) {
                values.put("count", cursor.getLong(1) + 1);
                db.update("audit", values, "_id=?", new String[]{cursor.getString(0)});
            } else {
                values.put("account_id", args[0]);
                values.put("day", day);
                values.put("event_name", event);
                values.put("count", 1);
                db.insert("audit", null, values);
            }
        }
    }

    /** The counts recorded up to the time given. */
    public synchronized List<AuditData> queryAudits(long timestamp) {
        List<AuditData> audits = new ArrayList<>();
        try (Cursor cursor = db.query("audit", new String[]{"event_name", "day", "count"}, "timestamp<=?",
                new String[]{String.valueOf(timestamp)}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                AuditData audit = new AuditData();
                audit.event = cursor.getString(0);
                audit.date = cursor.getLong(1) * DAY;
                audit.count = cursor.getLong(2);
                audit.properties = new java.util.HashMap<>();
                audit.properties.put("event", audit.event);
                audit.properties.put("date", audit.date);
                audit.properties.put("count", audit.count);
                audits.add(audit);
            }
        }
        return audits;
    }

    public synchronized void deleteAudits(long timestamp) {
        db.delete("audit", "timestamp<=?", new String[]{String.valueOf(timestamp)});
    }
}
