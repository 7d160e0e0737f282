/*
 * Opens the SQLite database Reyun.db at schema version 2 and creates its game and audit tables.
 * SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the stored version is
 * older. Either path leaves the same audit table in place.
 */
package com.dradaria.reyun.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Describe: 数据库帮助类
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes onUpgrade run on existing installs, which adds audit only when the stored
     * version is below 2.
     */
    private final static int DATABASE_VERSION = 2;
    private final static String DATABASE_NAME = "Reyun.db";

    /**
     * 构造方法
     * 
     * @param context
     *            上下文
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 创建表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTableSql = "CREATE TABLE IF NOT EXISTS game(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "what char, " + "value BLOB, " + "priority INTEGER);";
        db.execSQL(createTableSql);

        String createAuditSql = "CREATE TABLE IF NOT EXISTS audit(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "account_id char, " + "day INTEGER, " + "event_name TEXT, "
                + "count INTEGER, " + "timestamp INTEGER);";
        db.execSQL(createAuditSql);
    }

    /**
     * 升级表结构
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 database only gains the audit table, and game is left as it is. IF NOT
        // EXISTS keeps the statement harmless if audit is already there.
        if(oldVersion < 2) {
            String createAuditSql = "CREATE TABLE IF NOT EXISTS audit(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "account_id char, " + "day INTEGER, " + "event_name TEXT, "
                    + "count INTEGER, " + "timestamp INTEGER);";
            db.execSQL(createAuditSql);
        }
    }
}
