/*
 * Response type for the ALiCode request. It is built either from the server's JSON body or from an
 * explicit error code and message.
 */
package cn.dradaria.cloud.accounts;

import cn.dradaria.cloud.utils.NBResponse;

import org.json.JSONException;

public class ALiCodeResponse extends NBResponse {

    public ALiCodeResponse(String jsonStr) throws JSONException {
        super(jsonStr);

    }

    public ALiCodeResponse(int code, String message) {
        super(code, message);
    }

}
