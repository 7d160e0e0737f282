/*
 * Copies rows from a content provider into ContentValues for backup and restore. The context and
 * provider URI given at construction back every query here. countRows and queryRows query that
 * provider, and readRow and readColumns turn the cursor's current row into values. For URIs
 * containing the browser marker, readRow rewrites the parent and folder columns through private
 * lookups that query the same URI. For other URIs it replaces alert and filepath columns with the
 * device's current default alarm ringtone.
 */
package com.braranor.backup.format.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

public class DBProvider {
	private Context context;
	private Uri uri;

	public DBProvider(Context con, Uri uri) {
		this.context = con;
		this.uri = uri;
	}

	// return true no live title
	private boolean hasNoLiveTitle(String title, ContentValues cv) {
		// Looks for undeleted rows with the same title. A match clears cv and returns false; a
		// failed query is only printed and counts as no match.
		Cursor temp = null;
		try {
			String whereCause = " title = ? "
					+ " and deleted = 0 ";
			String[] selectionArgs = new String[] { title };
			String[] projection = new String[] { "_id" };

			temp = context.getContentResolver().query(uri, projection,
					whereCause, selectionArgs, null);
			if (temp != null && temp.getCount() > 0) {
				// Clearing cv is what readRow relies on: after its break the caller receives an
				// empty ContentValues for this row.
				cv.clear();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (temp != null) {
				temp.close();
			}
		}
		return true;
	}

	private void putParentTitle(String value, ContentValues cv) {
		// Turns a parent id into that parent's title, stored as a string under "parent". With no
		// matching _id nothing is put, so the row carries no parent column.
		Cursor c = null;
		try {
			String whereCause = " _id = ? ";
			String[] projection = new String[] { "title" };
			String[] selectionArgs = new String[] { value };
			c = context.getContentResolver().query(uri, projection, whereCause,
					selectionArgs, null);
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				cv.put("parent", c.getString(0));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private void putParentId(String value, ContentValues cv) {
		// Reverse of putParentTitle: looks up a row by title and stores its _id as a long under
		// "parent". If several rows share the title, the first row the cursor returns wins.
		Cursor c = null;
		try {
			String whereCause = " title= ? ";
			String[] projection = new String[] { "_id" };
			String[] selectionArgs = new String[] { value };
			c = context.getContentResolver().query(uri, projection, whereCause,
					selectionArgs, null);
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				cv.put("parent", c.getLong(0));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	// return count of rows
	public long countRows(String selection) {
		// The selection is passed with no arguments. Any exception during the query gives -1, an
		// empty result gives 0, and otherwise the cursor's row count.
		long rowCount = -1;
		Cursor temp = null;
		try {
			temp = context.getContentResolver().query(uri, null, selection,
					null, null);
			if (temp.moveToFirst())
				rowCount = temp.getCount();
			else
				rowCount = 0;
		} catch (Exception e) {
			rowCount = -1;
		} finally {
			if (temp != null) {
				temp.close();
			}
		}
		return rowCount;
	}

	// read and process current row
	public ContentValues readRow(Cursor c, boolean isWhole) {
		// Columns named "_id" or starting with "-" are skipped. The four image columns are copied
		// as blobs, and a null blob leaves the column out.
		ContentValues cv = new ContentValues();
		int count = c.getColumnCount();
		for (int i = 0; i < count; i++) {
			String columnName = c.getColumnName(i);
			// skip coloumn name "_id"
			if (columnName.equals("_id") || columnName.startsWith("-"))
				continue;

			if (columnName.equals("icon") || columnName.equals("favicon")
					|| columnName.equals("thumbnail")
					|| columnName.equals("touch_icon")) {
				byte[] icon = c.getBlob(i);
				if (icon == null)
					continue;
				cv.put(columnName, icon);
			} else {
				// Only URIs containing this marker get the parent/folder rewriting; all other
				// providers take the ringtone branch below.
				if (uri.toString().contains("ume.browser")) {
					if (columnName.equals("parent")) {
						// an empty parent or "1" is kept as it is
						String parent = c.getString(i);

						// isWhole picks the direction. Example: parent "5" with isWhole true looks
						// up _id 5 and stores its title. With isWhole false, a title "Work" is
						// turned back into that row's current _id.
						if (!TextUtils.isEmpty(parent) && !parent.equals("1")) {
							if (isWhole)
								putParentTitle(parent, cv);
							else
								putParentId(parent, cv);
						} else {
							cv.put(columnName, c.getString(i));
						}

					} else if ((columnName.equals("folder")) && (!isWhole)) {
						// Only when isWhole is false: a non-zero folder whose title already exists
						// undeleted empties cv and stops the loop. Example: folder=1, title "Work"
						// already live, result {}.
						int folder = c.getInt(i);
						if (folder != 0) {
							// a live folder with this title already exists
							if (!hasNoLiveTitle(
									c.getString(c.getColumnIndex("title")), cv))
								break;
						}
						cv.put(columnName, folder);
					} else {
						cv.put(columnName, c.getString(i));
					}
				} else {
					if (columnName.equals("alert")) {
						// The stored value is never read from the cursor: it is the default alarm
						// URI as a string, or "" when none is set.
						if (RingtoneManager.getActualDefaultRingtoneUri(
								context, RingtoneManager.TYPE_ALARM) != null)
							cv.put(
									columnName,
									RingtoneManager.getActualDefaultRingtoneUri(
											context, RingtoneManager.TYPE_ALARM)
											.toString());
						else
							cv.put(columnName, "");
					} else if (columnName.startsWith("filepath")) {
						if (RingtoneManager.getActualDefaultRingtoneUri(
								context, RingtoneManager.TYPE_ALARM) != null)
							cv.put(
									columnName,
									RingtoneManager.getActualDefaultRingtoneUri(
											context, RingtoneManager.TYPE_ALARM)
											.toString());
						else
							cv.put(columnName, "");
					} else {
						cv.put(columnName, c.getString(i));
					}
				}
			}

		}
		return cv;
	}

	// read and process current row with selected columns
	public ContentValues readColumns(Cursor c, String[] columns, boolean isWhole) {
		// A null column list falls back to the full readRow processing. Otherwise only the listed
		// columns are copied, without any parent, folder or ringtone rewriting. Each cursor column
		// is matched at most once because of the break.
		if (columns == null)
			return readRow(c, isWhole);

		ContentValues cv = new ContentValues();

		int count = c.getColumnCount();
		for (int i = 0; i < count; i++) {
			String columnName = c.getColumnName(i);
			for (String selectedName : columns) {
				if (columnName.equals(selectedName)) {
					if (columnName.equals("icon") || columnName.equals("favicon")
							|| columnName.equals("thumbnail") || columnName.equals("touch_icon")) {
						byte[] icon = c.getBlob(i);
						if (icon != null)
							cv.put(columnName, icon);
					} else {
						cv.put(columnName, c.getString(i));
					}
					break;
				}
			}
		}

		return cv;
	}

	// query table
	public Cursor queryRows(String whereClause, String[] projection)
			throws Exception {
		try {
			// The cursor is handed to the caller unclosed, and the caller must close it; the
			// resolver may also return null.
			return context.getContentResolver().query(uri, projection, whereClause, null, null);
		} catch (Exception e) {
			throw e;
		}
	}
}
