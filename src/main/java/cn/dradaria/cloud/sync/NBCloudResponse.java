/*
 * Response wrapper for sync calls that parses the server's JSON through NBResponse. When the
 * result is not OK and its code maps to CLOUD_TOKEN_INVALID, it wipes the cloud_account
 * preferences.
 */
package cn.dradaria.cloud.sync;

import cn.dradaria.cloud.common.AppObjContainer;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.utils.NBResponse;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

import org.json.JSONException;

/**
 * 同步返回值解析对象
 */
public class NBCloudResponse extends NBResponse {
    public NBCloudResponse(int code, String message) {
        super(code, message);
    }

    /**
     * token失效时清除云账号信息
     */
    private void clearCloudAccount() {
        ErrorCode code = ErrorCode.fromCode(getCode());
        if (code == ErrorCode.CLOUD_TOKEN_INVALID) {
            SharedPreferencesCtrl sp = new SharedPreferencesCtrl(AppObjContainer.get().getContext(), "cloud_account");
            sp.clear();
        }
    }

    public NBCloudResponse(String response) throws JSONException {
        super(response);
        // Only the parsing constructor can trigger the clearing; responses built from a code and
        // message never do.
        if (!isOK()) {
            clearCloudAccount();
        }
    }
}
