/*
 * Copies rows between an Android content provider and a standalone SQLite file, in both
 * directions. backup() counts the provider rows and then passes through backupToPath and
 * copyTable. These build a table whose columns come from the cursor, and they insert every row in
 * one transaction, skipping rows whose key columns already match. restore() finds the file and
 * checks that it holds records. It may clear the provider first, then sends every row through
 * insertRow and finishes by broadcasting to a clock receiver. Subclasses supply the table, URI,
 * selection, key columns, version and value conversion. The Composer supplies the output path, the
 * progress counters and cancellation.
 */
package com.braranor.backup.format.db;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.common.PathInfo;
import com.braranor.backup.composer.Composer;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.RootWraper;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.braranor.util.ApplicationHelper;
import com.util.PlatformInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses choose which provider and table are copied. This base class fixes the order of the
 * steps and the integer result codes that every method returns.
 */
public abstract class DBBackup {
	public  String logTag = "DBBackup";

	protected Context context;
	protected Composer composer;
	/**
	 * Number of rows expected for the current operation. backup() sets it from the provider count
	 * and restore() sets it from the file's row count.
	 */
	int count = 0;
	/**
	 * finish() closes this cursor and clears it through releaseCursor().
	 */
	private Cursor cursor = null;
	private List<ContentValues> pendingRows = null;
	/**
	 * pendingCount is the number of entries at the front of pendingBatch that flushBatch() has not
	 * yet sent. BATCH_SIZE fixes the length of the array.
	 */
	private int pendingCount = 0;
	private static final int BATCH_SIZE = 50;
	private ContentValues[] pendingBatch = new ContentValues[BATCH_SIZE];

	/**
	 * insertRow() calls this for each restored row after the duplicate check. Returning null skips
	 * the row without counting it as an error.
	 */
	public abstract ContentValues convertValues(Context context, ContentValues values);

	/**
	 * context stays null when composer is null. Every method that reaches the context or the
	 * composer therefore needs a non-null composer.
	 */
	public DBBackup(Composer composer) {
		this.composer = composer;
		if (composer != null) {
			this.context = composer.getContext();
		}
	}

	// Result codes: 8193 success, 8194 failure, 8195 cancelled.
	private int copyTable(OkbDBInterface db, DBProvider provider) {
		// Reads the provider rows that match the subclass selection and writes them into
		// getTableName() in the backup file. The first row's column names define the schema.
		// setTransactionSuccessful is reached only after the last row. A cancel, a failed insert
		// or an exception therefore leaves the transaction to be rolled back in finally.
		Cursor c = null;
		try {
			c = provider.queryRows(getSelection(), getSelectionArgs());
			if (c == null)
				return 8194;

			c.moveToFirst();
			ArrayList<KeyedValue> keyedValues = buildColumns(c, c.getColumnCount());
			db.createTable(db.getDatabase(), getTableName(), keyedValues);

			db.getDatabase().beginTransaction();

			do {
				if (isCancelled()) {
					return 8195;
				}
				ContentValues r = provider.readRow(c, true);
				if (isValidRow(r)) {
					// A row already present in the backup table, judged by its key columns, is not
					// inserted again. It is still counted as done and as progress.
					if (isDuplicateInDatabase(db, r)) {
						ASlog.debug(logTag, "duplicate backup data, values=" + r.toString());
						composer.incrementDoneCount();
						composer.incrementProgress();
						continue;
					}
					long retId = db.getDatabase().insert(getTableName(), null, r);
					// SQLiteDatabase.insert returns -1 on failure. The whole copy then fails and
					// the open transaction is discarded.
					if (retId == -1) {
						ASlog.debug(logTag, "insert error");
						return 8194;
					}
					composer.incrementProgress();
				}
			} while (c.moveToNext());
			db.getDatabase().setTransactionSuccessful();

			return 8193;
		} catch (Exception e) {
			ASlog.error(logTag, e.getMessage());
			return 8194;
		} finally {
			if (c != null)
				c.close();
			if (db.getDatabase().inTransaction())
				db.getDatabase().endTransaction();
		}
	}

