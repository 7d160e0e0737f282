/*
 * Switch-status reply that also works out whether the switch is active. Both constructors call
 * parseIsActive after the parent has been built, so the data field is read from whatever the
 * parent holds.
 */
package cn.dradaria.cloud.remote.finder;

import cn.dradaria.cloud.utils.NBResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FinderSwitchStatusResponse extends NBResponse {

    private boolean active = false;
    private final String messageKey = "message";
    private final String dataKey = "data";
    private final String isActiveKey = "is_active";

    public FinderSwitchStatusResponse(String json) throws JSONException {
        super(json);

        parseIsActive();
    }

    /**
     * Reads the data field as a nested JSON string and sets active only when its is_active equals
     * 1; for example, 0 or 2 leaves it false. A JSONException keeps active at its starting value,
     * false.
     */
    private void parseIsActive() {
        String data = getString(dataKey);
        try {
            JSONObject jo = new JSONObject(data);
            if (jo.getInt(isActiveKey) == 1) {
                active = true;
            } else {
                active = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public FinderSwitchStatusResponse(int code, String message) {
        super(code, message);

        parseIsActive();
    }

    @Override
    public String getMessage() {
        // Returns the message field through the parent's getString.
        return getString(messageKey);
    }
}
