/*
 * Reply of the device-info upload, either parsed from server JSON or built locally from an error
 * code and message.
 */
package com.talletia.cloud.push;

import cn.dradaria.cloud.utils.NBResponse;

import org.json.JSONException;

public class CloudAliasPushResponse extends NBResponse {
    public CloudAliasPushResponse(int code, String msg) {
        super(code, msg);
    }

    public CloudAliasPushResponse(String response) throws JSONException {
        super(response);
    }
}
