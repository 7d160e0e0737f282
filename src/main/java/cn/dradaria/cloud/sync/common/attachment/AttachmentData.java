/*
 * Describes one attachment by server id, key, cloud path and cache path, and converts it to and
 * from ParcelableJson under four fixed keys. CREATOR lets generic code build instances from JSON;
 * AttachmentManager uses it for progress callbacks. toJson writes every key, putting an empty
 * string in place of a null field. equals and hashCode look only at the cloud path.
 */
package cn.dradaria.cloud.sync.common.attachment;

import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.ParcelableJson;

import org.json.JSONException;

public class AttachmentData implements Jsonable {
    /**
     * Passed to AttachmentManager's callback wrapper, which calls createFromJson on each progress
     * payload.
     */
    public static  Creator<AttachmentData> CREATOR = new
            Creator<AttachmentData>() {

                @Override
                public AttachmentData[] newArray(int size) {
                    return new AttachmentData[size];
                }

                @Override
                public AttachmentData createFromJson(ParcelableJson data) {
                    return new AttachmentData(data);
                }
            };

    private static final String SERVER_ID = "ServerID";
    private static final String KEY = "Key";
    private static final String CLOUD_PATH = "Cloudpath";
    private static final String CACHE_PATH = "CachePath";

    private long mServerId;
    private String mKey;
    private String mCloudPath;
    private String mCachePath;

    public AttachmentData(long serverId, String key, String cloudPath, String cachePath) {
        super();
        mServerId = serverId;
        mKey = key;
        mCloudPath = cloudPath;
        mCachePath = cachePath;
    }

    public String getCachePath() {
        return mCachePath;
    }

    public String getCloudpath() {
        return mCloudPath;
    }

    public String getKey() {
        return mKey;
    }

    public long getServerId() {
        return mServerId;
    }

    public AttachmentData(ParcelableJson json) {
        // A missing ServerID reads as 0.
        mServerId = json.getLong(SERVER_ID, 0L);
        mKey = json.getString(KEY);
        mCloudPath = json.getString(CLOUD_PATH);
        mCachePath = json.getString(CACHE_PATH);
    }

    @Override
    public ParcelableJson toJson() throws JSONException {
        ParcelableJson json = new ParcelableJson();

        json.put(SERVER_ID, mServerId);
        // Null fields are written as empty strings so every key is present in the output.
        if (mKey == null)
        {
            json.put(KEY, "");
        }
        else
        {
            json.put(KEY, mKey);
        }

        if (mCloudPath == null)
        {
            json.put(CLOUD_PATH, "");
        }
        else
        {
            json.put(CLOUD_PATH, mCloudPath);
        }

        if (mCachePath == null)
        {
            json.put(CACHE_PATH, "");
        }
        else
        {
            json.put(CACHE_PATH, mCachePath);
        }

        return json;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // Equality compares only the cloud path, as hashCode does. Server id, key and cache path
        // are ignored.
        if (obj instanceof AttachmentData) {
            final AttachmentData other = (AttachmentData) obj;
            // mCloudPath must be non-null here and in hashCode, since both call methods on it.
            if (mCloudPath.equals(other.mCloudPath)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashing the same field that equals compares keeps the two consistent, so equal
        // attachments land in the same hash bucket.
        return mCloudPath.hashCode();
    }

    @Override
    public String toString() {
        return "[mServerId = " + mServerId +
                ", mKey = " + mKey + ", mCloudPath = " + mCloudPath +
                ", mCachePath = " + mCachePath + "]";
    }

}
