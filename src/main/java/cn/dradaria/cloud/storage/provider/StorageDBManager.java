/*
 * Keeps a content-provider mirror of cloud file records (CloudFile.CONTENT_URI) in step with the
 * remote store, keyed by store type and cloud path. Methods that change data do not write
 * directly: they queue ContentProviderOperations on a BatchOperation, which is flushed with
 * execute(), usually once more than 100 operations are pending and again at the end. Copy and move
 * walk directories through listChildren, which reads rows via readCloudFile, and that reader may
 * itself queue inserts for records whose local file has gone. syncDirectory merges a fresh remote
 * listing with the stored children and stamps the directory's scan time, and listDirectory
 * requires that time to be positive before it serves cached children.
 */
package cn.dradaria.cloud.storage.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.dradaria.cloud.storage.common.StorageEngineType;
import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToInfo;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.provider.CloudFile;
import cn.dradaria.cloud.storage.common.provider.ExifInfo;
import cn.dradaria.cloud.storage.common.provider.MediaFile;
import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.utils.BatchOperation;
import cn.dradaria.cloud.utils.CommonUtil;
import cn.dradaria.cloud.utils.CursorUtil;
import cn.dradaria.cloud.utils.DigestSignUtil;
import cn.dradaria.cloud.utils.SimpleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class StorageDBManager {
    /**
     * For files, mime_type is derived from the cloud path through MediaFile, then format and
     * media_type from that MIME type; directories get none of these columns. is_dir must already
     * be in values as 1 or 0, which getAsBoolean reads as false or true; if it is absent, unboxing
     * the null result throws.
     */
    private static void addInsertOperation(ContentValues values, BatchOperation batchOperation) {
        if (!values.getAsBoolean("is_dir")) {
            String mimeType = MediaFile.getMimeTypeForFile(values.getAsString("cloud_path"));
            values.put("mime_type", mimeType);
            values.put("format", MediaFile.getFormatCode(values.getAsString("cloud_path"), mimeType));
            values.put("media_type", MediaFile.getMediaType(mimeType));
        }
        batchOperation.add(
                ContentProviderOperation.newInsert(CloudFile.CONTENT_URI).withYieldAllowed(true).withValues(values)
                        .build());

    }

    /**
     * Maps cTime to date_added and mTime to date_modified, and for files stores blockList in the
     * md5 column; no local_path or parent column is written here.
     */
    public static void addFileInsert(StorageEngineType engineType, FileInfo info, BatchOperation batchOperation) {
        ContentValues values = new ContentValues();
        values.put("store_type", engineType.intValue());
        values.put("cloud_path", info.path);
        values.put("display_name", FileUtil.getName(info.path));
        values.put("size", info.size);
        values.put("is_dir", info.isDir ? 1 : 0);
        values.put("date_added", info.cTime);
        values.put("date_modified", info.mTime);
        if (!info.isDir) {
            values.put("md5", info.blockList);
        }
        addInsertOperation(values, batchOperation);
    }

    /**
     * Adds an insert for the task only when its local file exists.
     */
    public static void addTransferInsert(StorageEngineType engineType, FileTransferTask transferTask, BatchOperation batchOperation) {
        String localPath = transferTask.getLocalPath();
        // Adds nothing when the path fails isSafePath or the local file does not exist.
        if (!CommonUtil.isSafePath(localPath)) {
            return;
        }
        File file = new File(localPath);
        if (!file.exists()) {
            return;
        }
        file = new File(localPath);
        ContentValues values = new ContentValues();
        values.put("store_type", engineType.intValue());
        values.put("cloud_path", transferTask.getCloudPath());
        values.put("local_path", transferTask.getLocalPath());
        // display_name comes from the local file's name rather than the cloud path, and size comes
        // from the task's total size; no date columns are written.
        values.put("display_name", file.getName());
        values.put("size", transferTask.getTotalSize());
        values.put("is_dir", transferTask.isDir ? 1 : 0);
        if (!transferTask.isDir) {
            // The md5 value is computed from the local file's contents by DigestSignUtil.
            values.put("md5", DigestSignUtil.genSign(file));
        }
        addInsertOperation(values, batchOperation);
    }

    /**
     * Walks depth-first and queues each directory's children before the directory's own insert; a
     * child's target is FileUtil.genPath of the parent's target and the child's name. Children are
     * read ordered by date_added ascending. The source path must have a record, or requireNonNull
     * throws NullPointerException.
     */
    private static void copyRecursive(ContentResolver contentResolver, StorageEngineType engineType, FromToInfo fromToInfo,
                                      BatchOperation batchOperation) {
        CloudFile fromFile = StorageDBManager.queryCloudFile(contentResolver, engineType, fromToInfo.getSource());
        Objects.requireNonNull(fromFile);
        if (fromFile.isDir) {
            List<FileInfo> subFiles = listChildren(contentResolver, engineType, fromFile._id, "time", "asc");
            for (FileInfo subFile : subFiles) {
                String subTargetPath = FileUtil.genPath(fromToInfo.getTarget(), FileUtil.getName(subFile.path));
                FromToInfo subFromToInfo = new FromToInfo(subFile.path, subTargetPath);
                copyRecursive(contentResolver, engineType, subFromToInfo, batchOperation);
            }
        }
        // Only the fields set below carry over; mTime is not copied, so date_modified takes
        // whatever value a new FileInfo holds.
        FileInfo copyFile = new FileInfo();
        copyFile.blockList = fromFile.blockList;
        copyFile.cTime = fromFile.cTime;
        copyFile.isDir = fromFile.isDir;
        copyFile.localPath = fromFile.localPath;
        copyFile.path = fromToInfo.getTarget();
        copyFile.size = fromFile.size;
        addFileInsert(engineType, copyFile, batchOperation);
        // Flushes partway through the walk once 101 operations are pending, which keeps batches
        // bounded for large trees; the remainder waits for the caller's execute.
        if (batchOperation.size() > 100) {
            batchOperation.execute();
        }
    }

    public static void copyFiles(Context context, StorageEngineType engineType, List<FromToInfo> fromToInfos) {
        ContentResolver contentResolver = context.getContentResolver();
        BatchOperation batchOperation = new BatchOperation(contentResolver);
        // Each top-level pair is flushed before the next starts, so lookups for a later pair see
        // the records inserted for earlier ones.
        for (FromToInfo fromToInfo : fromToInfos) {
            copyRecursive(contentResolver, engineType, fromToInfo, batchOperation);
            batchOperation.execute();
        }
    }

    /**
     * Reads a record from the cursor; a missing local file clears the local path and re-inserts the record.
     */
    private static FileInfo readCloudFile(StorageEngineType engineType, Cursor cursor, BatchOperation batchOperation) {
        CloudFile fileInfo = new CloudFile();
        fileInfo.init(cursor);
        // Only paths that pass isSafePath are checked against the disk; any other record is
        // returned as read.
        if (CommonUtil.isSafePath(fileInfo.localPath)) {
            File file = new File(fileInfo.localPath);
            if (!file.exists()) {
                // Clearing localPath also changes the object returned to the caller. The queued
                // insert carries no local_path column, because addFileInsert never writes one.
                fileInfo.localPath = null;
                addFileInsert(engineType, fileInfo, batchOperation);
                // The queued insert is flushed early only when the batch reports it is full;
                // otherwise the caller's execute runs it.
                if (batchOperation.batchSizeEnough())
                    batchOperation.execute();
            }
        }
        return fileInfo;
    }

    public static void deleteTree(Context context, StorageEngineType engineType, String cloudPath) {
        // Builds the whole delete in its own batch and runs it at once.
        BatchOperation batchOperation = new BatchOperation(context.getContentResolver());
        addDeleteTreeOperation(engineType, cloudPath, batchOperation);
        batchOperation.execute();
    }

    /**
     * Exact match on cloudPath plus prefix match on "<cloudPath>/%". For "/a/b" it removes "/a/b"
     * itself and everything beneath it, but not a sibling such as "/a/bc". A "%" or "_" inside
     * cloudPath acts as a LIKE wildcard.
     */
    public static void addDeleteTreeOperation(StorageEngineType engineType, String cloudPath, BatchOperation batchOperation) {
        String where = new StringBuilder().append("store_type").append("=?")
                .append(" AND ")
                .append("(").append("cloud_path").append("=? OR ")
                .append("cloud_path").append(" like ?)").toString();
        // A path that already ends in "/" is not given a second slash: "/a/" and "/a" both produce
        // the pattern "/a/%". The store type is bound as a decimal string.
        String[] selectArgs = new String[]{
                engineType.intValue() + "",
                cloudPath,
                cloudPath.endsWith("/") ? cloudPath + "%" : cloudPath + "/%"
        };
        addDeleteOperation(where, selectArgs, batchOperation);
    }

    /**
     * Removes one exact path only, with no descendants, which syncDirectory uses for entries that
     * are not directories.
     */
    private static void addDeleteFileOperation(StorageEngineType engineType, String cloudPath, BatchOperation batchOperation) {
        String where = new StringBuilder().append("store_type").append("=?").append(" AND ")
                .append("cloud_path").append("=").append("?").toString();
        String[] selectArgs = new String[]{
                engineType.intValue() + "", cloudPath
        };
        addDeleteOperation(where, selectArgs, batchOperation);
    }

    public static void deleteFiles(Context context, StorageEngineType engineType, List<String> cloudPaths) {
        ContentResolver contentResolver = context.getContentResolver();
        BatchOperation batchOperation = new BatchOperation(contentResolver);
        for (String cloudPath : cloudPaths) {
            // The store type is written into the clause as a number and only the path is bound.
            // Each path deletes just its own row and leaves its descendants.
            String where = "store_type" + "=" + engineType.intValue() + " AND "
                    + "cloud_path" + "=?";
            addDeleteOperation(where, new String[]{cloudPath}, batchOperation);
            // Flushes at 101 pending operations; the final execute sends the rest, including a
            // batch of zero when the list is empty.
            if (batchOperation.size() > 100) {
                batchOperation.execute();
            }
        }
        batchOperation.execute();
    }

    public static void addDeleteOperation(String where, String[] selectArgs, BatchOperation batchOperation) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(CloudFile.CONTENT_URI)
                .withYieldAllowed(true);
        builder.withSelection(where, selectArgs);
        batchOperation.add(builder.build());
    }

    public static ExifInfo queryExifInfo(ContentResolver contentResolver, long fileId) {
        // The id is written into the clause. Only the first row is read: it returns that row, or
        // null when no row matches or the cursor is null. The try block closes the cursor on both
        // paths.
        String where = "_id" + "=" + fileId;
        try (Cursor cursor = contentResolver.query(ExifInfo.CONTENT_URI, ExifInfo.PROJECTION, where, null, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ExifInfo exifInfo = new ExifInfo();
                    exifInfo.init(cursor);
                    return exifInfo;

                }
            }
        }
        return null;
    }

    public static CloudFile queryCloudFile(ContentResolver contentResolver, StorageEngineType engineType, String cloudPath) {
        int typeValue = engineType.intValue();
        // The path is normalized through FileUtil.genPath before matching. The loop returns on the
        // first row, so at most one record comes back, and null when none matches.
        String[] selectArgs = new String[]{
                FileUtil.genPath(cloudPath)
        };
        String where = "store_type" + "=" + typeValue + " AND " + "cloud_path" + "=?";
        try (Cursor cursor = contentResolver.query(CloudFile.CONTENT_URI, CloudFile.PROJECTION, where, selectArgs, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CloudFile fileInfo = new CloudFile();
                    fileInfo.init(cursor);
                    return fileInfo;
                }
            }
        }
        return null;
    }

    public static List<FileInfo> listChildren(ContentResolver contentResolver, StorageEngineType engineType, long parentId, String sortInfo,
                                              String sortType) {
        // The selection filters on parent id alone; engineType is not part of it and is used only
        // for the inserts readCloudFile queues.
        String where = "parent" + "=" + parentId;
        String sortColumn;
        // A sortInfo of null or an unknown value falls back to _id. Example: sortInfo "SIZE" with
        // sortType null gives "is_dir desc,size asc".
        if ("name".equalsIgnoreCase(sortInfo)) {
            sortColumn = "display_name";
        } else if ("time".equalsIgnoreCase(sortInfo)) {
            sortColumn = "date_added";
        } else if ("size".equalsIgnoreCase(sortInfo)) {
            sortColumn = "size";
        } else {
            sortColumn = "_id";
        }
        String sortOrder;
        // Any value other than "desc" (case ignored), including null, sorts ascending.
        if (!"desc".equalsIgnoreCase(sortType)) {
            sortOrder = "asc";
        } else {
            sortOrder = "desc";
        }
        // directories first, then the chosen column
        String sort = "is_dir" + " desc" + "," + sortColumn + " " + sortOrder;
        try (Cursor cursor = contentResolver.query(CloudFile.CONTENT_URI, CloudFile.PROJECTION, where, null, sort)) {
            // Inserts queued while rows are read are executed once, after the last row and before
            // the cursor closes.
            BatchOperation batchOperation = new BatchOperation(contentResolver);
            List<FileInfo> result = new ArrayList<>();
            // A null cursor gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                FileInfo fileInfo = readCloudFile(engineType, cursor, batchOperation);
                result.add(fileInfo);
            }
            batchOperation.execute();
            return result;
        }
    }

    public static void listDirectory(Context context, StorageEngineType engineType, String cloudPath, String sortInfo, String sortType,
                                     final SimpleListener<ListInfoRes> simpleListener) {
        final ContentResolver contentResolver = context.getContentResolver();
        CloudFile fileInfo = queryCloudFile(contentResolver, engineType, cloudPath);
        // Reports null when the path has no record, is not a directory, or has a date_scan of zero
        // or less. Cached children are therefore served only for a directory whose scan time has
        // been set, as updateDateScan does.
        if (fileInfo == null || !fileInfo.isDir || fileInfo.dateScan <= 0) {
            // The listener is called synchronously on the caller's thread.
            simpleListener.onComplete(null);
        } else {
            ListInfoRes listInfoRes = new ListInfoRes(0, null);
            List<FileInfo> childFiles = listChildren(contentResolver, engineType, fileInfo._id, sortInfo, sortType);
            listInfoRes.list.addAll(childFiles);
            simpleListener.onComplete(listInfoRes);
        }
    }

    /**
     * Rewrites cloud_path and display_name in place on each row's _id, children before their
     * directory. Unlike copyRecursive, a source with no record is skipped without an error.
     */
    private static void moveRecursive(ContentResolver contentResolver, StorageEngineType engineType, FromToInfo fromToInfo, boolean isChild,
                                      BatchOperation batchOperation) {
        CloudFile fromFile = queryCloudFile(contentResolver, engineType, fromToInfo.getSource());
        if (fromFile == null) {
            return;
        }
        if (fromFile.isDir) {
            List<FileInfo> subFiles = listChildren(contentResolver, engineType, fromFile._id, null, null);
            for (FileInfo subFile : subFiles) {
                String subTargetPath = FileUtil.genPath(fromToInfo.getTarget(), FileUtil.getName(subFile.path));
                FromToInfo subFromToInfo = new FromToInfo(subFile.path, subTargetPath);
                moveRecursive(contentResolver, engineType, subFromToInfo, true, batchOperation);
            }
        }
        ContentValues values = new ContentValues();
        values.put("cloud_path", fromToInfo.getTarget());
        values.put("display_name", FileUtil.getName(fromToInfo.getTarget()));
        // Only the top-level entry gets a new parent. Each directory is updated in place and keeps
        // its _id, so its children already point to the right parent. The target's parent
        // directory must have a record, or requireNonNull throws.
        if (!isChild) {
            CloudFile parentFile = queryCloudFile(contentResolver, engineType, FileUtil.getParent(fromToInfo.getTarget()));
            Objects.requireNonNull(parentFile);
            values.put("parent", parentFile._id);
        }
        // No extra selection is passed: the id in the URI alone picks the row.
        addUpdateOperation(fromFile._id, values, null, null, batchOperation);
        if (batchOperation.size() > 100) {
            batchOperation.execute();
        }
    }

    public static void moveFiles(Context context, StorageEngineType engineType, List<FromToInfo> fromToInfos) {
        ContentResolver contentResolver = context.getContentResolver();
        BatchOperation batchOperation = new BatchOperation(contentResolver);
        // Flushes after each pair, as copyFiles does, so later pairs see earlier moves.
        for (FromToInfo fromToInfo : fromToInfos) {
            moveRecursive(contentResolver, engineType, fromToInfo, false, batchOperation);
            batchOperation.execute();
        }
    }

    public static void saveFileInfo(Context context, StorageEngineType engineType, FileInfo fileInfo) {
        ContentResolver contentResolver = context.getContentResolver();
        BatchOperation batchOperation = new BatchOperation(contentResolver);
        // One insert, executed at once.
        addFileInsert(engineType, fileInfo, batchOperation);
        batchOperation.execute();
    }

    public static long queryDateScan(ContentResolver contentResolver, String dirPath) {

        // Matches on cloud_path alone, across every store type, and uses dirPath as given without
        // genPath; it returns 0 when no row matches.
        String where = "cloud_path" + "=?";
        try (Cursor cursor = contentResolver.query(CloudFile.CONTENT_URI, new String[]{"date_scan"}, where,
                new String[]{dirPath}, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    return CursorUtil.getLong(cursor, "date_scan");
                }
            }
        }
        return 0L;
    }

    /**
     * Stores the listed files, removes the records that are no longer listed, updates the scan time
     * and refills the list from the database in the requested order.
     */
    public static void syncDirectory(Context context, StorageEngineType engineType, String cloudPath, List<FileInfo> result,
                                     String sortInfo, String sortType) {
        // The scan time is in whole seconds since the epoch.
        long dateScan = System.currentTimeMillis() / 1000;
        final ContentResolver contentResolver = context.getContentResolver();
        // Holds the stored children keyed by path. Whatever is left after each listed path is
        // removed is a record the remote listing no longer contains.
        Map<String, FileInfo> previousFiles = new HashMap<>();
        CloudFile fromFile = queryCloudFile(contentResolver, engineType, cloudPath);
        if (fromFile != null) {
            // listChildren may itself execute inserts for children whose local file has gone.
            List<FileInfo> fileInfos = listChildren(contentResolver, engineType, fromFile._id, "name", "asc");
            for (FileInfo fileInfo : fileInfos) {
                previousFiles.put(fileInfo.path, fileInfo);
            }
        }
        BatchOperation batchOperation = new BatchOperation(contentResolver);
        // Example: stored /d/a and /d/b with a result of /d/b and /d/c queues inserts for b and c
        // and a delete for a. Every listed file is queued as an insert, not an update.
        for (FileInfo fileInfo : result) {
            addFileInsert(engineType, fileInfo, batchOperation);
            previousFiles.remove(fileInfo.path);
            if (batchOperation.size() > 100) {
                batchOperation.execute();
            }
        }
        for (FileInfo previousFileInfo : previousFiles.values()) {
            // A directory that has vanished takes its whole subtree with it; a file removes only
            // its own row.
            if (previousFileInfo.isDir) {
                addDeleteTreeOperation(engineType, previousFileInfo.path, batchOperation);
            } else {
                addDeleteFileOperation(engineType, previousFileInfo.path, batchOperation);
            }
            if (batchOperation.size() > 100) {
                batchOperation.execute();
            }
        }
        // The scan time is matched on cloudPath as given and goes out with the last batch.
        updateDateScan(cloudPath, dateScan, batchOperation);
        batchOperation.execute();
        // When the directory had no record, result keeps the remote listing in the order it
        // arrived. Otherwise result is replaced by the stored children in the requested order.
        if (fromFile != null) {
            result.clear();
            List<FileInfo> childFiles = listChildren(contentResolver, engineType, fromFile._id, sortInfo, sortType);
            result.addAll(childFiles);
        }
    }

    /**
     * The id in the URI picks the row, and where may be null so that the id alone decides.
     */
    private static void addUpdateOperation(long id, ContentValues values, String where, String[] selectionArgs,
                                           BatchOperation batchOperation) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(ContentUris.withAppendedId(CloudFile.CONTENT_URI, id)).withYieldAllowed(true)
                .withValues(values);
        builder.withSelection(where, selectionArgs);
        batchOperation.add(builder.build());
    }

    /**
     * No id is appended, so every row that matches where is updated.
     */
    private static void addBulkUpdateOperation(ContentValues values, String where, String[] selectionArgs, BatchOperation batchOperation) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(CloudFile.CONTENT_URI).withYieldAllowed(true)
                .withValues(values);
        builder.withSelection(where, selectionArgs);
        batchOperation.add(builder.build());
    }

    /**
     * Matches on cloud_path alone, so a row with that path under any store type gets the new time.
     */
    public static void updateDateScan(String cloudPath, long dateScan, BatchOperation batchOperation) {
        ContentValues values = new ContentValues();
        values.put("date_scan", dateScan);
        addBulkUpdateOperation(values, "cloud_path" + "=?", new String[]{cloudPath}, batchOperation);
    }
}
