/*
 * Static helpers that read and write attachment rows through a ContentResolver at
 * AttachmentQuery.ATTACHMENT_DATA_URI. Rows are found by local_id, server_id, sync_type and key,
 * and four flags (upload_file, download_file, upload_info, download_info) mark the work still to
 * be done on each row. Writer methods set or clear those flags, and reader methods select on them
 * to build AttachmentItem lists or JSON arrays grouped by server id. Most inserts, updates and
 * deletes run inside synchronized (AttachmentDataUtil.class), so those writes from this process go
 * through one at a time; queries take no lock. Two readers also delete rows: queryJsonByLocalId
 * removes pending-upload rows, and queryDownloadInfoJson removes rows whose cache file is missing.
 */
package cn.dradaria.cloud.sync.attachment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.dradaria.cloud.utils.ContentUriUtil;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ParcelableJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述 附件记录修改的工具类
 */
public class AttachmentDataUtil {


    /**
     * 根据本地ID更新附件记录的服务器ID
     *
     * @param contentResolver：操作对象
     * @param localId：本地ID
     * @param serverId：服务器ID
     * @param syncType：同步的类型。
     */
    public static void updateServerIdByLocalId(ContentResolver contentResolver, long localId,
                                               long serverId, int syncType) {

        // Every row of this local record under the given sync type receives the server id. Later
        // lookups that match on server_id, such as queryKeysByServerId, deleteByServerId and
        // updateByServerIdAndKey, can reach these rows only after this update.
        ContentValues values = new ContentValues();
        values.put("server_id", serverId);
        String where = "local_id = ? AND sync_type= ?";
        String[] whereArgs = new String[]{
                String.valueOf(localId),
                String.valueOf(syncType)};
        // The class-level lock is shared by every write in this class that takes it, so those
        // writes never interleave within the process. Calls made without it, such as deleteAll and
        // resetUploadInfo, are not held back by it.
        synchronized (AttachmentDataUtil.class) {
            contentResolver.update(AttachmentQuery.ATTACHMENT_DATA_URI, values, where, whereArgs);
        }
    }