	/**
	 * Reads every row of the backup table and hands the rows to restoreRows. When the file's
	 * version equals getDbVersion, the cursor columns are copied as they are. Otherwise
	 * getColumns() is passed as the projection. An empty table counts as failure.
	 */
	private int restoreFromDatabase(OkbDBInterface db) {
		Cursor c = null;
		try {
			if (isCancelled()) {
				return 8195;
			}
			c = db.getDatabase().query(getTableName(), null, null, null, null, null, null);
			if (c == null || c.getCount() == 0)
				return 8194;
			c.moveToFirst();
			boolean matched = isVersionMatch(db.getDatabase());
			// onBeforeRestore runs after the version check and before the first insert. Subclasses
			// can use it to work on the opened backup database.
			onBeforeRestore(db);
			return restoreRows(c, matched);

		} catch (Exception e) {
			ASlog.debug(logTag, e.getMessage());
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return 8194;
	}

	/**
	 * Opens the database at path and stamps it with getDbVersion so that restore can compare
	 * versions later. Then it copies the rows. The result stays 9000 if opening or setting the
	 * version throws before copyTable runs.
	 */
	private int backupToPath(DBProvider provider, String path) {
		int result = 9000;
		OkbDBInterface db = null;
		try {
			db = new OkbDBInterface(path, null);
			db.getDatabase().setVersion(getDbVersion());
			result = copyTable(db, provider);
		} catch (Exception e) {
			ASlog.error(logTag, "startBackup:" + e.getMessage());
		} finally {
			if (db != null) {
				if (db.getDatabase() != null) {
					db.getDatabase().close();
				}
			}
		}
		return result;
	}

	/**
	 * Returns 8194 without opening anything when the file is missing.
	 */
	private int restoreFromPath(String path) {
		int result = 8194;
		OkbDBInterface db = null;
		if (!new File(path).exists())
			return 8194;
		try {
			db = new OkbDBInterface(path);
			result = restoreFromDatabase(db);
		} catch (Exception e) {
			ASlog.error(logTag, "ProcessDBRestore:" + e.getMessage());
		} finally {
			if (db != null) {
				if (db.getDatabase() != null) {
					db.getDatabase().close();
				}
			}
		}
		return result;
	}

	/**
	 * Builds the backup schema from the cursor's column names. _id and any name that starts with
	 * '-' are dropped. The four image columns get type BLOB and all other columns get TEXT. Every
	 * KeyedValue gets order 0, because order never changes. Example: columns _id, title and icon
	 * yield title TEXT and icon BLOB.
	 */
	private ArrayList<KeyedValue> buildColumns(Cursor cursor, int count) {
		ArrayList<KeyedValue> columns = new ArrayList<KeyedValue>();
		Integer order = 0;
		for (int i = 0; i < count; i++) {
			String columnName = cursor.getColumnName(i);
			if (columnName.equals("_id") || columnName.startsWith("-")) {
				continue;
			} else if (columnName.equals("icon") || columnName.equals("favicon")
					|| columnName.equals("thumbnail") || columnName.equals("touch_icon")) {
				columns.add(new KeyedValue(columnName, "BLOB", order));
			} else {
				columns.add(new KeyedValue(columnName, "TEXT", order));
			}
		}
		return columns;
	}

	/**
	 * Checks whether the backup table already holds a row that equals values on every key column.
	 * A non-empty key value becomes col=? with a bound argument. An empty or missing value matches
	 * NULL or the empty string, so an empty title becomes (title is null OR title=""). A null key
	 * list means no check, and an exception is logged and treated as not duplicate.
	 */
	private boolean isDuplicateInDatabase(OkbDBInterface db, ContentValues values) {
		Cursor c = null;
		try {
			List<String> keyColumns = getKeyColumns();
			StringBuffer where = new StringBuffer();
			String whereClause = null;
			String value = null;
			if (keyColumns == null) {
				return false;
			}
			List<String> whereArgs = new ArrayList<String>();
			for (int i = 0; i < keyColumns.size(); i++) {
				if (isExcludedColumn(keyColumns.get(i)))
					continue;

				if (i != 0)
					where.append(" AND ");
				// The cast needs key values stored as Strings. Any other type throws, and the row
				// is then treated as not duplicate.
				value = (String) values.get(keyColumns.get(i));
				if (value != null && value.length() > 0) {
					whereArgs.add(value);
					where.append(keyColumns.get(i));
					where.append("=?");
				} else {
					where.append("(");
					where.append(keyColumns.get(i));
					where.append(" is null OR ");
					where.append(keyColumns.get(i));
					where.append("=\"\")");
				}
			}
			whereClause = where.toString();
			String[] whereArgsArray = whereArgs.toArray(new String[0]);
			c = db.getDatabase().query(getTableName(), null, whereClause, whereArgsArray, null, null,
					null);
			if (c != null) {
				// When rows match, hasMatch makes the final decision. The default accepts any
				// match.
				return c.getCount() > 0 ? hasMatch(c) : false;
			}
		} catch (Exception ex) {
			ASlog.error(logTag, ex.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	public abstract List<String> getKeyColumns();

	public abstract void onBeforeRestore(OkbDBInterface db);

	public abstract String getDbFileName();

	public abstract int getDbVersion();

	public abstract String[] getColumns();

	public abstract String[] getSelectionArgs();

	public abstract String getSelection();

	public abstract String getTableName();

	public abstract Uri getContentUri();

	/**
	 * Receives the cursor of rows that match the key columns. Returning false lets the row be
	 * inserted despite the match.
	 */
	public boolean hasMatch(Cursor existingValues) {
		return true;
	}

	/**
	 * A rejected row is skipped in both directions. During backup it is not written. During
	 * restore it counts as progress but is not inserted.
	 */
	public boolean isValidRow(ContentValues values) {
		return true;
	}

	public long getDefaultId() {
		return 0;
	}

	protected boolean isCancelled() {
		return composer.isCancelled();
	}

	/**
	 * Uses the same key-column matching as isDuplicateInDatabase. The query goes through the
	 * ContentResolver to the live provider during restore.
	 */
	private boolean isDuplicateInProvider(Uri uri, ContentValues values) {
		Cursor c = null;
		try {
			List<String> keyColumns = getKeyColumns();
			StringBuffer where = new StringBuffer();
			String whereClause = null;
			String value = null;
			if (keyColumns == null) {
				return false;
			}
			List<String> whereArgs = new ArrayList<String>();
			for (int i = 0; i < keyColumns.size(); i++) {
				if (isExcludedColumn(keyColumns.get(i)))
					continue;

				if (i != 0)
					where.append(" AND ");
				value = (String) values.get(keyColumns.get(i));
				if (value != null && value.length() > 0) {
					whereArgs.add(value);
					where.append(keyColumns.get(i));
					where.append("=?");
				} else {
					where.append("(");
					where.append(keyColumns.get(i));
					where.append(" is null OR ");
					where.append(keyColumns.get(i));
					where.append("=\"\")");
				}
			}
			whereClause = where.toString();
			String[] whereArgsArray = whereArgs.toArray(new String[0]);

			c = context.getContentResolver().query(uri, null, whereClause, whereArgsArray, null);
			if (c != null) {
				return c.getCount() > 0 ? hasMatch(c) : false;
			}
		} catch (Exception ex) {
			ASlog.error(logTag, ex.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	/**
	 * An excluded key column is left out of both duplicate queries.
	 */
	protected boolean isExcludedColumn(String columnName) {
		return false;
	}

	protected boolean isBatchEnabled() {
		return true;
	}

	/**
	 * With bClearAll set, deletes the provider rows that match getSelection, passing null as the
	 * selection arguments. Without it nothing is deleted and the method returns success.
	 */
	private int clearTables(boolean bClearAll) {
		if (bClearAll) {
			try {
				context.getContentResolver().delete(getContentUri(), getSelection(), null);
			} catch (Exception e) {
				ASlog.debug(logTag, e.getMessage());
				return 8194;
			}
		}

		return 8193;
	}

	private void releaseCursor() {
		if (cursor != null) {
			cursor.close();
		}
		cursor = null;
		if (pendingRows != null) {
			pendingRows.clear();
			pendingRows = null;
		}
	}

	/**
	 * Counts the rows of the backup table in the file at path. Returns 0 when the file is absent
	 * and -1 when the query returns null or throws.
	 */
	private int countRecordsInFile(String path) {
		OkbDBInterface db = null;
		Cursor c = null;
		int count = 0;
		try {
			if (!new File(path).exists())
				return count;

			db = new OkbDBInterface(path);
			c = db.getDatabase().query(getTableName(), null, null, null, null, null, null);
			if (c != null) {
				count = c.getCount();
				db.getDatabase().close();
				db = null;
				return count;
			}
		} catch (Exception e) {

			if (db != null)
				db.getDatabase().close();
			ASlog.debug(logTag, e.getMessage());
		} finally {
			if (c != null)
				c.close();
		}
		return -1;
	}

	/**
	 * Sends the first pendingCount entries of pendingBatch in one bulkInsert. Success needs the
	 * provider to report exactly that many inserts. A smaller count or an exception returns false.
	 * pendingCount is reset either way, so failed rows are not retried. An empty batch counts as
	 * success.
	 */
	private boolean flushBatch() {
		if (pendingCount < 1)
			return true;

		boolean allInserted = true;
		// Copies only the filled slots, so entries beyond pendingCount are not sent.
		ContentValues[] values = new ContentValues[pendingCount];
		for (int i = 0; i < pendingCount; i++) {
			values[i] = pendingBatch[i];
		}

		try {
			int count = context.getContentResolver().bulkInsert(getContentUri(), values);
			if (count != pendingCount)
				allInserted = false;
		} catch (Exception e) {
			e.printStackTrace();
			allInserted = false;
		}
		pendingCount = 0;
		return allInserted;
	}

	/**
	 * Restores one row into the provider. A duplicate already present counts as success and as
	 * progress. A row that convertValues turns into null counts as success without progress. Only
	 * a null insert Uri or an exception returns failure.
	 */
	public int insertRow(ContentValues v) {
		if (isCancelled()) {
			return 8195;
		}
		if (isDuplicateInProvider(getContentUri(), v)) {
			ASlog.debug(logTag, "duplicate restore data, values=" + v.toString());
			composer.incrementProgress();
			return 8193;
		}
		ContentValues cv = convertValues(context, v);
		if (cv == null) {
			return 8193;
		}

		try {
			Uri insertedUri = context.getContentResolver().insert(getContentUri(), cv);
			if (insertedUri == null) {
				ASlog.debug(logTag, "provider insert error");
				return 8194;
			}
			composer.incrementProgress();
		} catch (Exception ex) {
			ASlog.error(logTag, "provider insert error:" + ex.getMessage());
			return 8194;
		}
		return 8193;
	}

	/**
	 * Walks the cursor from its current position and inserts each valid row. The first result
	 * other than 8193 ends the loop and is returned, so later rows stay unrestored. An invalid row
	 * uses continue, which in a do-while still runs moveToNext.
	 */
	protected int restoreRows(Cursor cursor, boolean matched) throws Exception {
		int ret = 0;
		String[] projection = null;
		if (!matched) {
			projection = getColumns();
		}
		ContentValues rowValue = new ContentValues();
		do {
			rowValue.clear();
			// A fresh DBProvider is made for each row. Here it only reads column values out of the
			// backup cursor.
			DBProvider provider = new DBProvider(context, getContentUri());
			rowValue = provider.readColumns(cursor, projection, false);
			if (!isValidRow(rowValue)) {
				composer.incrementProgress();
				continue;
			}
			ret = insertRow(rowValue);
			if (ret != 8193) {
				ASlog.debug(logTag, "jd insertValues iRet != CommDefine.OKB_TASK_SUCCESS");
				return ret;
			}
		} while (cursor.moveToNext());
		return 8193;
	}

	/**
	 * Backs up the provider rows that match getSelection into composer.getOutPath() plus
	 * getDbFileName(). An empty or uncountable source fails before any file is written. When the
	 * secondary path is writable, writeDirViaTmp's callback writes to the path it is given. The
	 * callback reports success only on 8193, and a failure there returns 1 rather than 8194.
	 */
	public int backup() {
		int result;
		DBProvider provider = new DBProvider(context, getContentUri());
		count = (int) provider.countRows(getSelection());
		if (count < 0) {
			return 8194;
		} else if (count == 0) {
			return 8194;
		}
		composer.reportFinished();
		if (CommonFunctions.isPathTwoWritable()) {
			boolean ok = RootFileWrapper.writeDirViaTmp(composer.getOutPath(), getDbFileName(),
					new RootFileWrapper.OnWriteCb() {
						@Override
						public boolean onWrite(String localPathNoName, String newFileName) {
							String path = localPathNoName + newFileName;
							int result = backupToPath(provider, path);
							return result == 8193;
						}
					});

			result = ok ? 8193 : 1;
		} else {
			result = backupToPath(provider, composer.getOutPath() + getDbFileName());
		}

		return result;
	}

	/**
	 * Restores from composer.getOutPath() plus getDbFileName(). A file under the secondary root is
	 * first copied into the local WeShare folder and read from there. Otherwise, when sqlite3 is
	 * available, the file's journal mode is set to delete. An empty or unreadable file returns
	 * 8197 before clearTables runs, so the provider is not cleared.
	 */
	public int restore(boolean bClearAll) {
		int result = 8194;
		String dbPath = composer.getOutPath() + getDbFileName();
		boolean inPathTwo = false;
		if (dbPath.contains(PathInfo.getPathTwoRoot())) {
			// Copy the backup file to a local temp folder before reading it
			String tmpDir = PathInfo.getLocalRoot(context) + "/WeShare/";
			if (RootWraper.getRoot(context).copyPath(dbPath, tmpDir) == 0) {
				// The copy keeps the file's name. For example, .../backup/alarm.db becomes the
				// local root plus /WeShare/alarm.db.
				dbPath = tmpDir + dbPath.substring(dbPath.lastIndexOf("/") + 1);
				inPathTwo = true;
			}
		} else {
			if (PlatformInfo.hasSqlite3()) {
				int iRet = RootWraper.getRoot(context).setJournalModeDelete(dbPath);
				ASlog.debug("jdoe", "11 dbPath=" + dbPath);
				ASlog.debug(logTag, "set db wal to del result:" + iRet);
			}
		}

		int initcount = countRecordsInFile(dbPath);
		if (initcount < 0 || initcount == 0) {
			ASlog.debug(logTag, "get Restore num failed");
			return 8197;
		}

		if (8193 != clearTables(bClearAll)) {
			ASlog.debug(logTag, "clear tables failed");
			return 8194;
		}

		// count is set and reportFinished is called only after the file has been counted and the
		// provider cleared.
		this.count = initcount;
		composer.reportFinished();
		result = restoreFromPath(dbPath);
		// Only the temporary copy is deleted, together with any -shm and -wal side files SQLite
		// left beside it. The original backup file stays.
		if (inPathTwo) {
			if (new File(dbPath).exists()) {
				RootFileWrapper.createRootFile(context, new File(dbPath)).delete();
			}
			if (new File(dbPath + "-shm").exists()) {
				RootFileWrapper.createRootFile(context, new File(dbPath + "-shm")).delete();
			}
			if (new File(dbPath + "-wal").exists()) {
				RootFileWrapper.createRootFile(context, new File(dbPath + "-wal")).delete();
			}
		}
		// A BACKUP broadcast goes to a named clock receiver when that package is installed, and
		// otherwise to the platform deskclock receiver. It is sent whatever the restore returned.
		Intent intent = null;
		if (isPackageInstalled("talletia.com.cn.alarmclock")) {
			intent = new Intent("talletia.com.cn.alarmclock.BACKUP");
			intent.setComponent(new ComponentName("talletia.com.cn.alarmclock",
					"talletia.com.cn.alarmclock.receiver.AlarmBackupReceiver"));
		} else {
			intent = new Intent("talletia.com.cn.alarmclock.BACKUP");
			intent.setComponent(new ComponentName("com.android.deskclock",
					"com.android.deskclock.AlarmInitReceiver"));
		}
		context.sendBroadcast(intent);
		return result;
	}

	/**
	 * A null or empty name returns false. GET_UNINSTALLED_PACKAGES also lets the lookup find
	 * packages that were uninstalled but kept their data.
	 */
	public boolean isPackageInstalled(String pkgName) {
		boolean found = false;
		if (pkgName == null || "".equals(pkgName)) {
			return found;
		}
		try {
			ApplicationHelper.getContext().getPackageManager().getApplicationInfo(
					pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
			found = true;
		} catch (PackageManager.NameNotFoundException e) {
			found = false;
		}
		return found;
	}

	/**
	 * Always releases the cursor first and passes any non-success result through unchanged. On
	 * success, when batching is enabled, it flushes the pending rows and turns a failed flush into
	 * 8194.
	 */
	public int finish(int result) {
		releaseCursor();

		if (result != 8193) {
			return result;
		}

		if (isBatchEnabled() && pendingCount > 0) {
			if (!flushBatch())
				return 8194;
			return 8193;
		}

		return result;
	}

	/**
	 * Counts the provider rows that match getSelection. A null cursor or an exception yields 0,
	 * the same as an empty table.
	 */
	public int getRecordCount() {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(getContentUri(), null, getSelection(),
					null, null);
			if (cursor == null) {
				return 0;
			}
			return cursor.getCount();
		} catch (Exception e) {
			ASlog.debug(logTag, e.getMessage() + "--");
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {

				}
			}
		}
		return 0;
	}

	/**
	 * backupToPath stores getDbVersion in the file, so a backup taken at the subclass's current
	 * version matches here.
	 */
	public boolean isVersionMatch(SQLiteDatabase database) {
		int dstVersion = database.getVersion();
		return getDbVersion() == dstVersion;
	}

}
