package cn.dradaria.cloud.sync.common;

import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.ParcelableJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The downloaded attachments of one record: {server_id, attachments:[{key, local_path,
 * cache_path}]}.
 */
public class AttachmentInfo implements Jsonable {
    public static final Jsonable.Creator<AttachmentInfo> CREATOR = new Jsonable.Creator<AttachmentInfo>() {
        @Override
        public AttachmentInfo createFromJson(ParcelableJson json) throws JSONException {
            AttachmentInfo info = new AttachmentInfo(json.getLong(SyncItem.SERVER_ID));
            JSONArray array = json.getJSONArray(SyncItem.KEY_ATTACHMENT);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                info.itemInfos.add(new ItemInfo(item.optString(SyncItem.KEY), item.optString(SyncItem.KEY_LOCAL_PATH),
                        item.optString(SyncItem.KEY_CACHE_PATH)));
            }
            return info;
        }

        @Override
        public AttachmentInfo[] newArray(int size) {
            return new AttachmentInfo[size];
        }
    };

    private final long serverId;
    private final List<ItemInfo> itemInfos = new ArrayList<>();

    public AttachmentInfo(long serverId) {
        this.serverId = serverId;
    }

    public long getServerId() {
        return serverId;
    }

    public List<ItemInfo> getItemInfos() {
        return itemInfos;
    }

    @Override
    public ParcelableJson toJson() throws JSONException {
        ParcelableJson json = new ParcelableJson();
        json.put(SyncItem.SERVER_ID, serverId);
        JSONArray array = new JSONArray();
        for (ItemInfo item : itemInfos) {
            JSONObject object = new JSONObject();
            object.put(SyncItem.KEY, item.mKey);
            object.put(SyncItem.KEY_LOCAL_PATH, item.mLocalPath);
            object.put(SyncItem.KEY_CACHE_PATH, item.mCachePath);
            array.put(object);
        }
        json.put(SyncItem.KEY_ATTACHMENT, array);
        return json;
    }

    public static class ItemInfo {
        private final String mKey;
        private final String mLocalPath;
        private final String mCachePath;

        public ItemInfo(String key, String localPath, String cachePath) {
            mKey = key;
            mLocalPath = localPath;
            mCachePath = cachePath;
        }

        public String getmKey() {
            return mKey;
        }

        public String getmLocalPath() {
            return mLocalPath;
        }
    }
}
