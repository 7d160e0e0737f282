/*
 * Builds and parses a report that also carries device details. create sends cloud_token, data,
 * command_type as decimal text, and the DeviceInfo's toString text as device, all to the report
 * path. The deviceInfo argument must not be null, because toString is called on it. The private
 * constructor forces every caller through create. Unparsable replies become SERVER_ERROR
 * responses.
 */
package cn.dradaria.cloud.remote.finder;

import android.content.Context;

import cn.dradaria.cloud.accounts.DeviceInfo;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.net.PostSyncRequest;

import com.android.volley.ParseError;
import com.android.volley.http.RequestEntity;
import com.android.volley.http.StringEntity;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONException;

public class ReportRequest extends PostSyncRequest<ReportResponse> {

    private ReportRequest(String apiUrl, RequestEntity entity,
                          RequestFuture<ReportResponse> future) {
        super(apiUrl, entity, future);

    }

    @Override
    protected ReportResponse handlerResponse(String response)
            throws ParseError {
        try {
            return new ReportResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorCode code = ErrorCode.SERVER_ERROR;
            // The code and message come from SERVER_ERROR, since the body itself could not be
            // parsed.
            return new ReportResponse(code.getCode(), code.getMessage(null));
        }
    }

    public static ReportRequest create(Context context,
                                       String cloudToken, String data, DeviceInfo deviceInfo, int type) {

        StringEntity e = new StringEntity();
        e.c("cloud_token", cloudToken);
        e.c("data", data);
        e.c("command_type", type + "");
        e.c("device", deviceInfo.toString());

        RequestFuture<ReportResponse> future = RequestFuture.newFuture();
        String url = CloudConfigCtrl.getServerAddress(context)
                + "/finder/report.zte";

        return new ReportRequest(url, e, future);
    }
}
