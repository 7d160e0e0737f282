/*
 * Backs up and restores a fixed set of system settings: nine speed-dial keys and four display
 * keys. They move between the settings provider and a "system" table of name/value pairs in
 * settings.db. Backup runs startBackup, writeToSettingDB, createSettingsTable, then backupTables,
 * which copies one key at a time. Restore opens the file read-only and restoreTables writes each
 * stored key back to the provider URI. Both loops check the composer for cancellation before every
 * group and key and advance its progress once per group, and getTableCount reports that group
 * count.
 */
package com.braranor.backup.format.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.common.PathInfo;
import com.braranor.backup.composer.Composer;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.RootWraper;
import com.braranor.rootmgr.file.RootFileWrapper;

import java.io.File;
import java.util.ArrayList;

// Result codes: 8193 success, 8194 failure, 8195 cancelled, 8197 restore error.
public class SettingsBackup {
	private Composer composer;
	private Context context;
	private static String dialSettingsName = "dialSettings";

	private static ArrayList<String> speedDialKeys = new ArrayList<String>();
	static {
		speedDialKeys.add("speed_number1");
		speedDialKeys.add("speed_number2");
		speedDialKeys.add("speed_number3");
		speedDialKeys.add("speed_number4");
		speedDialKeys.add("speed_number5");
		speedDialKeys.add("speed_number6");
		speedDialKeys.add("speed_number7");
		speedDialKeys.add("speed_number8");
		speedDialKeys.add("speed_number9");
	}
	
	private static String displayName = "Display";
	private static ArrayList<String> displayKeys = new ArrayList<String>();
	static {
		displayKeys.add("accelerometer_rotation");
		displayKeys.add("window_animation_scale");
		displayKeys.add("transition_animation_scale");
		displayKeys.add("screen_off_timeout");
	}

	/**
	 * Each entry names a group, its provider URI and its keys; list order fixes the order of
	 * backup and restore. Both groups read the same system settings URI.
	 */
	private static ArrayList<TableSpec> settingGroups = new ArrayList<TableSpec>();
	static {
		settingGroups.add(new TableSpec(dialSettingsName,
				"content://settings/system", speedDialKeys));
		settingGroups.add(new TableSpec(displayName,
				"content://settings/system", displayKeys));
	}

	public SettingsBackup(Composer composer) {
		this.composer = composer;
		this.context = composer.getContext();
	}

	private boolean createSettingsTable(OkbDBInterface dbInterface) {
		try {
			ArrayList<KeyedValue> tableItems = new ArrayList<KeyedValue>();
			// createTable logs rather than throws SQL errors, so false here only comes from other
			// exceptions.
			tableItems.add(new KeyedValue("name", "TEXT", 0));
			tableItems.add(new KeyedValue("value", "TEXT", 0));
			dbInterface.createTable(dbInterface.getDatabase(), "system",
					tableItems);
		} catch (Exception e) {
			ASlog.e("CreateSettingTable failed " + e.getMessage());
			return false;
		}

		return true;
	}

	private void deleteBackupFile(String backupPath) {
		File file = new File(backupPath);
		if (file.exists())
			CommonFunctions.deleteFileSafely(backupPath);
	}

	private int copyValueForBackup(OkbDBInterface dbInterface, String key,
			String uri) {
		ContentValues cv = new ContentValues();
		// The key is put into the selection in quotes. A key absent from the provider inserts
		// nothing and still returns success; only a failed insert returns 8194. Only the first
		// matching row is copied.
		Cursor cursor = context.getContentResolver().query(Uri.parse(uri), null,
				"name = '" + key + "'", null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			cv.clear();
			cv.put("name",
					cursor.getString(cursor.getColumnIndex("name")));
			cv.put("value",
					cursor.getString(cursor.getColumnIndex("value")));
			if (dbInterface.getDatabase().insert("system", null, cv) == -1) {
				cursor.close();
				return 8194;
			}
		}
		if (cursor != null)
			cursor.close();

		return 8193;
	}

