/*
 * Holds the result of an attachment push, filled either from the server's JSON reply or from an
 * error code and message.
 */
package cn.dradaria.cloud.sync.attachment;

import cn.dradaria.cloud.sync.NBCloudResponse;

import org.json.JSONException;

public class PushAttachResponse extends NBCloudResponse {

    public int code;

    public long syncVersion;

    public String message;

    /**
     * This constructor only passes the values to the parent, so the public code, syncVersion and
     * message fields stay 0, 0 and null.
     */
    public PushAttachResponse(int code, String message) {
        super(code, message);
    }

    /**
     * Construct a {@link PushAttachResponse} from a String
     * 
     * @param httpResponse
     *            http response data
     */
    public PushAttachResponse(String httpResponse) throws JSONException {
        super(httpResponse);
        code = getInt("code");
        syncVersion = getLong("sync_version");
        message = getString("message");
    }

}
