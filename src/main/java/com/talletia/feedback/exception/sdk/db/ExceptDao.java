package com.talletia.feedback.exception.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talletia.feedback.exception.sdk.GlobalInfo;

import java.util.ArrayList;

/**
 * The exception records kept for feedback: one JSON text a record.
 */
public class ExceptDao extends SQLiteOpenHelper {
    private static final String TABLE = "exception";

    public ExceptDao() {
        this(GlobalInfo.context);
    }

    private ExceptDao(Context context) {
        super(context, "feedback_exception.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The ids of the records kept, oldest first. */
    public ArrayList<Integer> getExceptionCount() {
        ArrayList<Integer> ids = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id"}, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        }
        return ids;
    }

    public String getJsonString(int id) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"json"}, "_id=?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void deleteRecord(int id) {
        getWritableDatabase().delete(TABLE, "_id=?", new String[]{String.valueOf(id)});
    }
}
