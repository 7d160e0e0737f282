/*
 * Carries cmdType 99 with two flags, isChangePhone and clientUpdateEnd, serialized as the cmdData
 * object inside a cmdType/cmdData envelope; parseCmdData reads both flags back from the inherited
 * jsonCmdData text.
 */
package com.braranor.share.sdk.cmd;

import com.braranor.log.ASlog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查升级消息
 */
public class AScmdUpdateReq extends AScmd {

	/**
	 * Both flags start false, and in this class only parseCmdData changes them.
	 */
	private boolean changePhone = false;
	private boolean clientUpdateEnd = false;

	@Override
	public String buildCmdJson() {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("isChangePhone", changePhone);
			jsonData.put("clientUpdateEnd",clientUpdateEnd);
		} catch (JSONException je) {
			ASlog.errorTagged("AScmdUpdateReq", "jsonData put error. " + je.toString());
			je.printStackTrace();
		}
		JSONObject jsonCmd = new JSONObject();
		try {
			jsonCmd.put("cmdType", getCmdType());
			jsonCmd.put("cmdData", jsonData);
		} catch (JSONException je) {
			ASlog.errorTagged("AScmdUpdateReq", "jsonCmd put error. " + je.toString());
			je.printStackTrace();
		}
		return jsonCmd.toString();
	}

	@Override
	public void parseCmdData() {
		try {
			// Both keys are required; when one is missing, the exception stops parsing, so a field
			// assigned before it keeps its new value and the rest keep their prior ones.
			JSONObject jsonData = new JSONObject(jsonCmdData);
			changePhone = jsonData.getBoolean("isChangePhone");
			clientUpdateEnd = jsonData.getBoolean("clientUpdateEnd");
		} catch (JSONException je) {
			ASlog.errorTagged("AScmdUpdateReq", "parseCmdData error. " + je.toString());
			je.printStackTrace();
		}
		ASlog.infoTagged("AScmdUpdateReq", "parseCmdData success.");
	}

	@Override
	public void setupType() {
		cmdType = 99;
	}

	public boolean getClientUpdateEnd() {
		return clientUpdateEnd;
	}

	public boolean getChangePhone() {
		return changePhone;
	}
}
