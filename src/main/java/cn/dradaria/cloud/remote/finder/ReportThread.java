/*
 * Background thread that uploads finder data once. It fetches the account's cloud token, builds a
 * ReportRequest with a partial DeviceInfo and the given command type, and runs it through the
 * shared HTTP client. A RequestException at either step is printed and ends the thread. Nothing is
 * retried or returned to the code that started it.
 */
package cn.dradaria.cloud.remote.finder;

import android.content.Context;

import cn.dradaria.cloud.accounts.DeviceInfo;
import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.utils.LogUtil;

public class ReportThread extends Thread {
    private Context context;
    private String data;
    private int commandType;

    public ReportThread(Context context, String data, int commandType) {
        this.context = context;
        this.data = data;
        this.commandType = commandType;
    }

    @Override
    public void run(){
        String cloudToken;
        try {
            cloudToken = NubiaAccountManager.getInstance(context).getCloudToken();
        } catch (RequestException e) {
            e.printStackTrace();
            ErrorCode code = ErrorCode.ACCOUNT_TOKEN_INVALID;
            if (e.getErrorCode() == code) {

            }
            // Without a token no report is sent, so the thread ends here.
            return;
        }
        try {
            LogUtil.d("get finder cloudToken");
            // Logs only whether the token is null, never its value.
            LogUtil.d("cloudToken = " + (cloudToken == null ? "null" : "<hidden>"));

            ReportRequest req = ReportRequest.create(context, cloudToken, data, DeviceInfo.Builder.createPartial(context, false, true, true), commandType);
            LogUtil.d("ReportRequest 111= " + req);
            // Runs the request and returns the parsed ReportResponse, or throws RequestException,
            // which the catch below handles.
            ReportResponse response = NBHttpClient.getInstance(context).execute(req);
            LogUtil.d("ReportRequest response = " + response);
            // Checks for null before isOK, so a missing response just skips the success log.
            if (response != null) {
                if (response.isOK()) {
                    // upload success
                    LogUtil.d("Upload Response is ok");
                }
            }
            LogUtil.d("Upload Response = " + response);
        } catch (RequestException e) {
            e.printStackTrace();

        }
    }
}
