/*
 * Synchronous POST request that checks a user's account status and turns the JSON reply into an
 * AccountStatusResponse.
 */
package cn.dradaria.cloud.accounts;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.net.PostSyncRequest;

import com.android.volley.ParseError;

import org.json.JSONException;

/**
 * 用于检查用户账号状态
 */
public class AccountStatusRequest extends
        PostSyncRequest<AccountStatusResponse> {

    @Override
    protected AccountStatusResponse handlerResponse(String jsonString)
            throws ParseError {
        try {
            return new AccountStatusResponse(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body yields a SERVER_ERROR response rather than a ParseError, so callers
            // check the response code instead of catching an exception.
            return new AccountStatusResponse(ErrorCode.SERVER_ERROR.getCode(),
                    ErrorCode.SERVER_ERROR.getMessage(null));
        }
    }

    protected AccountStatusRequest() {
        super(null, null, null);
    }
}
