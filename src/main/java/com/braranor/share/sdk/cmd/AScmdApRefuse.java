/*
 * Refusal command of type 5 carrying an integer reason. buildCmdJson wraps {"reason": n} as
 * cmdData next to cmdType. parseCmdData reads reason back from the payload that receive stored in
 * jsonCmdData.
 */
package com.braranor.share.sdk.cmd;

import com.braranor.log.ASlog;

import org.json.JSONException;
import org.json.JSONObject;

public class AScmdApRefuse extends AScmd{
	//audit refuse reason.
	private int reason = 0;

	@Override
	public String buildCmdJson() {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("reason", this.reason);
		} catch (JSONException e) {
			ASlog.error("AScmdApRefuse", "jsonData put error. " + e.toString());
			e.printStackTrace();
		}

		JSONObject jsonCmd = new JSONObject();
		try {
			jsonCmd.put("cmdType", getCmdType());
			jsonCmd.put("cmdData", jsonData);
		} catch (JSONException e) {
			ASlog.error("AScmdApRefuse", "jsonCmd put error. " + e.toString());
			e.printStackTrace();
		}

		return jsonCmd.toString();
	}

	@Override
	public void parseCmdData() {
		try {
			JSONObject jsonData = new JSONObject(jsonCmdData);
			// A missing or non-integer reason throws and keeps the earlier value, 0 by default.
			// The success line below is logged in both cases.
			this.reason = jsonData.getInt("reason");
		} catch (JSONException e) {
			ASlog.error("AScmdApRefuse", "parseCmdData error. " + e.toString());
			e.printStackTrace();
		}
		ASlog.info("AScmdApRefuse", "parseCmdData success.");
	}

	@Override
	public void setupType() {
		cmdType = 5;
	}

	public int getReason() {
		return reason;
	}

}
