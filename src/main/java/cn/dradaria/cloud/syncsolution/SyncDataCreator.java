/*
 * Rebuilds CloudSyncItem objects from JSON using the config given at construction, as the item
 * creator for the sync adapter; newArray only allocates an empty typed array.
 */
package cn.dradaria.cloud.syncsolution;

import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.ParcelableJson;

import org.json.JSONException;

public class SyncDataCreator implements Jsonable.Creator<CloudSyncItem> {

    private SyncDataConfig config;

    public SyncDataCreator(SyncDataConfig config) {
        this.config = config;
    }

    @Override
    public CloudSyncItem createFromJson(ParcelableJson in) throws JSONException {
        return new CloudSyncItem(config, in);
    }

    @Override
    public CloudSyncItem[] newArray(int size) {
        return new CloudSyncItem[size];
    }
}
