/*
 * Reply that reports a binding state: bound is true only when the "is_binding" field equals 1.
 */
package cn.dradaria.cloud.accounts;

import cn.dradaria.cloud.utils.NBResponse;

import org.json.JSONException;

public class CloudCheckPcsResponse extends NBResponse {
    private boolean bound = false;

    public CloudCheckPcsResponse(int responseCode, String errorMsg) {
        super(responseCode, errorMsg);
    }

    public CloudCheckPcsResponse(String jsonString) throws JSONException {
        super(jsonString);
        // Any value other than 1 leaves bound false, as does the error-code constructor.
        int is_binding = getInt("is_binding");
        if (is_binding == 1) {
            bound = true;
        } else {
            bound = false;
        }
    }

}
