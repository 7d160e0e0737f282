/*
 * Wraps a server reply whose data field holds a JSON object keyed by strings, each value being a
 * nested object with last_sync_time and switch_on. The constructor parses data eagerly. Each
 * getter looks up one key and reads from its nested object, falling back to a default when the key
 * or field is missing or cannot be parsed.
 */
package cn.dradaria.cloud.usercenter.request;

import cn.dradaria.cloud.utils.NBResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchStatusResponse extends NBResponse {
	private JSONObject data;
	public SwitchStatusResponse(String response) throws JSONException {
		super(response);
		String dataStr = getString("data");
		// If the data string is not a JSON object, this throws and the whole response fails to
		// construct.
		data = new JSONObject(dataStr);
	}
	
	public long getLastSyncTime(String key) {
		String keystr = null;
		try {
			keystr = data.getString(key);
		} catch (JSONException e1) {
		}
		
		// Zero is returned when the key is absent, empty, or its object lacks last_sync_time.
		long lastSyncTime = 0;
		if (keystr != null && keystr.length() > 0) {
			try {
				JSONObject dataItem = new JSONObject(keystr);
				lastSyncTime = dataItem.getLong("last_sync_time");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lastSyncTime;
	}
	
	public int getSwitchOn(String key) {
		String keystr = null;
		try {
			keystr = data.getString(key);
		} catch (JSONException e1) {
		}
		
		// -1 means no status was found, which keeps it apart from an explicit 0 or 1.
		int switchOn = -1;
		if (keystr != null && keystr.length() > 0) {
			try {
				JSONObject dataItem = new JSONObject(keystr);
				switchOn = dataItem.getInt("switch_on");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return switchOn;
	}
	
	public boolean isSwitchOn(String key) {
		int switchOn = getSwitchOn(key);
		// Only the value 1 counts as on, so both 0 and the -1 "not found" value give false.
		return switchOn == 1;
	}
}
