/*
 * Connects the common cloud sync adapter to one SyncDataConfig. It refreshes a snapshot database
 * before reading or writing items, hands dirty items and server updates to CloudSyncCtrl, and
 * keeps the last sync version in the shared sync_adapter_config preferences. The instance monitor
 * guards the calls into CloudSyncCtrl in every callback shown, and guards the snapshot refresh as
 * well.
 */
package cn.dradaria.cloud.syncsolution;

import android.content.Context;

import cn.dradaria.cloud.sync.common.AbsCloudSyncAdapter;
import cn.dradaria.cloud.sync.common.AttachmentInfo;
import cn.dradaria.cloud.sync.common.IDMap;
import cn.dradaria.cloud.sync.common.SyncDataIterator;
import cn.dradaria.cloud.syncsolution.sync.CloudSyncCtrl;
import cn.dradaria.cloud.syncsolution.sync.UpdateSnapshotDB;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

public class SyncAdapter extends AbsCloudSyncAdapter<CloudSyncItem> {

    private final Context context;
    private final SyncDataConfig config;
    private final CloudSyncCtrl syncCtrl;

    public SyncAdapter(Context context, SyncDataConfig config) {
        // The creator goes to the superclass so that incoming JSON is rebuilt as CloudSyncItem
        // objects bound to this config.
        super(new SyncDataCreator(config));
        this.context = context;
        this.config = config;
        syncCtrl = new CloudSyncCtrl(context, this.config);
        this.snapshotDb = new UpdateSnapshotDB(context, config);
    }

    public void saveLastSyncVersion(long syncVersion) {
        new SharedPreferencesCtrl(context, "sync_adapter_config")
                .put(config.syncType.name() + "last_sync_version", syncVersion);
    }

    @Override
    public long getLastSyncVersion(final String currentAccountId) {
        SharedPreferencesCtrl adapterInfoSp = new SharedPreferencesCtrl(context, "sync_adapter_config");
        String userNameKey = config.syncType.name()+"user_name";
        String lastAccountId = adapterInfoSp.getString(userNameKey, "");
        // An account change, including the first run when no name is stored, clears the server id
        // mapping and every key in the shared preferences file, other sync types' entries
        // included; the returned version then falls back to 0.
        if (!lastAccountId.equals(currentAccountId)) {
            synchronized (this) {
                syncCtrl.clearServerIds(this.config);
            }
            adapterInfoSp.clear();
            adapterInfoSp.put(userNameKey, currentAccountId);
        }
        return adapterInfoSp.getLong(config.syncType.name()+"last_sync_version", 0L);
    }

    private final UpdateSnapshotDB snapshotDb;

    @Override
    public synchronized SyncDataIterator<CloudSyncItem> onQueryDirtyData() {
        snapshotDb.execute();
        return syncCtrl.getDirtyIterator();
    }

    @Override
    public void onSyncComplete(long latestSyncVersion, SyncDataIterator<IDMap> syncFeedback) {
        synchronized (this) {
            syncCtrl.onSyncComplete(syncFeedback);
        }
        // The version and the sync-time counter are saved outside the lock, after the feedback has
        // been applied.
        saveLastSyncVersion(latestSyncVersion);
        LastSyncTimeHelper.advanceLastSyncTime(context, config);
        if(LogUtil.DEBUG){
            LogUtil.d("onSyncComplete--33");
        }
    }

    @Override
    public synchronized void onUpdateData(long newLatestSyncVersion, SyncDataIterator<CloudSyncItem> newData) {
        snapshotDb.execute();
        syncCtrl.syncItems(newData);
        saveLastSyncVersion(newLatestSyncVersion);
    }

    @Override
    public SyncDataIterator<AttachmentInfo> onUpdateAttachment(SyncDataIterator<AttachmentInfo> attachmentInfoSyncDataIterator) {
        return null;
    }
}
