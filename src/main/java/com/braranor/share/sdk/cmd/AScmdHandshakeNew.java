/*
 * Type-2 command carrying two integers, port and forBreak. buildCmdJson puts both into cmdData
 * next to cmdType, and parseCmdData reads them back through the setters.
 */
package com.braranor.share.sdk.cmd;

import com.braranor.log.ASlog;

import org.json.JSONException;
import org.json.JSONObject;

public class AScmdHandshakeNew extends AScmd {
	
	private int port = 0;
	private int forBreak;
	
	@Override
	public String buildCmdJson() {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("port", this.port);
			jsonData.put("forBreak", this.forBreak);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		JSONObject jsonCmd = new JSONObject();
		try {
			jsonCmd.put("cmdType", getCmdType());
			jsonCmd.put("cmdData", jsonData);
		} catch (JSONException e) {
			ASlog.error("AScmdHandshakeNew", "jsonCmd put error. " + e.toString());
			e.printStackTrace();
		}
		
		return jsonCmd.toString();
	}

	@Override
	public void parseCmdData() {
		try {
			JSONObject jsonData = new JSONObject(jsonCmdData);
			// getInt throws on a missing key. A missing port leaves both fields unchanged, while a
			// missing forBreak after a valid port updates only port.
			setPort(jsonData.getInt("port"));
			setForBreak(jsonData.getInt("forBreak"));
		} catch (JSONException e) {
			ASlog.error("AScmdHandshakeNew", "parseCmdData error. " + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void setupType() {
		cmdType = 2;
	}
	
	public int getForBreak() {
		return forBreak;
	}

	public int getPort() {
		return port;
	}

	public void setForBreak(int forBreak) {
		this.forBreak = forBreak;
	}

	public void setPort(int port) {
		this.port = port;
	}
	
}
