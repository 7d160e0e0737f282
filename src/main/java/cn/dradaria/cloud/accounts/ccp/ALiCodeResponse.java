/*
 * Server reply whose data object carries string fields for an access token, domain id, default
 * drive id and expiry; the second constructor builds an error reply from a code and message.
 */
package cn.dradaria.cloud.accounts.ccp;

import cn.dradaria.cloud.utils.NBResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取阿里网盘访问权限请求返回类
 */

public class ALiCodeResponse extends NBResponse {

    public ALiCodeResponse(String jsonString) throws JSONException {
        super(jsonString);
    }

    public ALiCodeResponse(int code, String msg) {
        super(code, msg);
    }


    public String getDataString(String name) {
        JSONObject dataJSON = getJSONObject("data");
        // optString yields an empty string for a missing field, so absent values come back empty,
        // not null.
        return dataJSON.optString(name);
    }

    public String getAccessToken() {
        return getDataString("access_token");
    }

    public String getDomainId() {
        return getDataString("domain_id");
    }

    public String getDefaultDriveId() {
        return getDataString("default_drive_id");
    }

    public String getExpireTime() {
        return getDataString("expire_time");
    }
}
