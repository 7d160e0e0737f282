/*
 * Builds and parses the request that uploads a device's finder status. create hands cloud_token,
 * option and device with their values to a new StringEntity. It then appends the status-upload
 * path to the configured server address and pairs the request with a fresh RequestFuture.
 * handlerResponse turns the body into a FinderDeviceStatusResponse. When the JSON cannot be
 * parsed, it returns a SERVER_ERROR response instead, so the caller still receives a response
 * object.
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

public class FinderDeviceStatusRequest extends PostSyncRequest<FinderDeviceStatusResponse> {

    @Override
    protected FinderDeviceStatusResponse handlerResponse(String response)
            throws ParseError {

        try {
            // Logs the full response body under the finder tag before parsing.
            LogUtil.d_tag("finder", " finder json is " + response);
            return new FinderDeviceStatusResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure becomes an in-band SERVER_ERROR code and message rather than a
            // thrown ParseError.
            ErrorCode code = ErrorCode.SERVER_ERROR;
            return new FinderDeviceStatusResponse(code.getCode(), code.getMessage(null));
        }
    }

    public static FinderDeviceStatusRequest create(Context context,
                                                   String cloudToken,String option,String device) {

        StringEntity e = new StringEntity();
        e.c("cloud_token", cloudToken);
        e.c("option", option);
        e.c("device", device);

        RequestFuture<FinderDeviceStatusResponse> future = RequestFuture.newFuture();
        String url = CloudConfigCtrl.getServerAddress(context)
                + "/finder/upload_device_finder_status.zte";
        return new FinderDeviceStatusRequest(url, e, future);
    }

    /**
     * Private, so create is the only way to build this request.
     */
    private FinderDeviceStatusRequest(String apiUrl, RequestEntity entity,
                                      RequestFuture<FinderDeviceStatusResponse> future) {

        super(apiUrl, entity, future);
    }
}
