/*
 * Base for recycle-bin entries parsed from JSON: the SyncItem constructor reads the shared fields,
 * then the deletion time is read from the delete_time key. getModuleToken returns null, and
 * converting an entry back to JSON throws UnsupportedOperationException.
 */
package cn.dradaria.cloud.sync.common.recyclebin;

import cn.dradaria.cloud.sync.common.SyncItem;
import cn.dradaria.cloud.utils.ParcelableJson;

import org.json.JSONException;

public abstract class GarbageData extends SyncItem {
    private static final String KEY_DELETE_TIME = "delete_time";
    private long deletedTime;

    public GarbageData(ParcelableJson json) throws JSONException {
        super(json);
        deletedTime = json.getLong(KEY_DELETE_TIME);
    }

    public long getDeletedTime() {
        return deletedTime;
    }

    @Override
    public String getModuleToken() {
        return null;
    }

    @Override
    protected ParcelableJson onToJson() {
        throw new UnsupportedOperationException();
    }
}
