/*
 * Turns a sync item into a JSONObject for transport. A null title or description becomes "NONE",
 * and status becomes the string "true" or "false".
 */
package cn.dradaria.cloud.usercenter.aidl;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudItem {
	public String packageName;
	public String title;
	public String description;
	public boolean status;

	private JSONObject json;

	public JSONObject toJson() {
		// Each call builds a new object and replaces the one stored before.
		json = new JSONObject();
		try {
			json.put("packageName", packageName);
			if (title == null) {
				json.put("title", "NONE");
			} else {
				json.put("title", title);
			}
			json.put("status", status + "");
			if (description == null) {
				json.put("description", "NONE");
			} else {
				json.put("description", description);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}
}
