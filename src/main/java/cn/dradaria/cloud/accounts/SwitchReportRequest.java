/*
 * Builds and parses the POST that reports a switch setting. create hands the cloud token, switch
 * type and option (as a decimal string) to a StringEntity, targets "/switch/report.zte" on the
 * configured server and uses a fresh RequestFuture as listener. handlerResponse turns the body
 * into a SwitchReportResponse.
 */
package cn.dradaria.cloud.accounts;

import android.content.Context;

import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.net.PostSyncRequest;
import cn.dradaria.cloud.utils.LogUtil;

import com.android.volley.ParseError;
import com.android.volley.http.RequestEntity;
import com.android.volley.http.StringEntity;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONException;

/**
 * 开关上报请求
 */

public class SwitchReportRequest extends PostSyncRequest<SwitchReportResponse> {


    public static SwitchReportRequest create(Context context, String cloudToken,
                                             String switchType, int option) {

        StringEntity entity = new StringEntity();
        entity.c("cloud_token", cloudToken);
        entity.c("switch_type", switchType);
        // The option is sent as its decimal text. For example, 1 becomes "1".
        entity.c("option", String.valueOf(option));

        RequestFuture future = RequestFuture.newFuture();
        return new SwitchReportRequest(CloudConfigCtrl.getServerAddress(context)
                + "/switch/report.zte", entity, future);
    }

    public SwitchReportRequest(String url, RequestEntity entity, RequestFuture<SwitchReportResponse> listener) {
        super(url, entity, listener);
    }

    @Override
    protected SwitchReportResponse handlerResponse(String content) throws ParseError {
        LogUtil.d_tag("nubiaCloudSwitch", " SwitchReportResponse string is " + content);
        SwitchReportResponse response = null;
        try {
            // A body that is not valid JSON is rethrown as Volley's ParseError, so the failure
            // reaches the request's listener and is not returned as a null response.
            response = new SwitchReportResponse(content);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ParseError(e);
        }
        return response;
    }
}