    /**
     * 更新云端路径，并清空缓存路径
     *
     * @param contentResolver：操作对象
     * @param serverId：服务器ID
     * @param syncType：同步的类型。
     * @param item：单个附件实体
     * @param isDirty：决定了是否需要上传
     */
    public static void updateCloudPathByServerId(ContentResolver contentResolver, long serverId, int syncType, AttachmentItem item, boolean isDirty) {
        // A null item returns before any database access, so no row is touched.
        if (item == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("cloud_path", item.getCloudPath());
        // isDirty goes into upload_file. When true, the row stays in queryUploadItems and is left
        // out of fillCloudPathByMd5 and queryUploadInfoJson. When false, the row counts as
        // uploaded.
        cv.put("upload_file", isDirty);
        // cache_path is written as SQL NULL rather than left out, so any earlier cache path on the
        // matched row is dropped.
        cv.putNull("cache_path");
        // The key column is matched against item.getFileId(), which is the value insertItem stores
        // into key.
        String where = "server_id = ? AND sync_type= ? AND key = ?";
        String[] whereArgs = new String[]{
                String.valueOf(serverId),
                String.valueOf(syncType),
                item.getFileId()};
        synchronized (AttachmentDataUtil.class) {
            contentResolver.update(AttachmentQuery.ATTACHMENT_DATA_URI, cv, where, whereArgs);
        }
    }

    /**
     * Shared by the three updateBy* methods. With a non-null item it writes seven content columns
     * and leaves key, local_id, server_id and sync_type alone, so the columns those updates select
     * on are not rewritten. cache_path takes item.getExtraInfo(). With a null item only the four
     * flags are set.
     */
    private static ContentValues buildValues(AttachmentItem item, boolean isUploadFile, boolean isDownloadFile, boolean isUploadInfo, boolean isDownloadInfo) {
        ContentValues values = new ContentValues();
        if (item != null) {
            values.put("attachment_id", item.getAttachmentId());
            values.put("local_path", item.getLocalPath());
            values.put("cache_path", item.getExtraInfo());
            values.put("cloud_path", item.getCloudPath());
            values.put("file_md5", item.getMd5());
            values.put("file_size", item.getSize());
            values.put("file_time", item.getCreateTime());
        }
        // Every flag is written explicitly as true or false, so an update through these values
        // always overwrites all four. insertItem differs: it leaves out flags that are false.
        if (isUploadFile) {
            values.put("upload_file", true);
        } else {
            values.put("upload_file", false);
        }
        if (isDownloadFile) {
            values.put("download_file", true);
        } else {
            values.put("download_file", false);
        }
        if (isUploadInfo) {
            values.put("upload_info", true);
        } else {
            values.put("upload_info", false);
        }
        if (isDownloadInfo) {
            values.put("download_info", true);
        } else {
            values.put("download_info", false);
        }
        return values;
    }

    /**
     * 清空所有本地保存的附件记录
     *
     * @param context：用于获取ContentResolver的上下文
     */
    public static void deleteAll(Context context) {
        // Adds a deleteAll=true parameter to the data URI through ContentUriUtil and passes no
        // selection. What gets removed depends on how the provider reads that parameter. This call
        // takes no class lock.
        Uri deleteAllUri = ContentUriUtil.addBooleanParam(AttachmentQuery.ATTACHMENT_DATA_URI, "deleteAll", true);
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(deleteAllUri, null, null);
    }

    /**
     * 重置服务器已上传的附件信息
     *
     * @param context：用于获取ContentResolver的上下文
     * @param syncType：同步类型
     */
    public static void resetUploadInfo(Context context, int syncType) {
        ContentValues values = new ContentValues();
        // Both upload flags are cleared on rows whose upload_info is currently 1, so those rows
        // drop out of the pending-upload selections. No class lock is taken here.
        values.put("upload_file", false);
        values.put("upload_info", false);

        // The flag is compared with the bound text "1", the same form used by the other flag
        // selections in this class.
        String where = "upload_info = ? AND sync_type= ?";
        String[] whereArgs = new String[]{
                String.valueOf(1),
                String.valueOf(syncType)};
        context.getContentResolver().update(AttachmentQuery.ATTACHMENT_DATA_URI, values, where, whereArgs);
    }

    /**
     * 根据同步类型移除附件表中的附件记录
     *
     * @param contentResolver：操作对象
     * @param syncType：同步类型
     */
    public static void deleteBySyncType(ContentResolver contentResolver, int syncType) {
        // Removes every row of this sync type, whatever its ids or flags.
        String where = "sync_type= ?";
        String[] whereArgs = new String[]{
                String.valueOf(syncType)};
        synchronized (AttachmentDataUtil.class) {
            contentResolver.delete(AttachmentQuery.ATTACHMENT_DATA_URI, where, whereArgs);
        }
    }

    /**
     * 根据服务ID删除附件表中的附件
     *
     * @param contentResolver：操作对象
     * @param serverId：服务ID
     * @param syncType：同步类型
     */
    public static void deleteByServerId(ContentResolver contentResolver, long serverId, int syncType) {
        // Removes all keys of one server record under this sync type. deleteByServerIdAndKey
        // narrows this to a single attachment.
        String where = "server_id = ? AND sync_type= ?";
        String[] whereArgs = new String[]{
                String.valueOf(serverId),
                String.valueOf(syncType)};
        synchronized (AttachmentDataUtil.class) {
            contentResolver.delete(AttachmentQuery.ATTACHMENT_DATA_URI, where, whereArgs);
        }
    }

    /**
     * 根据服务ID数组删除附件表中的附件
     *
     * @param contentResolver：操作对象
     * @param serverIds：服务ID数组
     * @param syncType：同步类型
     */
    public static void deleteByServerIds(ContentResolver contentResolver, long[] serverIds, int syncType) {

        // Builds the IN list by concatenating the numbers. For {5, 7} the text grows from
        // "server_id in( " to "server_id in( 5,7,", and the next step turns it into "server_id in(
        // 5,7)".
        final StringBuilder builder = new StringBuilder();
        builder.append("server_id in( ");
        for (long serverId : serverIds) {
            builder.append(serverId + ",");
        }
        // deleteCharAt drops the trailing comma. With an empty array there is no comma, so it
        // drops the space after "in(" and the clause becomes "server_id in()".
        builder.deleteCharAt(builder.length() - 1).append(")");
        // The ids are written into the clause as long literals. Only the sync type is a bound
        // argument.
        String where = "sync_type= ? AND " + builder.toString();
        String[] whereArgs = new String[]{
                String.valueOf(syncType)};
        contentResolver.delete(AttachmentQuery.ATTACHMENT_DATA_URI, where, whereArgs);

        synchronized (AttachmentDataUtil.class) {
            contentResolver.delete(AttachmentQuery.ATTACHMENT_DATA_URI, where, whereArgs);
        }
    }

    /**
     * 根据服务ID和附件键值删除附件表中的附件
     *
     * @param contentResolver：操作对象
     * @param serverId：服务ID
     * @param key：附件键值
     * @param syncType：同步类型
     */
    public static void deleteByServerIdAndKey(ContentResolver contentResolver, long serverId, String key, int syncType) {
        // Deletes one attachment of one server record. queryDownloadInfoJson calls this while it
        // is still iterating its cursor.
        String where = "server_id = ? AND sync_type = ? AND key = ?";
        String[] whereArgs = new String[]{
                String.valueOf(serverId),
                String.valueOf(syncType),
                key};
        synchronized (AttachmentDataUtil.class) {
            contentResolver.delete(AttachmentQuery.ATTACHMENT_DATA_URI, where, whereArgs);
        }
    }

    /**
     * 删除本地ID下需要上传文件的附件记录
     *
     * @param contentResolver：操作对象
     * @param localId：本地ID
     * @param syncType：同步类型
     */
    private static void deletePendingUploadsByLocalId(ContentResolver contentResolver, long localId, int syncType) {
        // Only rows still pending file upload are removed; other rows of the same local record
        // stay. The caller is queryJsonByLocalId.
        String where = "local_id = ? AND sync_type = ? AND upload_file = 1";
        String[] whereArgs = new String[]{
                String.valueOf(localId),
                String.valueOf(syncType)};
        synchronized (AttachmentDataUtil.class) {
            contentResolver.delete(AttachmentQuery.ATTACHMENT_DATA_URI, where, whereArgs);
        }
    }

    /**
     * 查询服务ID对应的附件的键值
     *
     * @param contentResolver：操作对象
     * @param serverId：服务ID
     * @param syncType：同步类型
     */
    public static ArrayList<String> queryKeysByServerId(ContentResolver contentResolver, long serverId, int syncType) {
        // Returns each key stored for one server record. The list is empty, never null, when there
        // are no rows or the cursor is null.
        String[] projection = {"key"};
        String selection = "server_id= ? AND sync_type= ?";
        String[] selectionArgs = new String[]{
                String.valueOf(serverId),
                String.valueOf(syncType)};
        ArrayList<String> list = new ArrayList<>();
        try (Cursor cursor = contentResolver.query(AttachmentQuery.ATTACHMENT_DATA_URI, projection, selection, selectionArgs, null)) {
            if (cursor == null) {
                return list;
            }
            // Positioning at -1 puts the cursor before the first row, so the first moveToNext
            // lands on row 0. The other loops in this class follow the same pattern.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        }
        return list;
    }

    /**
     * 通过本地ID生成附件JSONArray
     * 1）获取数据库附件
     * 2）生成附件JsonArray
     * 遇到需要上传文件的记录时，删除这些记录并返回null
     *
     * @param context：操作对象
     * @param localId：本地ID
     * @param syncType：同步类型
     * @return 附件JSONArray
     */
    public static JSONArray queryJsonByLocalId(Context context, long localId, int syncType) {
        String selection = "sync_type= ? AND local_id = ?";
        String[] selectionArgs = new String[]{
                String.valueOf(syncType),
                String.valueOf(localId)};
        // The order of this projection fixes the cursor indexes used below. Index 6 is
        // upload_file, which getInt(6) reads.
        String[] projection = new String[]{
                "key",
                "attachment_id",
                "cloud_path",
                "file_size",
                "file_md5",
                "file_time",
                "upload_file",
        };
        ContentResolver contentResolver = context.getContentResolver();
        try (Cursor cursor = contentResolver.query(AttachmentQuery.ATTACHMENT_DATA_URI, projection, selection, selectionArgs, null)) {
            // A null cursor returns null. That is the same result as the pending-upload case
            // below, so a caller cannot tell the two apart.
            if (cursor == null) {
                return null;
            }
            cursor.moveToPosition(-1);
            JSONArray attachmentJArray = new JSONArray();
            while (cursor.moveToNext()) {
                // The first row with upload_file 1 stops the whole build. Every pending-upload row
                // of this local record is deleted, and null is returned, discarding entries
                // already added. Example: for rows A(0), B(1), C(0), A is added, then B is deleted
                // and null is returned, while A and C remain in the table.
                boolean needsUpload = (cursor.getInt(6) == 1);
                if (needsUpload) {
                    deletePendingUploadsByLocalId(contentResolver, localId, syncType);
                    return null;
                }
                // Arguments in order: key, attachment_id, null local and cache paths, cloud_path,
                // size, md5, time, sync type, and 0 in the last slot. The other readers pass
                // server_id in that last slot.
                AttachmentItem item = new AttachmentItem(cursor.getString(0), cursor.getLong(1), null, null,
                        cursor.getString(2), cursor.getLong(3), cursor.getString(4), cursor.getLong(5), syncType, 0);
                attachmentJArray.put(item.toJson());
            }
            // When the local record has no rows, the result is an empty array, not null.
            return attachmentJArray;
        }
    }

    /**
     * 根据本地ID和附件键值查询对应的附件记录
     * 用于获取附件记录信息
     *
     * @param contentResolver：操作对象
     * @param localId：本地ID
     * @param syncType：同步类型
     * @param key：附件键值
     * @param projections：查询字段
     * @return 移到首行的游标，无记录时为null
     */
    public static Cursor queryByLocalIdAndKey(ContentResolver contentResolver, long localId, int syncType, String key, String[] projections) {
        // Matches a single attachment of a local record.
        String selection = "local_id= ? AND sync_type= ? AND key= ?";
        String[] selectionArgs = new String[]{
                String.valueOf(localId),
                String.valueOf(syncType),
                key};
        Cursor cursor = contentResolver.query(AttachmentQuery.ATTACHMENT_DATA_URI, projections, selection, selectionArgs, null);
        // The returned cursor already sits on its first row, and the caller owns it and must close
        // it. A cursor with no rows is closed here, and null is returned. Errors while closing are
        // only printed.
        if (cursor != null && cursor.moveToFirst()) {
            return cursor;
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 根据服务ID和附件键值查询对应的附件记录
     * 用于获取附件记录信息
     *
     * @param contentResolver：操作对象
     * @param serverId：服务ID
     * @param syncType：同步类型
     * @param key：附件键值
     * @param projections：查询字段
     * @return 移到首行的游标，无记录时为null
     */
    public static Cursor queryByServerIdAndKey(ContentResolver contentResolver, long serverId, int syncType, String key, String[] projections) {
        // Same contract as queryByLocalIdAndKey, but the row is matched by server_id instead of
        // local_id.
        String selection = "server_id= ? AND sync_type= ? AND key= ?";
        String[] selectionArgs = new String[]{
                String.valueOf(serverId),
                String.valueOf(syncType),
                key};
        Cursor cursor = contentResolver.query(AttachmentQuery.ATTACHMENT_DATA_URI, projections, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            return cursor;
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;


    }

    /**
     * 插入一条附件记录
     *
     * @param contentResolver：操作对象
     * @param localId：本地ID
     * @param serverId：服务ID
     * @param item：单个附件实体
     * @param isUploadFile：是否上传文件
     * @param isDownloadFile：是否下载文件
     * @param isUploadInfo：是否上传已上传信息
     * @param isDownloadInfo：是否下载已下载信息
     */
    public static void insertItem(ContentResolver contentResolver, long localId, long serverId, AttachmentItem item, boolean isUploadFile,
                                  boolean isDownloadFile, boolean isUploadInfo, boolean isDownloadInfo) {
        // There is no null check, so item must be non-null. sync_type comes from item.getType(),
        // not from a parameter, so the item decides which sync type the new row belongs to.
        ContentValues values = new ContentValues();
        values.put("key", item.getFileId());
        values.put("attachment_id", item.getAttachmentId());
        values.put("local_id", localId);
        values.put("server_id", serverId);
        values.put("local_path", item.getLocalPath());
        values.put("cache_path", item.getExtraInfo());
        values.put("cloud_path", item.getCloudPath());
        values.put("file_md5", item.getMd5());
        values.put("file_size", item.getSize());
        values.put("file_time", item.getCreateTime());
        values.put("sync_type", item.getType());
        // Flags that are false are left out of the values rather than written as false.
        if (isUploadFile) {
            values.put("upload_file", true);
        }
        if (isDownloadFile) {
            values.put("download_file", true);
        }
        if (isUploadInfo) {
            values.put("upload_info", true);
        }
        if (isDownloadInfo) {
            values.put("download_info", true);
        }
        synchronized (AttachmentDataUtil.class) {
            contentResolver.insert(AttachmentQuery.ATTACHMENT_DATA_URI, values);
        }
    }

    /**
     * 根据附件MD5填充附件的ID、本地路径、缓存路径和云端路径
     * 只查询不需要下载文件的同MD5记录
     *
     * @param contentResolver：操作对象
     * @param item：单个附件实体
     * @return 填充后的附件实体，MD5为空或无记录时为null
     */
    public static AttachmentItem fillLocalPathByMd5(ContentResolver contentResolver, AttachmentItem item) {
        // item must be non-null because getMd5 is called on it first. A null MD5 returns null
        // without running a query.
        String md5 = item.getMd5();
        if (md5 == null) {
            return null;
        }

        String[] projection = {
                "attachment_id",
                "local_path",
                "cache_path",
                "cloud_path",
        };
        // Looks for any row of the same sync type with the same MD5 whose file is not pending
        // download, meaning a row that already has local copies. Rows belonging to other records
        // are included.
        String selection = "download_file <> ? AND sync_type= ? AND file_md5 = ?";
        String[] selectionArgs = new String[]{
                String.valueOf(1),
                String.valueOf(item.getType()),
                md5};
        try (Cursor cursor = contentResolver.query(AttachmentQuery.ATTACHMENT_DATA_URI, projection, selection, selectionArgs, null)) {
            // Only the first matching row is used. The passed item is filled in place and
            // returned. With no match the item is left unchanged and null is returned.
            if (cursor != null && cursor.moveToFirst()) {
                item.setAttachmentId(cursor.getLong(0));
                item.setLocalPath(cursor.getString(1));
                // The cache_path column is copied into extraInfo, the reverse of insertItem and
                // buildValues, which store extraInfo as cache_path.
                item.setExtraInfo(cursor.getString(2));
                item.setCloudPath(cursor.getString(3));
                return item;
            }

        }
        return null;
    }

    /**
     * 根据附件MD5填充附件的云端路径
     *
     * @param contentResolver：操作对象
     * @param item：单个附件实体
     * @return 填充后的附件实体，MD5为空或无记录时为null
     */
    public static AttachmentItem fillCloudPathByMd5(ContentResolver contentResolver, AttachmentItem item) {
        // item must be non-null. A null MD5 returns null without running a query.
        String md5 = item.getMd5();
        if (md5 == null) {
            return null;
        }

        String[] projection = {
                "attachment_id",
                "cloud_path",
        };
        // Only rows not pending upload are matched, so the copied cloud_path belongs to a row
        // whose upload_file is no longer 1.
        String selection = "upload_file <> ? AND sync_type= ? AND file_md5 = ?";
        String[] selectionArgs = new String[]{
                String.valueOf(1),
                String.valueOf(item.getType()),
                md5};
        try (Cursor cursor = contentResolver.query(AttachmentQuery.ATTACHMENT_DATA_URI, projection, selection, selectionArgs, null)) {
            // The attachment id and cloud path come from the first match only and are written into
            // the passed item, which is then returned.
            if (cursor != null && cursor.moveToFirst()) {
                item.setAttachmentId(cursor.getLong(0));
                item.setCloudPath(cursor.getString(1));
                return item;
            }

        }
        return null;
    }

    /**
     * 获取需要下载文件的附件实体
     *
     * @param contentResolver：操作对象
     * @param syncType：同步类型
     * @return 附件实体列表
     */
    public static List<AttachmentItem> queryDownloadItems(ContentResolver contentResolver, int syncType) {
        // Index 0 is server_id and is passed as the last constructor argument. Indexes 1 to 6
        // follow the same order as in queryJsonByLocalId.
        String[] projection = {
                "server_id",
                "key",
                "attachment_id",
                "cloud_path",
                "file_size",
                "file_md5",
                "file_time",
        };
        // Only rows flagged download_file = 1 for this sync type are selected. The result is an
        // empty list, not null, when there are none.
        String selection = "download_file= ? AND sync_type= ?";
        String[] selectionArgs = new String[]{
                String.valueOf(1),
                String.valueOf(syncType)};
        List<AttachmentItem> list = new ArrayList<>();
        try (Cursor cursor = contentResolver.query(AttachmentQuery.ATTACHMENT_DATA_URI, projection, selection, selectionArgs, null)) {
            if (cursor == null) {
                return list;
            }
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // The local and cache paths are passed as null because this projection does not
                // read them.
                AttachmentItem item = new AttachmentItem(cursor.getString(1), cursor.getLong(2),
                        null, null, cursor.getString(3), cursor.getLong(4),
                        cursor.getString(5), cursor.getLong(6), syncType, cursor.getLong(0));
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Returns every row of the listed server records under this sync type, whatever their flags.
     * The IN clause is built exactly as in deleteByServerIds, including the "server_id in()" form
     * for an empty array.
     */
    public static List<AttachmentItem> queryItemsByServerIds(ContentResolver contentResolver, int syncType, long[] serverIds) {
        final StringBuilder builder = new StringBuilder();
        builder.append("server_id in( ");
        for (long serverId : serverIds) {
            builder.append(serverId + ",");
        }
        builder.deleteCharAt(builder.length() - 1).append(")");
        String[] projection = {
                "server_id",
                "key",
                "attachment_id",
                "cloud_path",
                "file_size",
                "file_md5",
                "file_time",
        };
        String selection = "sync_type= ? AND " + builder.toString();
        String[] selectionArgs = new String[]{
                String.valueOf(syncType)};
        List<AttachmentItem> list = new ArrayList<>();
        try (Cursor cursor = contentResolver.query(AttachmentQuery.ATTACHMENT_DATA_URI, projection, selection, selectionArgs, null)) {
            if (cursor == null) {
                return list;
            }
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                AttachmentItem item = new AttachmentItem(cursor.getString(1), cursor.getLong(2),
                        null, null, cursor.getString(3), cursor.getLong(4),
                        cursor.getString(5), cursor.getLong(6), syncType, cursor.getLong(0));
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 获取未下载的附件的下载JsonArray
     * 缓存文件不存在的记录会被删除
     *
     * @param context：操作对象
     * @param syncType：同步类型
     * @return 按服务ID分组的附件JSONArray
     */
    public static JSONArray queryDownloadInfoJson(Context context, int syncType) {
        // Collects one JSONArray per positive server id. The arrays are turned into the output
        // objects after the cursor is closed.
        Map<Long, JSONArray> downloadMap = new HashMap<>();
        String[] projection = new String[]{
                "server_id",
                "key",
                "local_path",
                "cache_path",
        };
        // Only rows flagged download_info = 1 are considered.
        String selection = "download_info = ? AND sync_type= ?";
        String[] selectionArgs = new String[]{
                String.valueOf(1),
                String.valueOf(syncType)};
        ContentResolver contentResolver = context.getContentResolver();
        try (Cursor cursor = contentResolver.query(AttachmentQuery.ATTACHMENT_DATA_URI, projection, selection, selectionArgs, null)) {
            if (cursor == null) {
                return null;
            }
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                try {
                    long serverId = cursor.getLong(0);
                    String key = cursor.getString(1);
                    String localPath = cursor.getString(2);
                    String cachePath = cursor.getString(3);
                    JSONObject object = new ParcelableJson();
                    object.put("key", key);
                    object.put("local_path", localPath);
                    object.put("cache_path", cachePath);

                    // There are three outcomes for a row. If the cache file exists and serverId >
                    // 0, the entry is grouped. If the file exists but serverId <= 0, the row is
                    // skipped and kept. If the file is missing, the row is deleted.
                    if (FileUtils.isFileExists(cachePath)) {
                        if (serverId > 0) {
                            // cursor.getLong(0) reads the same column as serverId, so the lookup
                            // and the put below use the same map key.
                            JSONArray jsonArray = downloadMap.get(cursor.getLong(0));
                            if (jsonArray != null) {
                                jsonArray.put(object);
                            } else {
                                jsonArray = new JSONArray();
                                jsonArray.put(object);
                                downloadMap.put(serverId, jsonArray);
                            }
                        }
                    } else {
                        // 删除异常记录
                        LogUtil.d("附件不存在，不下发，并删除异常记录。cachePath=" + cachePath);
                        // The delete runs while this method's cursor is still open, and it matches
                        // on server id, key and sync type.
                        deleteByServerIdAndKey(contentResolver, serverId, key, syncType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Output shape: [{server_id, attachments:[{key, local_path, cache_path}, ...]}, ...]. Rows
        // (5,a), (5,b) and (8,c) give two objects, one for server 5 holding a and b, one for
        // server 8 holding c. Their order follows HashMap iteration.
        JSONArray array = new JSONArray();
        for (Map.Entry<Long, JSONArray> next : downloadMap.entrySet()) {
            try {
                JSONObject object = new ParcelableJson();
                object.put("server_id", next.getKey());
                object.put("attachments", next.getValue());
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * 获取需要上传文件的附件实体
     *
     * @param contentResolver：操作对象
     * @param syncType：同步类型
     * @return 附件实体列表
     */
    public static List<AttachmentItem> queryUploadItems(ContentResolver contentResolver, int syncType) {
        String[] projection = {
                "server_id",
                "key",
                "local_path",
                "cache_path",
                "file_size",
                "file_md5",
                "file_time",
        };
        String selection = "upload_file= ? AND sync_type= ?";
        String[] selectionArgs = new String[]{
                String.valueOf(1),
                String.valueOf(syncType)};
        List<AttachmentItem> list = new ArrayList<>();
        try (Cursor cursor = contentResolver.query(AttachmentQuery.ATTACHMENT_DATA_URI, projection, selection, selectionArgs, null)) {
            if (cursor == null) {
                return list;
            }
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                AttachmentItem item = new AttachmentItem(cursor.getString(1), 0,
                        cursor.getString(2), cursor.getString(3), null, cursor.getLong(4),
                        cursor.getString(5), cursor.getLong(6), syncType, cursor.getLong(0));
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 通过附件记录生成上传附件的信息
     *
     * @param context：操作对象
     * @param syncType：同步类型
     * @return 按服务ID分组的附件JSONArray
     */
    public static JSONArray queryUploadInfoJson(Context context, int syncType) {
        // uploadMap collects rows with upload_info 1, and uploadedMap collects the other rows.
        // Both are keyed by server id.
        Map<Long, JSONArray> uploadMap = new HashMap<>();
        Map<Long, JSONArray> uploadedMap = new HashMap<>();
        String[] projection = new String[]{
                "server_id",
                "key",
                "attachment_id",
                "cloud_path",
                "file_size",
                "file_md5",
                "file_time",
                "upload_info",
        };
        // Rows still pending file upload are left out, so only attachments whose files need no
        // upload appear in the info.
        String selection = "sync_type= ? AND upload_file <> 1";
        String[] selectionArgs = new String[]{
                String.valueOf(syncType)};
        ContentResolver contentResolver = context.getContentResolver();
        try (Cursor cursor = contentResolver.query(AttachmentQuery.ATTACHMENT_DATA_URI, projection, selection, selectionArgs, null)) {
            if (cursor == null) {
                return null;
            }
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                long serverId = cursor.getLong(0);
                // Index 7 is upload_info, read as 1 or anything else.
                int status = cursor.getInt(7);
                AttachmentItem item = new AttachmentItem(cursor.getString(1), cursor.getLong(2),
                        null, null, cursor.getString(3), cursor.getLong(4),
                        cursor.getString(5), cursor.getLong(6), syncType, serverId);
                ParcelableJson object = item.toJson();
                // Rows with serverId <= 0 are ignored.
                if (serverId > 0) {
                    if (status == 1) {
                        JSONArray jsonArray = uploadMap.get(serverId);
                        if (jsonArray != null) {
                            jsonArray.put(object);
                        } else {
                            jsonArray = new JSONArray();
                            jsonArray.put(object);
                            uploadMap.put(serverId, jsonArray);
                        }
                    } else {
                        JSONArray jsonArray = uploadedMap.get(serverId);
                        if (jsonArray != null) {
                            jsonArray.put(object);
                        } else {
                            jsonArray = new JSONArray();
                            jsonArray.put(object);
                            uploadedMap.put(serverId, jsonArray);
                        }
                    }
                }
            }
        }
        JSONArray array = new JSONArray();
        // Output objects are created only for server ids found in uploadMap. The uploadedMap
        // entries for the same id are appended after the pending ones. Example: server 9 with
        // A(upload_info 1) and B(0) gives {server_id:9, deleted:0, attachments:[A,B]}. A server 10
        // holding only B'(0) produces no object.
        for (Map.Entry<Long, JSONArray> next : uploadMap.entrySet()) {
            try {
                JSONObject object = new ParcelableJson();
                object.put("server_id", next.getKey());
                // deleted is written as 0 on every object this method returns.
                object.put("deleted", 0);
                JSONArray jsonArray = next.getValue();
                JSONArray uploadedArray = uploadedMap.get(next.getKey());
                if (uploadedArray != null) {
                    for (int i = 0; i < uploadedArray.length(); i++) {
                        // The uploaded entries are appended to the same array that uploadMap
                        // holds, so that map's arrays grow in place.
                        jsonArray.put(uploadedArray.getJSONObject(i));
                    }
                }
                object.put("attachments", jsonArray);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * 根据服务ID和附件键值更新附件记录数据
     *
     * @param contentResolver：操作对象
     * @param serverId：服务器ID
     * @param key：附件的键值
     * @param item：单个附件实体
     * @param isUploadFile：是否上传文件
     * @param isDownloadFile：是否下载文件
     * @param isUploadInfo：是否上传已上传信息
     * @param isDownloadInfo：是否下载已下载信息
     */
    public static void updateByServerIdAndKey(ContentResolver contentResolver, long serverId, String key, AttachmentItem item, boolean isUploadFile,
                                              boolean isDownloadFile, boolean isUploadInfo, boolean isDownloadInfo) {
        // A null item returns before any database access.
        if (item == null) {
            return;
        }
        ContentValues values = buildValues(item, isUploadFile, isDownloadFile, isUploadInfo, isDownloadInfo);
        String selection = "server_id = ? AND sync_type= ? AND key = ?";
        String[] whereArgs = new String[]{
                String.valueOf(serverId),
                String.valueOf(item.getType()),
                key};
        synchronized (AttachmentDataUtil.class) {
            contentResolver.update(AttachmentQuery.ATTACHMENT_DATA_URI,
                    values,
                    selection,
                    whereArgs);
        }
    }

    /**
     * 通过附件缓存路径更新记录
     *
     * @param contentResolver：操作对象
     * @param cachePath：附件缓存路径
     * @param syncType：同步类型
     * @param item：单个附件实体
     * @param isUploadFile：是否上传文件
     * @param isDownloadFile：是否下载文件
     * @param isUploadInfo：是否上传已上传信息
     * @param isDownloadInfo：是否下载已下载信息
     */
    public static void updateByCachePath(ContentResolver contentResolver, String cachePath, int syncType, AttachmentItem item, boolean isUploadFile,
                                         boolean isDownloadFile, boolean isUploadInfo, boolean isDownloadInfo) {
        if (item == null) {
            return;
        }
        // buildValues overwrites cache_path with item.getExtraInfo(), so a matched row can stop
        // matching the old cache path after this update.
        ContentValues values = buildValues(item, isUploadFile, isDownloadFile, isUploadInfo, isDownloadInfo);
        // Every row of this sync type with that cache path is updated, across all records.
        String selection = "cache_path = ? AND sync_type= ?";
        String[] whereArgs = new String[]{
                cachePath,
                String.valueOf(syncType)
        };
        synchronized (AttachmentDataUtil.class) {
            contentResolver.update(AttachmentQuery.ATTACHMENT_DATA_URI,
                    values,
                    selection,
                    whereArgs);
        }
    }

    /**
     * 通过云端路径更新记录
     *
     * @param contentResolver：操作对象
     * @param cloudPath：云端路径
     * @param syncType：同步类型
     * @param item：单个附件实体
     * @param isUploadFile：是否上传文件
     * @param isDownloadFile：是否下载文件
     * @param isUploadInfo：是否上传已上传信息
     * @param isDownloadInfo：是否下载已下载信息
     */
    public static void updateByCloudPath(ContentResolver contentResolver, String cloudPath, int syncType, AttachmentItem item, boolean isUploadFile,
                                         boolean isDownloadFile, boolean isUploadInfo, boolean isDownloadInfo) {
        if (item == null) {
            return;
        }
        ContentValues values = buildValues(item, isUploadFile, isDownloadFile, isUploadInfo, isDownloadInfo);
        String selection = "cloud_path = ? AND sync_type= ?";
        String[] whereArgs = new String[]{
                String.valueOf(cloudPath),
                String.valueOf(syncType)
        };
        synchronized (AttachmentDataUtil.class) {
            contentResolver.update(AttachmentQuery.ATTACHMENT_DATA_URI,
                    values,
                    selection,
                    whereArgs);
        }
    }

    /**
     * 重置附件的下载状态并清空缓存路径
     *
     * @param contentResolver：操作对象
     * @param serverId：服务器ID
     * @param syncType：同步类型
     * @param key：附件的键值
     * @param localPath：附件的本地路径
     */
    public static void resetDownloadState(ContentResolver contentResolver, long serverId, int syncType, String key, String localPath) {
        // Clears cache_path and both download flags and stores the given local path, so the row
        // leaves the download selections of queryDownloadItems and queryDownloadInfoJson.
        ContentValues values = new ContentValues();
        values.put("local_path", localPath);
        values.put("cache_path", "");
        values.put("download_file", false);
        values.put("download_info", false);

        String selection = "server_id = ? AND sync_type= ? AND key = ?";
        String[] whereArgs = new String[]{
                String.valueOf(serverId),
                String.valueOf(syncType),
                key};
        synchronized (AttachmentDataUtil.class) {
            contentResolver.update(AttachmentQuery.ATTACHMENT_DATA_URI, values, selection, whereArgs);
        }
    }

    /**
     * 附件下载处理后状态的修改
     *
     * @param contentResolver：操作对象
     * @param serverId：服务器ID
     * @param key：附件的键值
     * @param syncType：同步类型
     * @param localPath：附件的本地路径
     * @param downloadFile：是否需要下载文件
     */
    public static void updateDownloadState(ContentResolver contentResolver, long serverId, String key, int syncType, String localPath, boolean downloadFile) {
        // Only download_file and local_path change. download_info and cache_path keep their
        // values, unlike in resetDownloadState.
        ContentValues values = new ContentValues();
        values.put("download_file", downloadFile);
        values.put("local_path", localPath);
        String selection = "server_id = ? AND sync_type= ? AND key = ?";
        String[] whereArgs = new String[]{
                String.valueOf(serverId),
                String.valueOf(syncType),
                key
        };
        synchronized (AttachmentDataUtil.class) {
            contentResolver.update(AttachmentQuery.ATTACHMENT_DATA_URI, values, selection, whereArgs);
        }
    }

    /**
     * 更新服务器附件记录中的本地ID
     *
     * @param contentResolver：操作对象
     * @param localId：本地ID
     * @param serverId：服务器ID
     * @param syncType：同步的类型。
     */
    public static void updateLocalIdByServerId(ContentResolver contentResolver, long localId,
                                               long serverId, int syncType) {

        // The reverse of updateServerIdByLocalId. Every row of this server record under the sync
        // type receives the local id, so local-id lookups such as queryJsonByLocalId can reach
        // them.
        ContentValues values = new ContentValues();
        values.put("local_id", localId);
        String selection = "server_id = ? AND sync_type= ?";
        String[] whereArgs = new String[]{
                String.valueOf(serverId),
                String.valueOf(syncType)};
        synchronized (AttachmentDataUtil.class) {
            contentResolver.update(AttachmentQuery.ATTACHMENT_DATA_URI, values, selection, whereArgs);
        }
    }
}
