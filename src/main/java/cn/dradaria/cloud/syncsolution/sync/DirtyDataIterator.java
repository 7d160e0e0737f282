/*
 * Iterates the snapshot rows whose last_sync is greater than the stored last sync time, and
 * returns them as CloudSyncItems filled from the local index and data tables. The cursor is opened
 * in the constructor and advanced only by getNext, while position and count decide hasNext.
 * Deleted rows are also recorded in dirtyItems, which CloudSyncCtrl.clearDirtyFlag reads after
 * upload; close releases the cursor.
 */
package cn.dradaria.cloud.syncsolution.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import cn.dradaria.cloud.sync.common.SyncDataIterator;
import cn.dradaria.cloud.syncsolution.CloudSyncItem;
import cn.dradaria.cloud.syncsolution.LastSyncTimeHelper;
import cn.dradaria.cloud.syncsolution.SyncDataConfig;
import cn.dradaria.cloud.syncsolution.provider.SnapshotQuery;
import cn.dradaria.cloud.utils.CursorUtil;
import cn.dradaria.cloud.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DirtyDataIterator implements SyncDataIterator<CloudSyncItem> {
    private final Context context;
    /**
     * Holds the deleted snapshot rows seen so far, whether or not they were returned to the
     * caller.
     */
    private final List<CloudSyncItem> dirtyItems;
    private Cursor cursor;
    private int count;
    private int position;
    private SyncDataConfig config;

    public DirtyDataIterator(Context context, final SyncDataConfig config) {
        this.context = context;
        this.config = config;
        this.dirtyItems = new ArrayList<>();
        initCursor();
    }

    /**
     * Builds an IN clause from the local IDs and loads every matching index row into its item; for
     * example, IDs 5 and 9 give IN ( 5,9) once the trailing comma is removed. Live items whose
     * structured data turns out empty are dropped. Items with no matching row stay as they were
     * read from the snapshot.
     */
    private void loadLocalItems(List<CloudSyncItem> sources) {
        StringBuilder sf = new StringBuilder();
        sf.append(" IN ( ");
        for (CloudSyncItem syncItem : sources) {
            sf.append(syncItem.getLocalID()).append(",");
        }
        sf.deleteCharAt(sf.length() - 1).append(")");
        ContentResolver resolver = context.getContentResolver();
        List<CloudSyncItem> invalidItems = new ArrayList<>();
        try (Cursor cursor = resolver.query(config.indexConfig.uri, config.indexConfig.projection,
                config.indexConfig.serverMimeType + sf.toString(), null, null)) {
            if (cursor == null) {
                // With no cursor, none of the batch can be loaded, so nothing is returned.
                sources.clear();
                return;
            }
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(config.indexConfig.serverMimeType));
                for (CloudSyncItem item : sources) {
                    if (id == item.getLocalID()) {
                        item.loadCursor(cursor);
                        if (!item.isDeleted()) {
                            DBManager.loadStructuredData(context, config, item);
                            if (!item.hasData()) {
                                invalidItems.add(item);
                            }
                        }
                        // Only the first item with this ID is loaded from the row.
                        break;
                    }
                }
            }
        }
        sources.removeAll(invalidItems);
    }


    private void initCursor() {
        ContentResolver resolver = context.getContentResolver();
        long lastSync = LastSyncTimeHelper.getLastSyncTime(context, config);
        // Only rows stamped after the last sync are read, such as those AddItemCtrl stamps with
        // the last sync plus one.
        cursor = resolver.query(SnapshotQuery.getSnapshotUri(config.syncType), SnapshotQuery.projection, "last_sync>?",
                new String[]{String.valueOf(lastSync)}, null);
        if (cursor != null) {
            count = cursor.getCount();
            if (LogUtil.DEBUG) {
                LogUtil.d("lastSync:" + lastSync + " mCount:" + count);
            }
            // Positions the cursor on the first row so that getNext can read before moving. Count
            // and position, not the cursor, decide hasNext.
            if (count > 0) {
                cursor.moveToFirst();
            }
        }
    }


    @Override
    public void close() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public List<CloudSyncItem> getNext(int batchSize) {
        List<CloudSyncItem> list = new ArrayList<>();
        if (cursor != null) {
            while (hasNext() && batchSize > 0) {
                long localId = CursorUtil.getLong(cursor, "raw_data_id");
                long serverId = CursorUtil.getLong(cursor, "server_id");
                int deleted = CursorUtil.getInt(cursor, "deleted");
                CloudSyncItem item = new CloudSyncItem(config, localId, serverId, deleted);
                // Live rows are returned for upload. Deleted rows with a server id are both
                // returned and recorded in dirtyItems, while deleted rows with server id 0 are
                // only recorded, so their snapshot can be removed later.
                if (!item.isDeleted()) {
                    list.add(item);
                } else if (serverId != 0) {
                    list.add(item);
                    dirtyItems.add(item);
                } else {
                    dirtyItems.add(item);
                }
                // Each row read counts against the batch whether or not it is returned, so a batch
                // can hold fewer than batchSize items.
                batchSize--;
                position++;
                cursor.moveToNext();
            }
        }
        loadLocalItems(list);
        return list;
    }

    public List<CloudSyncItem> getDirtyItems() {
        return dirtyItems;
    }


    @Override
    public long getCount() {
        return count;
    }

    @Override
    public boolean hasNext() {
        return position < count;
    }

}
