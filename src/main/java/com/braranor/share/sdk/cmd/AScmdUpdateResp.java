/*
 * Carries cmdType 110 with a version code, a nickname under the key ap, and a port. It is either
 * built locally from the app's version code and stored nickname, or filled from received cmdData
 * by parseCmdData.
 */
package com.braranor.share.sdk.cmd;

import com.braranor.log.ASlog;
import com.braranor.share.db.ASsharedPre;
import com.braranor.share.sdk.platform.ASlocalInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查升级回复消息
 */
public class AScmdUpdateResp extends AScmd {

	int code;
	String ap;
	int port;

	/**
	 * port is not set here, so a locally built reply sends 0 for it.
	 */
	public AScmdUpdateResp(){
		int  code = ASlocalInfo.getVersionCode();
		String ap = ASsharedPre.getNickName();
		this.code = code;
		this.ap = ap;
	}

	@Override
	public String buildCmdJson() {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("code", code);
			jsonData.put("ap", ap);
			jsonData.put("port", port);
		} catch (JSONException je) {
			ASlog.errorTagged("AScmdUpdateResp", "jsonData put error. " + je.toString());
			je.printStackTrace();
		}
		JSONObject jsonCmd = new JSONObject();
		try {
			jsonCmd.put("cmdType", getCmdType());
			jsonCmd.put("cmdData", jsonData);
		} catch (JSONException je) {
			ASlog.errorTagged("AScmdUpdateResp", "jsonCmd put error. " + je.toString());
			je.printStackTrace();
		}
		return jsonCmd.toString();
	}

	@Override
	public void parseCmdData() {
		try {
			JSONObject jsonData = new JSONObject(jsonCmdData);
			code = jsonData.getInt("code");
			ap = jsonData.getString("ap");
			// Unlike code and ap, port is optional and falls back to 5766 when absent.
			port = jsonData.optInt("port", 5766);

		} catch (JSONException je) {
			ASlog.errorTagged("AScmdUpdateResp", "parseCmdData error. " + je.toString());
			je.printStackTrace();
		}
	}

	@Override
	public void setupType() {
		cmdType = 110;
	}
	
}
