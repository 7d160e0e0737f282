/*
 * Builds a synchronous POST that sends the user's cloud token to a fixed path on the configured
 * server, and turns the reply body into an ALiCodeResponse.
 */
package cn.dradaria.cloud.accounts.ccp;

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
 * 获取阿里网盘访问权限请求类
 */

public class ALiCodeRequest extends PostSyncRequest<ALiCodeResponse> {

    public static ALiCodeRequest createRequestFromToken(Context context, String user_token) {
        // Builds the same request as createRequest and passes the token through untouched.
        return createRequest(context, user_token);
    }


    public static ALiCodeRequest createRequest(Context context, String user_token) {
        StringEntity requestEntity = new StringEntity();
        requestEntity.c("cloud_token", user_token);
        // Each request gets its own future, which the superclass receives along with the URL and
        // entity.
        RequestFuture<ALiCodeResponse> future = RequestFuture.newFuture();
        // The path, which starts with a slash, is joined directly to the address the configuration
        // returns for this context.
        String baseUrl = CloudConfigCtrl.getServerAddress(context);
        LogUtil.d_tag("ALiCodeRequest", "url=" + baseUrl + "/user/ali_oauth_token.zte");
        return new ALiCodeRequest(baseUrl + "/user/ali_oauth_token.zte", requestEntity, future);
    }


    public ALiCodeRequest(String targetURL, RequestEntity requestEntity,
                          RequestFuture<ALiCodeResponse> future) {
        super(targetURL, requestEntity, future);
    }

    @Override
    protected ALiCodeResponse handlerResponse(String jsonString) throws ParseError {
        try {
            return new ALiCodeResponse(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ALiCodeResponse(ErrorCode.SERVER_ERROR.getCode(),
                ErrorCode.SERVER_ERROR.getMessage(null));
    }
}
