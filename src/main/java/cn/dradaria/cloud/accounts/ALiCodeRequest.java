/*
 * Synchronous POST request whose reply body is parsed into an ALiCodeResponse. A body that fails
 * JSON parsing becomes a server-error response instead of a thrown exception.
 */
package cn.dradaria.cloud.accounts;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.net.PostSyncRequest;

import com.android.volley.ParseError;

import org.json.JSONException;

public class ALiCodeRequest extends PostSyncRequest<ALiCodeResponse> {

    @Override
    protected ALiCodeResponse handlerResponse(String jsonString) throws ParseError {
        try {
            return new ALiCodeResponse(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            return new ALiCodeResponse(ErrorCode.SERVER_ERROR.getCode(), ErrorCode.SERVER_ERROR.getMessage(null));
        }
    }

    /**
     * Protected and given a null URL, body and future, so it can only be created from this package
     * or a subclass.
     */
    protected ALiCodeRequest() {
        super(null, null, null);
    }
}
