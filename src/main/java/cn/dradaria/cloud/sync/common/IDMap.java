package cn.dradaria.cloud.sync.common;

import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.ParcelableJson;

import org.json.JSONException;

/**
 * A pushed record's local id and the server id the server gave it.
 */
public class IDMap implements Jsonable {
    public static final Jsonable.Creator<IDMap> CREATOR = new Jsonable.Creator<IDMap>() {
        @Override
        public IDMap createFromJson(ParcelableJson json) throws JSONException {
            return new IDMap(json.getLong(SyncItem.LOCAL_ID), json.getLong(SyncItem.SERVER_ID));
        }

        @Override
        public IDMap[] newArray(int size) {
            return new IDMap[size];
        }
    };

    private final long localID;
    private final long serverID;

    public IDMap(long localID, long serverID) {
        this.localID = localID;
        this.serverID = serverID;
    }

    public long getLocalID() {
        return localID;
    }

    public long getServerID() {
        return serverID;
    }

    @Override
    public ParcelableJson toJson() throws JSONException {
        ParcelableJson json = new ParcelableJson();
        json.put(SyncItem.LOCAL_ID, localID);
        json.put(SyncItem.SERVER_ID, serverID);
        return json;
    }
}
