/*
 * Holds the switch-report reply; parsing is left to NBResponse, whose constructor may throw
 * JSONException.
 */
package cn.dradaria.cloud.accounts;

import cn.dradaria.cloud.utils.NBResponse;

import org.json.JSONException;

/**
 * 开关上报返回
 */

public class SwitchReportResponse extends NBResponse {
    public SwitchReportResponse(String content) throws JSONException {
        super(content);
    }
}
