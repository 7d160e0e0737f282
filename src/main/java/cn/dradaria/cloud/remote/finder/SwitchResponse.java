/*
 * Switch reply. The JSON constructor copies cloud_token, and reads expires_in with 0 as the
 * fallback value, into private fields.
 */
package cn.dradaria.cloud.remote.finder;

import cn.dradaria.cloud.utils.NBResponse;

import org.json.JSONException;

public class SwitchResponse extends NBResponse {
    private String cloudToken;
    private int expiresIn;

    public SwitchResponse(int code, String message) {
        super(code, message);
    }

    public SwitchResponse(String json) throws JSONException {
        super(json);
        cloudToken = getString("cloud_token");
        expiresIn = getInt("expires_in", 0);

    }
}
