/*
 * Parses a response body into an NBResponse. When the body is not valid JSON, handlerResponse
 * returns a SERVER_ERROR response (code -10006, default text) instead of throwing.
 */
package cn.dradaria.cloud.common;

import cn.dradaria.cloud.utils.NBResponse;

import com.android.volley.ParseError;
import com.android.volley.toolbox.ex.NBEntityRequest;

import org.json.JSONException;

public class SimpleRequest extends NBEntityRequest<NBResponse> {
    @Override
    protected NBResponse handlerResponse(String response) throws ParseError {
        try {
            return new NBResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return new NBResponse(ErrorCode.SERVER_ERROR.getCode(), ErrorCode.SERVER_ERROR.getMessage(null));
        }
    }

    protected SimpleRequest() {
        super(null, null, null, null);
    }
}
