/*
 * Parses a switch-status reply into FinderSwitchStatusResponse and turns JSON failures into a
 * SERVER_ERROR response. The protected no-argument constructor passes null for the URL, entity and
 * future, so this class carries none of its own.
 */
package cn.dradaria.cloud.remote.finder;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.net.PostSyncRequest;

import com.android.volley.ParseError;

import org.json.JSONException;

/**
 * Parse is used to check if the switch is on or not.
 *
 */
public class FinderSwitchStatusRequest extends PostSyncRequest<FinderSwitchStatusResponse> {

    @Override
    protected FinderSwitchStatusResponse handlerResponse(String response)
            throws ParseError {
        try {
            return new FinderSwitchStatusResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorCode code = ErrorCode.SERVER_ERROR;
            return new FinderSwitchStatusResponse(code.getCode(), code.getMessage(null));
        }
    }

    protected FinderSwitchStatusRequest() {
        super(null, null, null);
    }
}
