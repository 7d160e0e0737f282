/*
 * Parses the push reply: sync_version defaults to 0 when absent, and the data array is kept raw
 * and also wrapped in a ServerData for enumeration.
 */
package cn.dradaria.cloud.sync.framework;

import cn.dradaria.cloud.sync.NBCloudResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class PushResponse extends NBCloudResponse {
    public long syncVersion;
    public ServerData serverData;
    public JSONArray dataArray;

    /**
     * Error-only response used when the body could not be parsed.
     */
    public PushResponse(int statusCode, String message) {
        super(statusCode, message);
    }

    public PushResponse(String data) throws JSONException {
        super(data);
        syncVersion = this.getLong("sync_version", 0L);
        dataArray = getJSONArray("data");
        serverData = new ServerData(getJSONArray("data"));
    }
}
