package cn.dradaria.cloud.accounts;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sso_info of /user/check_token: the account app's token id and key as JSON. Null when either
 * is missing, which the caller treats as no sign-in.
 */
public class SsoInfoCtrl {
    public static String getSsoInfo(String tokenId, String tokenKey) {
        if (TextUtils.isEmpty(tokenId) || TextUtils.isEmpty(tokenKey)) {
            return null;
        }
        try {
            return new JSONObject().put("token_id", tokenId).put("token_key", tokenKey).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
