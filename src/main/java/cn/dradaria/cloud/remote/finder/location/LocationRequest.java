/*
 * Subclass of PostSyncRequest that turns the raw response body into a LocationResponse, falling
 * back to an error response when the body is not valid JSON.
 */
package cn.dradaria.cloud.remote.finder.location;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.net.PostSyncRequest;

import com.android.volley.ParseError;

import org.json.JSONException;

public class LocationRequest extends PostSyncRequest<LocationResponse> {
    @Override
    protected LocationResponse handlerResponse(String responseContent) throws ParseError {
        try {
            return new  LocationResponse(responseContent);
        } catch (JSONException e) {
            e.printStackTrace();
            final ErrorCode errorCode = ErrorCode.SERVER_ERROR;
            // A parse failure comes back as a response that carries SERVER_ERROR's code and
            // message, not as a thrown exception.
            return new LocationResponse(errorCode.getCode(), errorCode.getMessage(null));
        }
    }

    protected LocationRequest() {
        super(null, null, null);
    }
}
