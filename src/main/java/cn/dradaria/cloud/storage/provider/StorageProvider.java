/*
 * Scopes the files table to the signed-in account and keeps its directory tree consistent. Every
 * delete and update, and every files query, gets a userid clause through withUserSelection. An
 * insert into files first looks up a record by user, store type and cloud path and only refreshes
 * it if found; otherwise it creates any missing parent directory records through the recursive
 * ensureParentRecord, inserts the row and, for JPEG files, stores EXIF data. Sync-adapter URIs
 * exchange paths as directory plus name: inserts join them, and files queries wrap results in
 * CloudPathCursor.
 */
package cn.dradaria.cloud.storage.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import cn.dradaria.cloud.accounts.AccountNotFountException;
import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.provider.DBConfig;
import cn.dradaria.cloud.common.provider.DBConfig.Table;
import cn.dradaria.cloud.common.provider.NBProvider;
import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.utils.ContentUriUtil;
import cn.dradaria.cloud.utils.CursorUtil;
import cn.dradaria.cloud.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class StorageProvider extends NBProvider {
    /**
     * findFileId only needs the row id, so lookups read just this column.
     */
    private static final String[] ID_PROJECTION = new String[] {
            "_id"
    };

    /**
     * Only the "files" table is limited to the current user. The user clause goes before the
     * caller's selection, e.g. "userid=42 AND (is_dir=1)". Other tables get the selection unchanged.
     */
    private String withUserSelection(DBConfig.Table table, Uri uri, String selection) {
        if ("files".equals(table.name)) {
            // getCurrentUserId returns 0 when no account is found, so the clause then becomes
            // userid=0.
            String userSelection = "userid" + "=" + getCurrentUserId();
            if (!TextUtils.isEmpty(selection)) {
                userSelection += " AND (" + selection + ")";
            }
            return userSelection;
        }
        return selection;
    }

    /**
     * Returns the row id of the directory record holding cloudPath. It creates that record if it
     * is absent, or bumps its date_modified if it exists. Missing ancestors are made first by
     * recursion, so the topmost missing one is inserted before its children and each child stores
     * its parent's id. Recursion ends with 0 when there is no parent or FileUtil.getName gives it
     * an empty name; that 0 becomes the parent value of the topmost record.
     */
    private long ensureParentRecord(SQLiteDatabase db, long userId, int storeType, String cloudPath) {
        String parentPath = cloudPath != null ? FileUtil.getParent(cloudPath) : null;
        if (parentPath == null || TextUtils.isEmpty(FileUtil.getName(parentPath))) {
            return 0;
        }
        // findFileId returns -1 when nothing matches, which selects the insert branch below.
        long fileId = findFileId(db, userId, storeType, parentPath);
        ContentValues values = new ContentValues();
        values.put("userid", userId);
        values.put("store_type", storeType);
        values.put("cloud_path", parentPath);
        values.put("display_name", FileUtil.getName(parentPath));
        values.put("is_dir", 1);
        long now = System.currentTimeMillis() / 1000;
        values.put("date_modified", now);
        if (fileId < 0) {
            // The grandparent must exist before this row is inserted, because its id goes into the
            // parent column.
            long parentId = ensureParentRecord(db, userId, storeType, parentPath);
            values.put("parent", parentId);
            values.put("date_added", now);
            values.put("depth", FileUtil.getDepth(parentPath));
            fileId = db.insert("files", null, values);
        } else if (fileId > 0) {
            // values holds no local_path or date_scan, so updateFileRecord only writes the new
            // date_modified to the existing directory.
            if (updateFileRecord(db, fileId, values) <= 0) {
                LogUtil.e("updateFileRecord_error");
            }
        }
        return fileId;
    }

    /**
     * Only the files table gets lookup-or-insert handling; other tables go straight to the base
     * insert.
     */
    @Override
    protected android.net.Uri insert(SQLiteDatabase db, Table table, android.net.Uri uri,
                                     ContentValues values) {
        if ("files".equals(table.name)) {
            return insertFileRecord(db, table, uri, values);
        }
        return super.insert(db, table, uri, values);
    }

    /**
     * Upserts a files row keyed by current user, store_type and cloud_path. values must contain
     * store_type, and must contain is_dir whenever date_scan is absent or the row is new, because
     * both are unboxed. An existing match is only refreshed and its URI returned, with no parent
     * or EXIF work.
     */
    private Uri insertFileRecord(SQLiteDatabase db, Table table, Uri uri, ContentValues values) {
        // Sync-adapter callers send the directory in cloud_path and the name in display_name; the
        // joined result is stored as the full cloud_path.
        if (ContentUriUtil.isSyncAdapterParameter(uri)) {
            String cloudPath = values.getAsString("cloud_path");
            String name = values.getAsString("display_name");
            if (!TextUtils.isEmpty(cloudPath) && !TextUtils.isEmpty(name)) {
                String remotePath = FileUtil.genPath(cloudPath, name);
                values.put("cloud_path", remotePath);
            }
        }
        long userId = getCurrentUserId();
        int storeType = values.getAsInteger("store_type");
        String cloudPath = values.getAsString("cloud_path");

        final long now = System.currentTimeMillis() / 1000;
        if (!values.containsKey("date_modified")) {
            values.put("date_modified", now);
        }
        // Directories get no default date_scan; only files are marked as scanned when inserted.
        if (!values.containsKey("date_scan")
                && !values.getAsBoolean("is_dir")) {
            values.put("date_scan", now);
        }
        long fileId = findFileId(db, userId, storeType, cloudPath);
        // updateFileRecord copies only local_path, date_scan and date_modified, so other columns
        // in values are ignored for an existing record.
        if (fileId > 0) {
            updateFileRecord(db, fileId, values);
            return ContentUris.withAppendedId(uri, fileId);
        }
        if (!values.containsKey("date_added")) {
            values.put("date_added", now);
        }
        // userid always comes from the current account and replaces any value the caller supplied.
        values.put("userid", userId);
        values.put("depth", FileUtil.getDepth(cloudPath));
        long parentId = ensureParentRecord(db, userId, storeType, cloudPath);
        values.put("parent", parentId);
        Uri url = super.insert(db, table, uri, values);
        // EXIF is read only for newly inserted non-directory JPEG rows that have a local path and
        // a positive row id.
        if (!values.getAsBoolean("is_dir")
                && "image/jpeg".equalsIgnoreCase(values.getAsString("mime_type"))) {
            String localPath = values.getAsString("local_path");
            long id = ContentUris.parseId(url);
            if (id > 0 && !TextUtils.isEmpty(localPath)) {
                insertExifInfo(db, id, localPath);
            }

        }
        return url;
    }

    /**
     * Serves files queries for query, and queryFilesCursor does the same for queryRecords. The
     * user clause limits the rows, and sync-adapter URIs get the CloudPathCursor view.
     */
    private Cursor queryFiles(SQLiteDatabase db, Table table, android.net.Uri uri,
                              String[] projection, String selection, String[] selectionArgs,
                              String sortOrder) {
        Cursor cursor = super.query(db, table, uri, projection,
                withUserSelection(table, uri, selection), selectionArgs, sortOrder);
        if (ContentUriUtil.isSyncAdapterParameter(uri)) {
            cursor = new CloudPathCursor(cursor);
        }
        return cursor;
    }

    private Cursor queryFilesCursor(SQLiteDatabase db, Table table, android.net.Uri uri,
            String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = super.queryRecords(db, table, uri, projection,
                withUserSelection(table, uri, selection), selectionArgs, sortOrder);
        if (ContentUriUtil.isSyncAdapterParameter(uri)) {
            cursor = new CloudPathCursor(cursor);
        }
        return cursor;
    }

    /**
     * Writes at most three columns to the row with this id: local_path and date_scan when
     * supplied, and date_modified from values or else the current time in seconds. Returns the
     * number of rows changed, which is 0 when the id matches nothing. Both callers pass an id
     * found by a user-scoped lookup.
     */
    private int updateFileRecord(SQLiteDatabase db, long fileId, ContentValues values) {
        ContentValues updateValues = new ContentValues();
        if (values.containsKey("local_path")) {
            updateValues.put("local_path", values.getAsString("local_path"));
        }
        if (values.containsKey("date_scan")) {
            updateValues.put("date_scan", values.getAsString("date_scan"));
        }

        if (!values.containsKey("date_modified")) {
            updateValues.put("date_modified", (System.currentTimeMillis() / 1000));
        } else {
            updateValues.put("date_modified",
                    values.getAsString("date_modified"));
        }

        return db.update("files", updateValues, "_id" + "=" + fileId, null);

    }

    /**
     * Returns the _id of the first record matching user, store type and path, or -1 when none
     * matches; a null path is bound as the text "null".
     */
    private long findFileId(SQLiteDatabase db, long userId, int storeType, String cloudPath) {
        // the path is bound as an argument so quotes in file names cannot break the query
        final String selection = "userid" + "=" + userId + " AND "
                + "store_type" + "=" + storeType + " AND " + "cloud_path"
                + "=?";
        try (Cursor cursor = db.query("files", ID_PROJECTION, selection,
                new String[] {String.valueOf(cloudPath)}, null, null, null)) {
            if (cursor != null && cursor.moveToNext()) {
                return CursorUtil.getLong(cursor, "_id");
            }
        }
        return -1;
    }

    /**
     * delete, update, deleteRecords and updateRecords all pass the selection through
     * withUserSelection, so changes to files stay within the current account.
     */
    @Override
    protected int delete(SQLiteDatabase db, Table table, android.net.Uri uri, String selection, String[] selectionArgs) {
        return super.delete(db, table, uri, withUserSelection(table, uri, selection), selectionArgs);
    }

    @Override
    protected Cursor query(SQLiteDatabase db, Table table, android.net.Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        if ("files".equals(table.name)) {
            return queryFiles(db, table, uri, projection, selection, selectionArgs, sortOrder);
        }
        return super.query(db, table, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    protected int update(SQLiteDatabase db, Table table, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return super.update(db, table, uri, values, withUserSelection(table, uri, selection), selectionArgs);
    }

    /**
     * Supplies the storage/storage_database_config.xml asset as the configuration stream that the
     * base provider requests.
     */
    @Override
    protected InputStream getConfigInputStream() throws IOException {
        return getContext().getAssets().open("storage/storage_database_config.xml");
    }

    /**
     * Falls back to user id 0 when no account is found, so rows are then read and written under
     * userid 0.
     */
    private long getCurrentUserId() {
        try {
            return NubiaAccountManager.getInstance(getContext()).getCurrentAccountInfo().userId;
        } catch (AccountNotFountException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Stores one exif_info row for file_id from the image at locaPath. Nothing is stored when the
     * path is not an existing regular file or when reading EXIF throws IOException.
     */
    private void insertExifInfo(SQLiteDatabase db, long fileId, String locaPath) {
        File file = new File(locaPath);
        if (file.exists() && file.isFile()) {
            try {
                ContentValues values = new ContentValues();
                values.put("file_id", fileId);
                values.put("title", file.getName());
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                String longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                String latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                // location is written as "longitude,latitude" only when both GPS tags are present.
                if (longitude != null && latitude != null) {
                    values.put("location",
                            exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) + ","
                                    + exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
                }
                values.put("aperture", exif.getAttribute(ExifInterface.TAG_F_NUMBER));
                values.put("datetime", exif.getAttribute(ExifInterface.TAG_DATETIME));
                values.put("exposure_time",
                        exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
                values.put("duartion", 0);
                values.put("flash", exif.getAttribute(ExifInterface.TAG_FLASH));
                values.put("focal", exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
                values.put("width",
                        exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
                values.put("height",
                        exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0));
                values.put("iso", exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
                values.put("make", exif.getAttribute(ExifInterface.TAG_MAKE));
                values.put("model", exif.getAttribute(ExifInterface.TAG_MODEL));
                values.put("orientation",
                        exif.getAttribute(ExifInterface.TAG_ORIENTATION));
                values.put("white_balance",
                        exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
                db.insert("exif_info", null, values);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int deleteRecords(SQLiteDatabase db, Table table, android.net.Uri uri, String selection,
                          String[] selectionArgs) {
       return super.deleteRecords(db, table, uri, withUserSelection(table, uri, selection), selectionArgs);
    }

    @Override
    protected android.database.Cursor queryRecords(SQLiteDatabase db, Table table, android.net.Uri uri,
                                         String[] projection, String selection, String[] selectionArgs,
                                         String sortOrder) {
        if ("files".equals(table.name)) {
            return queryFilesCursor(db, table, uri, projection, selection, selectionArgs, sortOrder);
        }
        return super.queryRecords(db, table, uri, projection, selection, selectionArgs, sortOrder);

    }

    @Override
    protected int updateRecords(SQLiteDatabase db, Table table, android.net.Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
       return super.updateRecords(db, table, uri, values, withUserSelection(table, uri, selection), selectionArgs);
    }
 }
