/*
 * Device-status reply. One constructor parses server JSON; the other wraps a code and message
 * built locally.
 */
package cn.dradaria.cloud.remote.finder;

import cn.dradaria.cloud.utils.NBResponse;

import org.json.JSONException;

public class FinderDeviceStatusResponse extends NBResponse {
    public FinderDeviceStatusResponse(int code, String message) {
        super(code,message);
    }

    public FinderDeviceStatusResponse(String json) throws JSONException {
        super(json);
    }
}
