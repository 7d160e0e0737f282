/*
 * Response type that reads the cloud_token and expires_in fields once NBResponse has parsed the
 * content; the error constructor leaves them null and 0.
 */
package cn.dradaria.cloud.remote.finder.location;

import cn.dradaria.cloud.utils.NBResponse;

import org.json.JSONException;

public class LocationResponse extends NBResponse {
    private String cloudToken;
    private int expiresIn;

    public LocationResponse(String base64) throws JSONException {
        super(base64);
        this.cloudToken=getString("cloud_token");
        this.expiresIn=getInt("expires_in",0);

    }

    public LocationResponse(int errCode,String errMsg) {
        super(errCode, errMsg);
    }
}
