/*
 * Builds and parses the token check that yields a cloud token. createTokenRequest posts the token
 * id, the SSO info and a JSON device description to /user/check_token.zte on the configured
 * server. handlerResponse turns the reply into a CloudTokenResponse. BaseAccountEntry runs this
 * request through NBHttpClient and stores the token, expiry and encryption values it returns.
 */
package cn.dradaria.cloud.accounts;

import android.content.Context;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.net.PostSyncRequest;
import cn.dradaria.cloud.utils.LogUtil;

import com.android.volley.ParseError;
import com.android.volley.http.RequestEntity;
import com.android.volley.http.StringEntity;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONException;

/**
 * 校验 token 并获取 cloudToken
 */
public class CloudTokenRequest
        extends PostSyncRequest<CloudTokenResponse> {

    public static CloudTokenRequest createTokenRequest(Context ctx, String tokenId, String ssoInfo,
                                                       DeviceInfo firstStartInfo) {

        StringEntity stringEntity = new StringEntity();
        stringEntity.c("token_id", tokenId);
        stringEntity.c("sso_info", ssoInfo);
        // The device value is the DeviceInfo serialized with toJsonString; a null firstStartInfo
        // throws NullPointerException here.
        stringEntity.c("device", firstStartInfo.toJsonString());

        RequestFuture<CloudTokenResponse> requestFuture = RequestFuture.newFuture();// 请求的返回,
        String url = CloudConfigCtrl.getServerAddress(ctx) + "/user/check_token.zte";
        LogUtil.d_tag("CloudAccount_net", "net CloudTokenRequest" + firstStartInfo.toJsonString());
        return new CloudTokenRequest(url, stringEntity, requestFuture);
    }

    @Override
    protected CloudTokenResponse handlerResponse(String jsonString)
            throws ParseError {
        try {
            return new CloudTokenResponse(jsonString);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Reached only after a JSONException, so a malformed reply becomes a SERVER_ERROR
        // response.
        return new CloudTokenResponse(ErrorCode.SERVER_ERROR.getCode(), ErrorCode.SERVER_ERROR.getMessage(null));
    }

    /**
     * Private, so instances come only from createTokenRequest.
     */
    private CloudTokenRequest(String url, RequestEntity stringEntity, RequestFuture<CloudTokenResponse> requestFuture) {
        super(url, stringEntity, requestFuture);
    }
}
