/*
 * Places one incoming server item locally. It first tries to bind the item to an existing snapshot
 * row with the same token; if none can be bound, it queues creation of a new local item.
 */
package cn.dradaria.cloud.syncsolution.sync;

import android.content.Context;

import cn.dradaria.cloud.syncsolution.CloudSyncItem;
import cn.dradaria.cloud.syncsolution.LastSyncTimeHelper;
import cn.dradaria.cloud.syncsolution.provider.SnapshotManager;
import cn.dradaria.cloud.utils.LogUtil;

import java.util.List;

public class AddItemCtrl {
    private final Context context;
    private long syncTimeMark;

    public AddItemCtrl(final Context context) {
        this.context = context;
    }

    public synchronized void addItem(CloudSyncItem serverItem, SyncBatchOperation operation) {
        // Set to one past the last sync time, so that rows stamped with it satisfy
        // last_sync>lastSync in DirtyDataIterator. For example, a last sync of 1000 gives 1001.
        syncTimeMark = LastSyncTimeHelper.getLastSyncTime(context, serverItem.getConfig())+1;
        List<CloudSyncItem> localSyncEntries = SnapshotManager.findByToken(context, serverItem.getConfig(), serverItem.getDigest());
        CloudSyncItem boundItem = null;
        // The first row with server id 0 takes the server id, and every row after that binding is
        // marked deleted. Rows before the binding that already have a server id are left as they
        // are.
        for (CloudSyncItem localItem : localSyncEntries) {
            if (boundItem != null) {
                SnapshotManager.markSnapshotDeleted(localItem.getConfig(), localItem.getLocalID(), syncTimeMark, operation);
                continue;
            } else if (localItem.getServerID() == 0) {
                SnapshotManager.updateServerId(serverItem.getConfig(), localItem.getLocalID(), serverItem.getServerID(), syncTimeMark, operation);
                boundItem = localItem;
            }
        }
        if (boundItem != null) return;

        if (LogUtil.DEBUG) {
            LogUtil.d("addNewItem1-:" + serverItem.getServerID());
        }
        // Reached only when no row was bound; the new item is dirty only when the server item has
        // no server id.
        DBManager.addNewItem(serverItem, serverItem.getServerID() == 0, operation);
    }


}
