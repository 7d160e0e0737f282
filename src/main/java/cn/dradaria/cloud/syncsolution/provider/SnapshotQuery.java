/*
 * Holds the snapshot column list that snapshot queries read by name, and resolves the snapshot
 * table URI for a sync type through Snapshot.getUri.
 */
package cn.dradaria.cloud.syncsolution.provider;

import android.net.Uri;

import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.common.snapshot.Snapshot;

public class SnapshotQuery {

    public static final String[] projection = new String[] {
            "raw_data_id",
            "server_id",
            "deleted",
            "version",
            "last_sync",
            "token"};


    public static final Uri getSnapshotUri(SyncType syncType) {
        return Snapshot.getUri(syncType);
    }


}
