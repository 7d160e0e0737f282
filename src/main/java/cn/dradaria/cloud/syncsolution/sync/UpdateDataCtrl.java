/*
 * Resolves an incoming server item against its existing local counterpart. It chooses between
 * deletion, replacement and merge according to whether the local item is dirty and which side is
 * deleted.
 */
package cn.dradaria.cloud.syncsolution.sync;

import android.content.Context;

import cn.dradaria.cloud.syncsolution.CloudSyncItem;
import cn.dradaria.cloud.syncsolution.provider.SnapshotManager;
import cn.dradaria.cloud.utils.LogUtil;

public class UpdateDataCtrl {
    private final Context context;

    public UpdateDataCtrl(Context context) {
        this.context = context;
    }

    /**
     * Handles a local item with unsynced changes. A server deletion of a live local item only
     * unlinks it: server_id becomes 0 and last_sync is set to now, leaving the local record in
     * place. A local deletion loses to server data, which replaces it, and when both sides are
     * live the two are merged.
     */
    private void updateLocal(CloudSyncItem localItem, CloudSyncItem serverItem, SyncBatchOperation operation) {
        if (serverItem.isDeleted()) {
            if (!localItem.isDeleted()) {
                if (LogUtil.DEBUG) {
                    LogUtil.d("updateDirtyFlag--");
                }
                if (serverItem.getServerID() != 0) {
                    SnapshotManager.updateServerId(localItem.getConfig(), localItem.getLocalID(), 0, System.currentTimeMillis(), operation);
                }
            }
        } else {
            if (localItem.isDeleted()) {
                if (LogUtil.DEBUG) {
                    LogUtil.d("replaceLocalContact1_serverid:" + localItem.getServerID());
                }
                DBManager.replaceLocalItem(context, localItem, serverItem, operation);
            } else {
                if (LogUtil.DEBUG) {
                    LogUtil.d("mergeContact");
                }
                DBManager.mergeItem(context, localItem, serverItem, operation);
            }
        }
    }

    //考虑是否是dirty的状态
    public synchronized void updateItem(CloudSyncItem localItem, CloudSyncItem serverItem, SyncBatchOperation operation) {
        // A clean local item simply follows the server: an item deleted on the server is deleted
        // locally, and otherwise the local item is replaced.
        if (localItem.isDirty()) {
            updateLocal(localItem, serverItem, operation);
        } else {
            if (serverItem.isDeleted()) {
                if (LogUtil.DEBUG) {
                    LogUtil.d("deleteContact_serverid:" + localItem.getServerID());
                }
                // A deleted server item with server id 0 leaves the local item as it is.
                if (serverItem.getServerID() != 0) {
                    DBManager.deleteItem(localItem, operation);
                }
            } else {
                if (LogUtil.DEBUG) {
                    LogUtil.d("replaceLocalContact2_serverid:" + localItem.getServerID());
                }
                DBManager.replaceLocalItem(context, localItem, serverItem, operation);
            }
        }
    }
}
