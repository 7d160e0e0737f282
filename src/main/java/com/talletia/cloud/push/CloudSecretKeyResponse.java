/*
 * Reply of the secret-key request; the parsing constructor copies the JSON data field into
 * secretKey, while the error constructor leaves it null.
 */
package com.talletia.cloud.push;

import cn.dradaria.cloud.utils.NBResponse;

import org.json.JSONException;

public class CloudSecretKeyResponse extends NBResponse {
    private String secretKey;
    public CloudSecretKeyResponse(int code, String msg) {
        super(code, msg);
    }

    public CloudSecretKeyResponse(String response) throws JSONException {
        super(response);
        this.secretKey = this.getString("data");
    }

    public String getSecretKey() {
        return secretKey;
    }
}
