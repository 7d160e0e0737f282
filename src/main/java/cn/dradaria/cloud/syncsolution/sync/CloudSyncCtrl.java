/*
 * Drives one sync run for a single SyncDataConfig, sending every snapshot write through one shared
 * SyncBatchOperation. syncItems applies incoming server items, looking each one up by server id
 * and handing it to UpdateDataCtrl or AddItemCtrl. getDirtyIterator supplies the local changes to
 * upload, and onSyncComplete records the server ids returned for them. If a dirty iterator was
 * created, onSyncComplete then clears the deleted dirty rows. The batch is flushed whenever
 * batchSizeEnough() reports true and once more at the end of each method, so no queued write
 * outlives the call.
 */
package cn.dradaria.cloud.syncsolution.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import cn.dradaria.cloud.sync.common.IDMap;
import cn.dradaria.cloud.sync.common.SyncDataIterator;
import cn.dradaria.cloud.syncsolution.CloudSyncItem;
import cn.dradaria.cloud.syncsolution.SyncDataConfig;
import cn.dradaria.cloud.syncsolution.provider.SnapshotManager;
import cn.dradaria.cloud.syncsolution.provider.SnapshotQuery;
import cn.dradaria.cloud.utils.CursorUtil;
import cn.dradaria.cloud.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CloudSyncCtrl {
    private final Context context;
    private final AddItemCtrl addItemCtrl;
    private final UpdateDataCtrl updateDataCtrl;
    private final SyncBatchOperation batchOperation;
    private final SyncDataConfig config;
    /**
     * Set only by getDirtyIterator; clearDirtyFlag dereferences it, so getDirtyIterator must be
     * called first.
     */
    private DirtyDataIterator dirtyIterator;

    public CloudSyncCtrl(final Context context, final SyncDataConfig config) {
        this.context = context;
        addItemCtrl = new AddItemCtrl(context);
        updateDataCtrl = new UpdateDataCtrl(context);
        this.config = config;
        batchOperation = new SyncBatchOperation(context, config);
    }

    /**
     * Queues server_id 0 and last_sync 0 for every snapshot row, so that no local record stays
     * linked to a server item. Rows are written in batches as they are read.
     */
    public void clearServerIds(SyncDataConfig config) {
        if (LogUtil.DEBUG) {
            LogUtil.d("clearSourceId---");
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(SnapshotQuery.getSnapshotUri(this.config.syncType),
                SnapshotQuery.projection, null, null, null)) {
            if (cursor != null) {
                if (LogUtil.DEBUG) {
                    LogUtil.d("all_map_loacl_account_count:" + cursor.getCount());
                }
                while (cursor.moveToNext()) {
                    SnapshotManager.updateServerId(this.config, CursorUtil.getLong(cursor, "raw_data_id"), 0, 0, batchOperation);
                    if (batchOperation.batchSizeEnough()) {
                        batchOperation.execute();
                    }
                }
                batchOperation.execute();
            }
        }
    }


    public void clearDirtyFlag() {
        if (LogUtil.DEBUG) {
            LogUtil.d("clearDirtyFlag!");
        }
        // Only dirty items flagged deleted lose their snapshot row here; dirty items that are
        // still live keep theirs.
        for (CloudSyncItem item : dirtyIterator.getDirtyItems()) {
            if (item.isDeleted()) {
                SnapshotManager.deleteSnapshot(config, item.getLocalID(), batchOperation);
            }
            if (batchOperation.batchSizeEnough()) {
                batchOperation.execute();
            }
        }
        batchOperation.execute();
    }



    public void syncItems(SyncDataIterator<CloudSyncItem> iterator) {
        while (iterator.hasNext()) {
            List<CloudSyncItem> items = iterator.getNext(10);
            for (CloudSyncItem item : items) {
                // An item with neither data nor a deleted flag is logged and skipped, which also
                // skips the batch-size check below.
                if (item.hasData() || item.isDeleted()) {
                    CloudSyncItem localItem = SnapshotManager.findByServerId(context, config, item.getServerID());
                    if (localItem != null) {
                        updateDataCtrl.updateItem(localItem, item, batchOperation);
                    } else if (!item.isDeleted()) {
                        addItemCtrl.addItem(item, batchOperation);
                    }
                } else {
                    if (LogUtil.DEBUG) {
                        LogUtil.e("item invalid:" + item);
                    }
                    continue;
                }
                if (batchOperation.batchSizeEnough()) {
                    batchOperation.execute();
                }
            }
        }
        batchOperation.execute();
        iterator.close();
    }


    public void onSyncComplete(SyncDataIterator<IDMap> iterator) {

        if (LogUtil.DEBUG) {
            LogUtil.d("onSyncComplete--11");
        }
        List<IDMap> idMaps = new ArrayList<>();
        while (iterator.hasNext()) {
            // Maps are collected ten at a time and written once 100 or more are held. For example,
            // 250 maps are written as 100, 100 and a final 50.
            idMaps.addAll(iterator.getNext(10));
            if (idMaps.size() >= 100) {
                updateIdMap(context, idMaps);
                idMaps.clear();
            }
        }
        if (idMaps.size() > 0) {
            updateIdMap(context, idMaps);
            idMaps.clear();
        }
        iterator.close();
        if (LogUtil.DEBUG) {
            LogUtil.d("onSyncComplete--22");
        }
        // dirtyIterator is null when getDirtyIterator was never called in this run, and
        // clearDirtyFlag would fail on it.
        if (dirtyIterator != null) {
            clearDirtyFlag();
        }
    }

    public void updateIdMap(Context context, List<IDMap> idMaps) {
        for (IDMap idMap : idMaps) {
            // A time of -1 records the server id while leaving last_sync unchanged.
            SnapshotManager.updateServerId(config, idMap.getLocalID(), idMap.getServerID(), -1, batchOperation);
            if (batchOperation.batchSizeEnough()) {
                batchOperation.execute();
            }
        }
        batchOperation.execute();
    }

    public SyncDataIterator<CloudSyncItem> getDirtyIterator() {
        // Each call opens a new cursor and replaces the iterator that clearDirtyFlag will later
        // read.
        dirtyIterator = new DirtyDataIterator(context, config);
        return dirtyIterator;
    }

}
