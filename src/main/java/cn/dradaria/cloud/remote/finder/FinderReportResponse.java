/*
 * Report reply. It is built either from server JSON or from a locally supplied code and message.
 */
package cn.dradaria.cloud.remote.finder;

import cn.dradaria.cloud.utils.NBResponse;

import org.json.JSONException;

public class FinderReportResponse extends NBResponse {
    public FinderReportResponse(int code, String message) {
        super(code,message);
    }

    public FinderReportResponse(String json) throws JSONException {
        super(json);

    }
}
