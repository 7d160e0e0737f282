/*
 * Builds and parses the POST that uploads this device's info for the signed-in cloud account.
 * createRequest puts the cloud token and the device string into a StringEntity, targets
 * upload_device_info on the configured server and attaches a RequestFuture for the synchronous
 * call. handlerResponse wraps the reply body in a CloudAliasPushResponse.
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

public class CloudAliasPushRequest extends PostSyncRequest<CloudAliasPushResponse> {

    /**
     * Private, so instances come only from createRequest with its fixed URL and body fields.
     */
    private CloudAliasPushRequest(String url, RequestEntity entity, RequestFuture<CloudAliasPushResponse> rf) {
        super(url, entity, rf);
    }

    @Override
    protected CloudAliasPushResponse handlerResponse(String response) throws ParseError {
        try {
            return new CloudAliasPushResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return new CloudAliasPushResponse(ErrorCode.SERVER_ERROR.getCode(),
                    ErrorCode.SERVER_ERROR.getMessage(null));
        }
    }

    public static CloudAliasPushRequest createRequest(Context context, String cloudToken, String device) {
        StringEntity requestEntity = new StringEntity();

        requestEntity.c("cloud_token", cloudToken);
        requestEntity.c("device", device);
        RequestFuture rf = RequestFuture.newFuture();

        String url = CloudConfigCtrl.getServerAddress(context) + "/finder/upload_device_info.zte";
        return new CloudAliasPushRequest(url, requestEntity, rf);
    }

}
