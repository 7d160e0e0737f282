/*
 * Extends BatchOperation so that records created in the local index table also get a snapshot row.
 * addOperation remembers which queued operations target the index authority, keyed by the value
 * that add returns. After that authority executes, the resulting URIs give the new local IDs, and
 * putSnapshot queues a snapshot insert for each one. Those inserts land in this same batch, which
 * is why execute runs a second pass when operations remain.
 */
package cn.dradaria.cloud.syncsolution.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.dradaria.cloud.syncsolution.CloudSyncItem;
import cn.dradaria.cloud.syncsolution.LastSyncTimeHelper;
import cn.dradaria.cloud.syncsolution.SyncDataConfig;
import cn.dradaria.cloud.syncsolution.provider.SnapshotManager;
import cn.dradaria.cloud.utils.BatchOperation;
import cn.dradaria.cloud.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SyncBatchOperation extends BatchOperation {
    private final Context context;
    private final SyncDataConfig config;
    /**
     * Maps the value returned by add, used as an index into the execution result list, to the item
     * that operation creates. It is cleared after each execution of the index authority.
     */
    private Map<Integer, CloudSyncItem> pendingItems = new HashMap<>();
    /**
     * Set at the start of execute to the last sync time plus one.
     */
    private long syncTime = 0;

    public SyncBatchOperation(final Context context, SyncDataConfig config) {
        super(context.getContentResolver());
        this.context = context.getApplicationContext();
        this.config = config;
    }


    private void putSnapshot(long id, CloudSyncItem item, long version) {
        if (LogUtil.DEBUG) {
            LogUtil.d("new:" + "rawContactsId:" + id + " serverId:" + item.getServerID());
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("server_id", item.getServerID());
        // Dirty items get syncTime so that the next dirty scan finds them; clean items get 0.
        contentValues.put("last_sync", item.isDirty() ? syncTime : 0);
        contentValues.put("deleted", item.isDeleted() ? 1 : 0);
        contentValues.put("version", version);
        contentValues.put("token", item.getDigest());
        SnapshotManager.insertSnapshot(item.getConfig(), id, contentValues, this);
    }

    private List<Uri> executeAuthority(String authority) {
        List<Uri> list = innerexecute(authority);
        // Snapshots are written only for the index authority, the one whose inserts were recorded
        // in pendingItems.
        if (config.indexConfig.uri.getAuthority().equals(authority)) {
            // Without a token column, the new ID is parsed from the result URI at the recorded
            // index and the version is 0. With a token column, the index table is queried for the
            // ID and token of each new row, and the token value becomes the snapshot version.
            if (TextUtils.isEmpty(config.indexConfig.token)) {
                for (int i : pendingItems.keySet()) {
                    long localId = ContentUris.parseId(list.get(i));
                    putSnapshot(localId, pendingItems.get(i), 0);
                }
                pendingItems.clear();
            } else {
                updateSnapshotsByIds(list);
            }
        }
        return list;
    }


    private void updateSnapshotsByIds(List<Uri> list) {
        Map<Long, CloudSyncItem> ids = new HashMap<>();
        for (int i : pendingItems.keySet()) {
            long localId = ContentUris.parseId(list.get(i));
            CloudSyncItem item = pendingItems.get(i);
            ids.put(localId, item);
        }

        pendingItems.clear();
        StringBuilder sf = new StringBuilder();
        // For example, new IDs 12 and 15 give _id in( 12,15) once deleteCharAt drops the trailing
        // comma.
        sf.append("_id in( ");
        Iterator<Long> iterator = ids.keySet().iterator();
        while (iterator.hasNext()) {
            sf.append(iterator.next() + ",");
        }
        sf.deleteCharAt(sf.length() - 1).append(")");
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(config.indexConfig.uri, new String[]{config.indexConfig.serverMimeType, config.indexConfig.token}, sf.toString(), null, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex(config.indexConfig.serverMimeType));
                    long version = cursor.getLong(cursor.getColumnIndex(config.indexConfig.token));
                    putSnapshot(id, ids.get(id), version);
                }
            }
        }

    }

    public void addOperation(ContentProviderOperation operation, CloudSyncItem cloudSyncItem) {
        if (operation != null) {
            String authority = operation.getUri().getAuthority();
            if (config.indexConfig.uri.getAuthority().equals(authority)) {
                pendingItems.put(add(operation), cloudSyncItem);
            }else{
                add(operation);
            }
        }
    }

    @Override
    public void execute() {
        // Computed once per execute, so all snapshots queued in this call share one stamp. For
        // example, a last sync of 1000 gives 1001.
        syncTime = LastSyncTimeHelper.getLastSyncTime(context, config) + 1;
        for (String authority : getAuthoritys()) {
            executeAuthority(authority);
        }
        // putSnapshot queued snapshot inserts during the first pass, and this second pass runs
        // them.
        if (size() > 0) {
            LogUtil.d("reexecute--");
            for (String authority : getAuthoritys()) {
                executeAuthority(authority);
            }
        }
    }

}
