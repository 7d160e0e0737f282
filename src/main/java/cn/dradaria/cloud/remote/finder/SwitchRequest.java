/*
 * Builds and parses requests to the finder switch endpoint. Both factories send cloud_token,
 * option and device, and add unique_code only when it is non-null. createWithStep also sends
 * option_step. Both post to the same switch path under the configured server address with a fresh
 * RequestFuture. handlerResponse turns the reply into a SwitchResponse and falls back to a
 * SERVER_ERROR response when the JSON fails to parse.
 */
package cn.dradaria.cloud.remote.finder;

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

public class SwitchRequest extends PostSyncRequest<SwitchResponse> {

    public static SwitchRequest create(Context context, String cloudToken, String uniqueCode, String option, String device) {

        StringEntity e = new StringEntity();
        e.c("cloud_token", cloudToken);
        e.c("option", option);
        e.c("device", device);
        // A null uniqueCode leaves the unique_code key out of the entity altogether.
        if (uniqueCode != null) {
            e.c("unique_code", uniqueCode);
        }

        RequestFuture<SwitchResponse> future = RequestFuture.newFuture();
        String url = CloudConfigCtrl.getServerAddress(context)
                + "/finder/switch.zte";
        return new SwitchRequest(url, e, future);
    }

	public static SwitchRequest createWithStep(Context context, String cloudToken,
			String uniqueCode, String option,
			String device, String optionStep) {
        
        StringEntity e = new StringEntity(); 
        e.c("cloud_token", cloudToken);
        e.c("option", option);
        // optionStep is not null-checked, unlike uniqueCode, and is handed to the entity as given.
        e.c("option_step", optionStep);
        e.c("device", device);
        if (uniqueCode != null) {
            e.c("unique_code", uniqueCode);
        }
         
        RequestFuture<SwitchResponse> future = RequestFuture.newFuture();
        // Same path as create, so the server can tell the two calls apart only by the extra
        // option_step key.
        String url = CloudConfigCtrl.getServerAddress(context)
                + "/finder/switch.zte";
        return new SwitchRequest(url, e, future);
    }

    /**
     * Logs receipt of the body first, then maps a JSONException to a SERVER_ERROR response.
     */
    @Override
    protected SwitchResponse handlerResponse(String response)
            throws ParseError {

        try {
            // Only receipt is logged here; the body itself is not.
            LogUtil.d_tag("finder", " finder json received");
            return new SwitchResponse(response);

        } catch (JSONException e) {
            e.printStackTrace();
            ErrorCode code = ErrorCode.SERVER_ERROR;
            return new SwitchResponse(code.getCode(), code.getMessage(null));
        }
    }

    /**
     * Private, so the two factories are the only way to construct this request.
     */
    private SwitchRequest(String apiUrl, RequestEntity entity,
                          RequestFuture<SwitchResponse> future) {

        super(apiUrl, entity, future);
    }

}
