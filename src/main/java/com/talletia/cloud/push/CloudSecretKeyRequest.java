/*
 * Builds and parses the POST that asks the server for the push secret key. createRequest sends
 * only the cloud token to cloud_secret_key on the configured server with a RequestFuture for the
 * synchronous call. handlerResponse turns the body into a CloudSecretKeyResponse, whose data field
 * holds the key.
 */
package com.talletia.cloud.push;

import android.content.Context;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.net.PostSyncRequest;

import com.android.volley.ParseError;
import com.android.volley.http.RequestEntity;
import com.android.volley.http.StringEntity;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONException;

public class CloudSecretKeyRequest extends PostSyncRequest<CloudSecretKeyResponse> {

    /**
     * Private, so requests are built only through createRequest.
     */
    private CloudSecretKeyRequest(String url, RequestEntity entity, RequestFuture<CloudSecretKeyResponse> rf) {
        super(url, entity, rf);
    }

    @Override
    protected CloudSecretKeyResponse handlerResponse(String response) throws ParseError {
        try {
            return new CloudSecretKeyResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return new CloudSecretKeyResponse(ErrorCode.SERVER_ERROR.getCode(),
                    ErrorCode.SERVER_ERROR.getMessage(null));
        }
    }

    public static CloudSecretKeyRequest createRequest(Context context, String cloudToken) {
        StringEntity requestEntity = new StringEntity();

        requestEntity.c("cloud_token", cloudToken);
        RequestFuture rf = RequestFuture.newFuture();

        String url = CloudConfigCtrl.getServerAddress(context) + "/user/cloud_secret_key.zte";
        return new CloudSecretKeyRequest( url, requestEntity, rf);
    }

}
