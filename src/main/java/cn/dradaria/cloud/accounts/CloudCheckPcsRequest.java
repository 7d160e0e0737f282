/*
 * Synchronous POST request whose JSON reply is logged in full under the CloudAccount tag and then
 * parsed into a CloudCheckPcsResponse.
 */
package cn.dradaria.cloud.accounts;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.net.PostSyncRequest;
import cn.dradaria.cloud.utils.LogUtil;

import com.android.volley.ParseError;

import org.json.JSONException;

public class CloudCheckPcsRequest extends PostSyncRequest<CloudCheckPcsResponse> {

    @Override
    protected CloudCheckPcsResponse handlerResponse(String jsonString) throws ParseError {
        LogUtil.d_tag("CloudAccount", " jsonString is " + jsonString);
        try {
            return new CloudCheckPcsResponse(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparseable JSON becomes a SERVER_ERROR response instead of a thrown ParseError.
            return new CloudCheckPcsResponse(ErrorCode.SERVER_ERROR.getCode(),
                    ErrorCode.SERVER_ERROR.getMessage(null));
        }
    }

    protected CloudCheckPcsRequest() {
        super(null, null, null);
    }

}
