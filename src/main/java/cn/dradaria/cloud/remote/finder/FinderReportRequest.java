/*
 * Builds and parses the finder report request. create sends cloud_token, data and command_type to
 * the report path under the configured server address, with a fresh RequestFuture attached. The
 * constructor is public, so callers may also supply their own URL, entity and future.
 * handlerResponse maps unparsable JSON to a SERVER_ERROR response instead of throwing.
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

import org.json.JSONException;

public class FinderReportRequest extends PostSyncRequest<FinderReportResponse> {

    public FinderReportRequest(String apiUrl, RequestEntity entity,
                               RequestFuture<FinderReportResponse> future) {
        super(apiUrl, entity, future);

    }

    @Override
    protected FinderReportResponse handlerResponse(String response)
            throws ParseError {
        try {
            return new FinderReportResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorCode code = ErrorCode.SERVER_ERROR;
            // The fallback carries the SERVER_ERROR code and message, so callers check the code
            // rather than catching an exception.
            return new FinderReportResponse(code.getCode(), code.getMessage(null));
        }
    }

    public static FinderReportRequest create(Context context,
                                             String cloudToken, String data, int type) {

        StringEntity e = new StringEntity();
        e.c("cloud_token", cloudToken);
        e.c("data", data);
        // Appending an empty string turns the int into decimal text; for example, 3 becomes "3".
        e.c("command_type", type + "");

        RequestFuture<FinderReportResponse> future = RequestFuture.newFuture();
        String url = CloudConfigCtrl.getServerAddress(context)
                + "/finder/report.zte";

        return new FinderReportRequest(url, e, future);
    }
}
