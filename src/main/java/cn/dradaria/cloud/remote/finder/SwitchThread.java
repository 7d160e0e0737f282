/*
 * Background thread that sends a finder switch change to the server and reports the outcome to an
 * optional Handler as an empty message code. It first fetches a cloud token. It then builds a
 * SwitchRequest from the token, device id, switch value and device-info JSON, and runs it through
 * the shared HTTP client. On an OK response it stores the new switch state in the cloud_account
 * preferences before signalling. The codes are 1 for success, 2 for a null or non-OK response, 3
 * for a request failure with no token and 4 for a request failure with a token.
 */
package cn.dradaria.cloud.remote.finder;

import android.content.Context;
import android.os.Handler;

import cn.dradaria.cloud.accounts.DeviceInfo;
import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

public class SwitchThread extends Thread {

    private Context context;
    private String switchValue;
    private String deviceId;
    private Handler handler;

    public SwitchThread(Context context, String switchValue, String deviceId, Handler handler) {
        this.context = context;
        this.switchValue = switchValue;
        this.handler = handler;
        this.deviceId = deviceId;
    }

    /**
     * With a null handler the caller gets no notification, but the request and the preference
     * writes still happen.
     */
    private void sendResult(int handlerValue){
        if(handler!=null){
            handler.sendEmptyMessage(handlerValue);
        }
    }

    @Override
    public void run() {
        String cloudToken=null;
        try {
            // If fetching the token throws, run returns at once and sends no message at all.
            cloudToken = NubiaAccountManager.getInstance(context).getCloudToken();
        } catch (RequestException se) {
            se.printStackTrace();
            ErrorCode errorCode = ErrorCode.ACCOUNT_TOKEN_INVALID;
            se.getErrorCode();
            return;
        }
        try {
            LogUtil.d("open switch thread run");
            LogUtil.d("cloudToken = " + (cloudToken == null ? "null" : "***"));

            SwitchRequest switchRequest = SwitchRequest.create(context, cloudToken, deviceId,switchValue, DeviceInfo.Builder.create(context).toJsonString());
            SwitchResponse switchResponse = NBHttpClient.getInstance(context).execute(switchRequest);

            if (switchResponse != null && switchResponse.isOK()) {
                LogUtil.d("open switch Response is ok 1");
                SharedPreferencesCtrl sharedPreferences;
                sharedPreferences = new SharedPreferencesCtrl(context, "cloud_account");
                // Only the exact string "1" stores true; any other value, such as "0", stores
                // false.
                if(switchValue.equals("1")){
                    sharedPreferences.put("checked", true);
                }else{
                    sharedPreferences.put("checked", false);
                }
                // This key is reset to 0 only on the OK path, next to the checked flag.
                sharedPreferences.put("cn.dradaria.cloud.finder", 0);

                sendResult(1);
            } else {
                LogUtil.d("open switch Response is bad");

                sendResult(2);
            }
            LogUtil.d("open switch Response = " + switchResponse);

        } catch (RequestException se) {
            se.printStackTrace();
            // A null token here means getCloudToken returned null without throwing and the request
            // then failed; that case is reported as 3 rather than 4.
            if (cloudToken == null) {
                LogUtil.d("open switch cloudToken null");
                // no cloud token available
                sendResult(3);
                return;
            }

            LogUtil.d("open switch unable to resolve host");
            sendResult(4);
        }
    }
}
