/*
 * Unlock reply; getMessage is overridden to return the message field read through getString.
 */
package cn.dradaria.cloud.remote.finder;

import cn.dradaria.cloud.utils.NBResponse;

import org.json.JSONException;

public class FinderUnlockResponse extends NBResponse {
	private final String messageKey = "message";
	private final String dataKey = "data";

	public FinderUnlockResponse(String json) throws JSONException {
		super(json);
	}

	public FinderUnlockResponse(int code, String message) {
		super(code, message);
	}

	@Override
	public String getMessage() {
		return getString(messageKey);
	}
}
