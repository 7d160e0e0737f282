/*
 * Per-type summary read from a JSON object: a SyncType from data_type, a version from sync_version
 * and an entry count from total. The values are read once in the constructor and are only exposed
 * through getters.
 */
package cn.dradaria.cloud.sync.common.recyclebin;

import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.ParcelableJson;

import org.json.JSONException;

public class SummaryData {

    private static final String KEY_TOTAL = "total";

    private static final String KEY_DATA_TYPE = "data_type";

    private static final String KEY_SYNC_VERSION = "sync_version";

    /**
     * Creator that lets the JSON layer build SummaryData objects; newArray allocates a typed array
     * of the requested size.
     */
    public static final Jsonable.Creator<SummaryData> CREATOR = new Jsonable.Creator<SummaryData>() {
        @Override
        public SummaryData createFromJson(ParcelableJson json) throws JSONException {
            return new SummaryData(json);
        }

        @Override
        public SummaryData[] newArray(int size) {
            return new SummaryData[size];
        }
    };

    private SyncType mType;
    /**
     * Filled from the sync_version key, even though the field and its getter speak of a server
     * version.
     */
    private long mServerVersion;

    private int mCount;

    public SummaryData(ParcelableJson json) throws JSONException {
        // Each field is read with 0 passed as the default. The data type is mapped through
        // SyncType.valueOf.
        mType = SyncType.valueOf(json.getInt(KEY_DATA_TYPE, 0));
        mServerVersion = json.getLong(KEY_SYNC_VERSION, 0);
        mCount = json.getInt(KEY_TOTAL , 0);
    }

    public int getCount() {
        return mCount;
    }

    public long getServerVersion() {
        return mServerVersion;
    }

    public SyncType getType() {
        return mType;
    }
}
