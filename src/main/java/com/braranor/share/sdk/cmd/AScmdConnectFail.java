/*
 * Connection-failure command of type 4 carrying an integer reason that defaults to 1 and can be
 * set before sending. It is serialized as cmdType plus cmdData {"reason": n}, and parsing reads
 * reason back from the received payload.
 */
package com.braranor.share.sdk.cmd;

import com.braranor.log.ASlog;

import org.json.JSONException;
import org.json.JSONObject;

public class AScmdConnectFail extends AScmd {
	private int reason = 1;

	@Override
	public String buildCmdJson() {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("reason", this.reason);
		} catch (JSONException e) {
			ASlog.error("AScmdConnectFail", "jsonData put error. " + e.toString());
			e.printStackTrace();
		}

		JSONObject jsonCmd = new JSONObject();
		try {
			jsonCmd.put("cmdType", getCmdType());
			jsonCmd.put("cmdData", jsonData);
		} catch (JSONException e) {
			ASlog.error("AScmdConnectFail", "jsonCmd put error. " + e.toString());
			e.printStackTrace();
		}

		return jsonCmd.toString();
	}

	@Override
	public void parseCmdData() {
		try {
			JSONObject jsonData = new JSONObject(jsonCmdData);
			// A missing reason throws and keeps the earlier value, 1 by default. The success line
			// is logged either way.
			this.reason = jsonData.getInt("reason");
		} catch (JSONException e) {
			ASlog.error("AScmdConnectFail", "parseCmdData error. " + e.toString());
			e.printStackTrace();
		}
		ASlog.info("AScmdConnectFail", "parseCmdData success.");
	}

	@Override
	public void setupType() {
		cmdType = 4;
	}

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}
}
