/*
 * Builds the command-fetch request, which sends cloud_token and command_code to the getcommand
 * path under the configured server address. The request carries an AES key and IV that it does not
 * send but passes to GetCommandsResponse, which uses them to decrypt the reply. handlerResponse
 * catches any Exception, not only JSONException. Any failure while building the response therefore
 * becomes a SERVER_ERROR response.
 */
package cn.dradaria.cloud.remote.finder;

import android.content.Context;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.net.PostSyncRequest;

import com.android.volley.ParseError;
import com.android.volley.http.RequestEntity;
import com.android.volley.http.StringEntity;
import com.android.volley.toolbox.RequestFuture;

public class GetCommandsRequest extends PostSyncRequest<GetCommandsResponse> {

    public GetCommandsRequest(String apiUrl, RequestEntity entity,
                              RequestFuture<GetCommandsResponse> future, String aeskey, String aesIv) {
        super(apiUrl, entity, future);
        // Key and IV must be stored here, because handlerResponse reads them only later, when the
        // reply arrives.
        this.aesKey = aeskey;
        this.aesIv = aesIv;

    }

    private String aesKey;

    private String aesIv;

    @Override
    protected GetCommandsResponse handlerResponse(String response)
            throws ParseError {
        try {
            return new GetCommandsResponse(response, aesKey, aesIv);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorCode code = ErrorCode.SERVER_ERROR;
            return new GetCommandsResponse(code.getCode(), code.getMessage(null));
        }
    }

    public static GetCommandsRequest create(Context context, String cloudToken,
                                            String commandCode, String aeskey, String aesIv) {

        StringEntity e = new StringEntity();
        e.c("cloud_token", cloudToken);
        e.c("command_code", commandCode);

        RequestFuture<GetCommandsResponse> future = RequestFuture.newFuture();
        String url = CloudConfigCtrl.getServerAddress(context)
                + "/finder/getcommand.zte";
        return new GetCommandsRequest(url, e, future, aeskey, aesIv);
    }
}
