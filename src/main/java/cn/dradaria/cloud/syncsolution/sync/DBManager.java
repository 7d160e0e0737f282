/*
 * Static helpers that load a local item's structured rows and queue creation, deletion and
 * replacement of local items into a SyncBatchOperation. Replacing or merging does not edit the
 * local record through these helpers. When the local and server items differ, the server item is
 * passed to SyncOperations.create, and the old record and its snapshot row are queued for
 * deletion.
 */
package cn.dradaria.cloud.syncsolution.sync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.dradaria.cloud.syncsolution.CloudSyncItem;
import cn.dradaria.cloud.syncsolution.SyncDataConfig;
import cn.dradaria.cloud.syncsolution.SyncDataStructured;
import cn.dradaria.cloud.syncsolution.SyncOperations;
import cn.dradaria.cloud.syncsolution.provider.SnapshotManager;

import java.util.Set;

public class DBManager {
    /**
     * For each data config, reads the rows whose backReferenceColumn equals the item's local ID
     * and turns each row into a SyncDataStructured by mime type. The mime type comes from the
     * named column; with no column name it falls back to the single configured type. With several
     * types and no column, the row is skipped, and rows whose mime type maps to no structure are
     * dropped.
     */
    public static CloudSyncItem loadStructuredData(Context context, final SyncDataConfig config, CloudSyncItem item) {
        ContentResolver resolver = context.getContentResolver();
        for (SyncDataConfig.DataConfig dataConfig : config.dataConfigs) {
            try (Cursor cursor = resolver.query(dataConfig.uri, dataConfig.keyColumns, dataConfig.backReferenceColumn + "=?", new String[]{String.valueOf(item.getLocalID())}, null)) {
                if (cursor == null) continue;
                while (cursor.moveToNext()) {
                    String mimeType;
                    String mimeColumn = dataConfig.mimeTypeSet.name;
                    if (!TextUtils.isEmpty(mimeColumn)) {
                        mimeType = cursor.getString(cursor.getColumnIndex(mimeColumn));
                    } else if (dataConfig.mimeTypeSet.mimeTypes.size() == 1) {
                        mimeType = dataConfig.mimeTypeSet.mimeType.localMimeType;
                    } else {
                        continue;
                    }

                    SyncDataStructured data = dataConfig.structuredFromLocalMimeType(mimeType);
                    if (data != null) {
                        data.initData(cursor);
                        item.addStructured(data);
                    }
                }
            }
        }
        return item;
    }

    public static void addNewItem(CloudSyncItem item, boolean isNew, SyncBatchOperation operation) {
        // The dirty flag later decides the new snapshot's last_sync, when SyncBatchOperation
        // writes the snapshot after the insert runs.
        item.setDirty(isNew);
        SyncOperations.create(item, operation);
    }

    public static void deleteItem(CloudSyncItem item, SyncBatchOperation operation) {
        deleteRawItem(item, operation);
        SnapshotManager.deleteSnapshot(item.getConfig(), item.getLocalID(), operation);
    }

    public static void deleteRawItem(CloudSyncItem item, SyncBatchOperation operation) {
        operation.add(SyncOperations.newDeleteBuilder(ContentUris.withAppendedId(
                item.getConfig().indexConfig.uri, item.getLocalID()), true, true).build());
    }

    public static void mergeItem(Context context, CloudSyncItem localItem, CloudSyncItem serverItem, SyncBatchOperation operation) {
        // Local structured rows are folded into the server item before the comparison, so the
        // merged item carries both sides' data. It is queued as dirty, which lets the next dirty
        // scan pick it up.
        copyStructuredData(localItem, serverItem);
        if (!localItem.equals(serverItem)) {
            addNewItem(serverItem, true, operation);
            deleteItem(localItem, operation);
        }
    }

    public static void copyStructuredData(CloudSyncItem localItem, CloudSyncItem serverItem) {
        for (Set<SyncDataStructured> structureds : localItem.getStructuredSets()) {
            for (SyncDataStructured structured : structureds) {
                serverItem.addStructured(structured);
            }
        }
    }

    public static void replaceLocalItem(Context context, CloudSyncItem localItem, CloudSyncItem serverItem, SyncBatchOperation operation) {
        // When the two items are equal, nothing is queued. Otherwise the server item replaces the
        // local one and is dirty only if it has no server id.
        if(!localItem.equals(serverItem)) {
            addNewItem(serverItem, serverItem.getServerID() == 0, operation);
            deleteItem(localItem, operation);
        }
    }
}
