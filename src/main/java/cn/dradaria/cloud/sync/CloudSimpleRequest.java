/*
 * Volley entity request whose raw string reply is parsed into an NBCloudResponse and delivered
 * through the supplied future.
 */
package cn.dradaria.cloud.sync;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.net.SimpleRequestFuture;

import com.android.volley.ParseError;
import com.android.volley.http.RequestEntity;
import com.android.volley.toolbox.ex.NBEntityRequest;

import org.json.JSONException;

/**
 * 云空间请求
 *
 */
public class CloudSimpleRequest extends NBEntityRequest<NBCloudResponse> {
    public CloudSimpleRequest(String url, RequestEntity httpEntity,
                              SimpleRequestFuture<NBCloudResponse> future) {
        super(url, httpEntity, future, future);
    }

    @Override
    protected NBCloudResponse handlerResponse(String response) throws ParseError {
        // Malformed JSON does not surface as a ParseError; it becomes a response carrying the
        // SERVER_ERROR code and message, so callers see one error path.
        try {
            return new NBCloudResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return new NBCloudResponse(ErrorCode.SERVER_ERROR.getCode(), ErrorCode.SERVER_ERROR.getMessage(null));
        }
    }
}
