/*
 * Holds one SQLiteDatabase opened from a file path. The one-argument constructor opens an existing
 * file read-only. The two-argument one opens it read-write and creates it if needed. Both disable
 * localized collators. createTable builds and runs a CREATE TABLE IF NOT EXISTS statement with an
 * autoincrement _id followed by the given columns.
 */
package com.braranor.backup.format.db;

import android.database.sqlite.SQLiteDatabase;

import com.braranor.log.ASlog;

import java.util.ArrayList;

public class OkbDBInterface {

	SQLiteDatabase database;
	
	public OkbDBInterface(String path) {
		database = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY
						| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	public OkbDBInterface(String path, SQLiteDatabase.CursorFactory cursorFactory) {
		database = SQLiteDatabase.openDatabase(path, cursorFactory,
				SQLiteDatabase.OPEN_READWRITE
						| SQLiteDatabase.CREATE_IF_NECESSARY
						| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void createTable(SQLiteDatabase db, String name,
			ArrayList<KeyedValue> tableItems) {
		// Runs on the db argument, not on this object's field. Example: name "system" with name
		// TEXT and value TEXT builds "CREATE TABLE IF NOT EXISTS system(_id INTEGER PRIMARY KEY
		// AUTOINCREMENT, name TEXT, value TEXT )".
		String createTableSQL = new String();
		createTableSQL += "CREATE TABLE IF NOT EXISTS" + " " + name + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
		int count = tableItems.size();
		for (int i = 0; i < count; i++) {
			KeyedValue keyedValue = tableItems.get(i);
			createTableSQL += keyedValue.key + " " + keyedValue.value;
			createTableSQL += (i == count - 1) ? "" : ",";
			createTableSQL += " ";
		}
		createTableSQL += ")";
		// SQL errors are logged and swallowed, so the method returns normally even when no table
		// was made.
		try {
			db.execSQL(createTableSQL);
		} catch (Exception e) {
			ASlog.errorTagged("YMDB", e.toString());
		}
	}
}
