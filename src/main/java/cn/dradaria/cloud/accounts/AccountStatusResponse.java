/*
 * Account-status reply whose "data" field holds a nested JSON string with integer status and user
 * values.
 */
package cn.dradaria.cloud.accounts;

import cn.dradaria.cloud.utils.NBResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountStatusResponse extends NBResponse {
    /**
     * Both stay -1 when the response was built from an error code or when "data" is empty.
     */
    private int status = -1, user = -1;
    private String data;

    public AccountStatusResponse(int responseCode, String errorMsg) {
        super(responseCode, errorMsg);
    }

    public AccountStatusResponse(String jsonString) throws JSONException {
        super(jsonString);
        data = getString("data");
        if (null != data && data.length() != 0) {
            JSONObject jsonObject = new JSONObject(data);
            // getInt throws JSONException if either key is missing, and that exception propagates
            // out of the constructor.
            status = jsonObject.getInt("status");
            user = jsonObject.getInt("user");
        }
    }

}
