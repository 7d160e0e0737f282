/*
 * Abstract base that stores a database name and a current and old version number, and leaves table
 * creation and upgrade to subclasses that receive an open SQLiteDatabase.
 */
package com.dranotec.sdk.repository.sqlitetools.action;

import android.database.sqlite.SQLiteDatabase;

public abstract class DbAction {

    protected String mDbName;

    protected int currentVersion;

    protected int oldVersion;


    public DbAction(String dbName, int currentVersion, int oldVersion) {
        this.mDbName = dbName;
        this.currentVersion = currentVersion;
        this.oldVersion = oldVersion;
    }

    public abstract void createTable(SQLiteDatabase db);

    /**
     * The version pair comes in as arguments, apart from the stored fields, so these values may
     * differ from the getters.
     */
    public abstract void upgrade(SQLiteDatabase db, int oldVersion, int currentVersion);

    public int getCurrentVersion() {
        return currentVersion;
    }

    public String getDbName(){
        return mDbName;
    }

    public int getOldVersion() {
        return oldVersion;
    }
}