	private int restoreValue(OkbDBInterface dbInterface, String key, String uri) {
		ContentValues cv = new ContentValues();
		Cursor cursor = null;

		try {
			// Reads the first backed-up row for the key and inserts it into the provider. A
			// missing key is skipped and exceptions are only logged, so this method returns 8193
			// on every path.
			cursor = dbInterface.getDatabase().query("system", null,
					"name = '" + key + "'", null, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					cv.clear();
					String name = cursor.getString(cursor
							.getColumnIndex("name"));
					String value = cursor.getString(cursor
							.getColumnIndex("value"));
					cv.put("name", name);
					cv.put("value", value);
					context.getContentResolver()
							.insert(Uri.parse(uri), cv);
				}
				cursor.close();
			}
		} catch (Exception e) {
			ASlog.e("insertValueForRestore " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return 8193;
	}

	private int backupTables(OkbDBInterface dbInterface) {
		try {
			int tableCount = settingGroups.size();
			for (int i = 0; i < tableCount; i++) {
				// A cancel returns 8195 at once; rows already copied stay in the file until
				// writeToSettingDB deletes it.
				if (composer.isCancelled())
					return 8195;

				TableSpec tableSpec = settingGroups.get(i);
				int keyCount = tableSpec.columns.size();
				for (int j = 0; j < keyCount; j++) {
					if (composer.isCancelled())
						return 8195;
					if (8193 != copyValueForBackup(dbInterface,
							tableSpec.columns.get(j), tableSpec.uri)) {
						return 8194;
					}
				}
				
				// Progress advances once per group, two steps in a full run, which matches
				// getTableCount.
				composer.incrementProgress();
			}
		} catch (Exception e) {
			return 8194;
		}
		return 8193;
	}

	private int restoreTables(OkbDBInterface dbInterface) {
		try {
			int tableCount = settingGroups.size();
			for (int i = 0; i < tableCount; i++) {
				if (composer.isCancelled())
					return 8195;

				TableSpec tableSpec = settingGroups.get(i);
				int keyCount = tableSpec.columns.size();
				for (int j = 0; j < keyCount; j++) {
					if (composer.isCancelled())
						return 8195;

					int result = restoreValue(dbInterface,
							tableSpec.columns.get(j), tableSpec.uri);
					if (8193 != result) {
						return result;
					}
				}
				
				composer.incrementProgress();
			}
		} catch (Exception e) {
			return 8194;
		}
		return 8193;
	}

	private int writeToSettingDB(String fileName) {
		// Starts at 8194 so an exception anywhere below counts as failure and leads to deletion of
		// the file.
		int result = 8194;
		OkbDBInterface dbInterface = null;

		try {
			// Creates the parent directory, taken as everything before the last separator, before
			// opening the file.
			File dbFile = new File(fileName.substring(0,
					fileName.lastIndexOf(File.separator)));
			if (!dbFile.exists()) {
				boolean mkdirsFlag = dbFile.mkdirs();
				ASlog.e("writeToSettingDB mkdirs:" + mkdirsFlag);
			}
			ASlog.e("startSettingsBackup OkbDBInterface:" + fileName);
			dbInterface = new OkbDBInterface(fileName, null);
			dbInterface.getDatabase().setVersion(getSdkDbVersion());

			if (!createSettingsTable(dbInterface)) {
				// The database is closed before the file is deleted.
				dbInterface.getDatabase().close();
				deleteBackupFile(fileName);
				return 8194;
			}
			result = backupTables(dbInterface);
		} catch (Exception e) {
			ASlog.e("startSettingsBackup:" + e.getMessage());
		} finally {
			if (dbInterface != null && dbInterface.getDatabase() != null)
				dbInterface.getDatabase().close();
		}

		// Any result other than 8193 removes the file being written.
		if (result != 8193) {
			deleteBackupFile(fileName);
		}
		return result;
	}

	
	public int startBackup() {
		// When isPathTwoWritable is false the file is written directly. Otherwise the write goes
		// through writeFileViaTmp, whose callback reports success only for 8193. A failure on that
		// path returns 1, not 8194.
		if (!CommonFunctions.isPathTwoWritable()) {
			return writeToSettingDB(composer.getOutPath() + "settings.db");
		} else {
			boolean result = RootFileWrapper.writeFileViaTmp(composer.getOutPath(),
					"settings.db",
					new RootFileWrapper.OnWriteCb() {
						@Override
						public boolean onWrite(String path, String file) {
							String dstfile = path + file;
							int retval = writeToSettingDB(dstfile);
							return retval != 8193 ? false : true;
						}
					});

			if (result)
				return 8193;
			else
				return 1;
		}
	}

	public int startRestore() {
		int result;
		String filePath = composer.getOutPath() + "settings.db";
		OkbDBInterface dbInterface = null;
		boolean bMdb = false; // the backup was copied to a temporary path

		try {
			// A backup under the root-only path is first copied to a temporary folder on storage.
			// Only when the copy returns 0 does the read switch to the copy and mark it for
			// cleanup; otherwise the original path is opened.
			if (filePath.contains(PathInfo.getRootOnlyPath())) {
				String tmpPath = PathInfo.getStoragePath(context) + "/WeShare/";
				int ret = RootWraper.getRoot(context).copyPath(filePath, tmpPath);
				if (ret == 0) {
					filePath = tmpPath
							+ filePath.substring(filePath.lastIndexOf("/") + 1);
					bMdb = true;
				}
			}
			// Opening read-only throws if the file is missing or unreadable, which gives 8197.
			dbInterface = new OkbDBInterface(filePath);
			result = restoreTables(dbInterface);
		} catch (Exception e) {
			ASlog.e("startSettingsRestore:" + e.getMessage());
			return 8197;
		} finally {
			if (dbInterface != null && dbInterface.getDatabase() != null) {
				dbInterface.getDatabase().close();
			}
			// The temporary copy is removed together with the -shm and -wal files SQLite may leave
			// beside it. This runs in finally, so it also happens after the 8197 return.
			if (bMdb) {
				if (new File(filePath).exists())
					RootFileWrapper.createRootFile(context, new File(filePath))
							.delete();
				if (new File(filePath + "-shm").exists())
					RootFileWrapper.createRootFile(context,
							new File(filePath + "-shm")).delete();
				if (new File(filePath + "-wal").exists())
					RootFileWrapper.createRootFile(context,
							new File(filePath + "-wal")).delete();
			}
		}

		return result;
	}

	public long getDataSize() {
		// Byte length of the settings provider's database file; File.length gives 0 when it is
		// missing or unreadable.
		File file = new File(
				"/data/data/com.android.providers.settings/databases/settings.db");
		return file.length();
	}

	public int getTableCount() {
		return settingGroups.size();
	}

	public int getSdkDbVersion() {
		// Compares the SDK string: "14" or "15" gives version 1, and anything else, for example
		// "16", gives 0.
		String sdkVersion = Build.VERSION.SDK;
		if (sdkVersion.equals("15") || sdkVersion.equals("14"))
			return 1;
		else
			return 0;
	}

}
