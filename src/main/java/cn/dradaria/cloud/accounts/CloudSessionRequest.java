/*
 * Builds and parses the session-code check. createSessionRequest posts the unique code to the
 * configured server's /user/check_session_code.zte endpoint with a fresh RequestFuture, and
 * handlerResponse turns the reply into a plain NBResponse.
 */
package cn.dradaria.cloud.accounts;

import android.content.Context;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.net.PostSyncRequest;
import cn.dradaria.cloud.utils.NBResponse;

import com.android.volley.ParseError;
import com.android.volley.http.RequestEntity;
import com.android.volley.http.StringEntity;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONException;

/**
 * 校验 session code
 */
public class CloudSessionRequest
        extends PostSyncRequest<NBResponse> {

    public static CloudSessionRequest createSessionRequest(Context ctx, String uniqueCode) {

        StringEntity stringEntity = new StringEntity();
        stringEntity.c("unique_code", uniqueCode);

        // Each request gets its own future, which is passed to the base class together with the
        // URL and the body.
        RequestFuture<NBResponse> requestFuture = RequestFuture.newFuture();// 请求的返回,
        String url = CloudConfigCtrl.getServerAddress(ctx) + "/user/check_session_code.zte";
        return new CloudSessionRequest(url, stringEntity, requestFuture);
    }

    @Override
    protected NBResponse handlerResponse(String jsonString)
            throws ParseError {
        try {
            return new NBResponse(jsonString);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Reached only when parsing failed, and yields a SERVER_ERROR response.
        return new NBResponse(ErrorCode.SERVER_ERROR.getCode(), ErrorCode.SERVER_ERROR.getMessage(null));
    }

    /**
     * Private, so instances come only from createSessionRequest.
     */
    private CloudSessionRequest(String url, RequestEntity stringEntity, RequestFuture<NBResponse> requestFuture) {
        super(url, stringEntity, requestFuture);
    }
}
