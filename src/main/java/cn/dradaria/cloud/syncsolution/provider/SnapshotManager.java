/*
 * Reads and queues writes to the per-sync-type snapshot table, which links each local record
 * (raw_data_id) to its server_id, a deleted flag, a version, a token and a last_sync time. The
 * write methods never touch the provider directly: each adds a ContentProviderOperation to the
 * caller's SyncBatchOperation, and nothing is applied until that batch executes. Reads go straight
 * through the ContentResolver: queryItems turns each matching snapshot row into a CloudSyncItem
 * and then calls loadLocalData to fill it from the local index table.
 */
package cn.dradaria.cloud.syncsolution.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.dradaria.cloud.syncsolution.CloudSyncItem;
import cn.dradaria.cloud.syncsolution.SyncDataConfig;
import cn.dradaria.cloud.syncsolution.sync.SyncBatchOperation;
import cn.dradaria.cloud.utils.CursorUtil;

import java.util.ArrayList;
import java.util.List;

public class SnapshotManager {

    /**
     * The row is tied to the local record through raw_data_id, and values supplies the remaining
     * snapshot columns.
     */
    public static void insertSnapshot(final SyncDataConfig config, long localID,
                                      ContentValues values, SyncBatchOperation operation) {
        operation.add(ContentProviderOperation
                .newInsert(SnapshotQuery.getSnapshotUri(config.syncType))
                .withYieldAllowed(true)
                .withValue("raw_data_id", localID)
                .withValues(values)
                .build());
    }

    /**
     * Removes only the snapshot row addressed by localID appended to the snapshot URI; the local
     * record itself is not touched here.
     */
    public static void deleteSnapshot(final SyncDataConfig config, long localID, SyncBatchOperation operation) {
        operation.add(ContentProviderOperation
                .newDelete(ContentUris.withAppendedId(SnapshotQuery.getSnapshotUri(config.syncType), localID))
                .withYieldAllowed(true)
                .build());
    }

    public static void loadLocalData(ContentResolver resolver, CloudSyncItem cloudSyncItem) {
        SyncDataConfig config = cloudSyncItem.getConfig();
        // Reads the single local row whose serverMimeType column equals the local ID; if the
        // cursor is null or empty, the item keeps only what it was built with.
        try (Cursor cursor = resolver.query(config.indexConfig.uri, config.indexConfig.projection, config.indexConfig.serverMimeType + "=" + cloudSyncItem.getLocalID(), null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                cloudSyncItem.loadCursor(cursor);
            }
        }
    }

    public static CloudSyncItem findByServerId(Context context, SyncDataConfig config, long id) {
        // A server id of 0 means the item has none, so no lookup is made and null is returned.
        // When several rows share the id, only the first is used.
        if (id != 0) {
            List<CloudSyncItem> list = queryItems(context, config,
                    "server_id=?", new String[]{String.valueOf(id)});
            if (list.size() > 0) {
                return list.get(0);
            }
        }
        return null;
    }

    private static List<CloudSyncItem> queryItems(Context context, SyncDataConfig config, String selection, String[] selectionArgs) {
        List<CloudSyncItem> list = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(SnapshotQuery.getSnapshotUri(config.syncType),
                SnapshotQuery.projection, selection, selectionArgs, null)) {
            // This costs one extra query per row, since loadLocalData runs inside the loop for
            // every snapshot row found.
            while (cursor != null && cursor.moveToNext()) {
                CloudSyncItem cloudSyncItem = new CloudSyncItem(config,
                        CursorUtil.getLong(cursor, "raw_data_id"), CursorUtil.getLong(cursor, "server_id"),
                        CursorUtil.getInt(cursor, "deleted"));
                loadLocalData(resolver, cloudSyncItem);
                list.add(cloudSyncItem);
            }
        }
        return list;
    }


    /**
     * This only flags the row: it sets deleted to 1 and last_sync to time, and keeps the row. A
     * later scan for last_sync greater than the last sync time can therefore still see it.
     */
    public static void markSnapshotDeleted(SyncDataConfig config, long localId,
                                           long time, SyncBatchOperation operation) {
        operation.add(ContentProviderOperation
                .newUpdate(
                        ContentUris.withAppendedId(
                                SnapshotQuery.getSnapshotUri(config.syncType),
                                localId)).withYieldAllowed(true).withValue("last_sync", time)
                .withValue("deleted", 1).build());

    }

    public static void updateSnapshotToken(SyncDataConfig config, long localId, long version, String token,
                                           long syncTime, SyncBatchOperation operation) {
        operation.add(ContentProviderOperation.newUpdate(
                ContentUris.withAppendedId(
                        SnapshotQuery.getSnapshotUri(config.syncType),
                        localId)).withYieldAllowed(true).withValue("token", token).withValue("last_sync", syncTime)
                .withValue("version", version).build());
    }

    public static void updateServerId(SyncDataConfig config, long localId, long serverId, long time, SyncBatchOperation operation) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(
                        ContentUris.withAppendedId(
                                SnapshotQuery.getSnapshotUri(config.syncType),
                                localId)).withYieldAllowed(true);

        builder.withValue("server_id", serverId);
        // A negative time leaves last_sync unchanged. For example, updateIdMap passes -1 to record
        // a server id without touching last_sync, clearServerIds passes 0, and updateLocal passes
        // the current time.
        if (time >= 0) {
            builder.withValue("last_sync", time);
        }
        operation.add(builder.build());
    }

    public static List<CloudSyncItem> findByToken(Context context, SyncDataConfig config, String token) {
        // Returns every snapshot row whose token equals the given string, each filled from its
        // local row.
        return queryItems(context, config, "token=?", new String[]{token});
    }


}
