/*
 * Leave command of type 3 carrying leave_reason, which defaults to 1. It is serialized as cmdData
 * {"leave_reason": n} next to cmdType, and parsing reads the value back through setLeaveReason.
 */
package com.braranor.share.sdk.cmd;

import com.braranor.log.ASlog;

import org.json.JSONException;
import org.json.JSONObject;

public class AScmdLeave extends AScmd{

	private boolean leaving = false;
	//the reason caused to leave
	private int leaveReason = 1;
	
	@Override
	public String buildCmdJson() {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("leave_reason", leaveReason);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		JSONObject jsonCmd = new JSONObject();
		try {
			jsonCmd.put("cmdType", getCmdType());
			jsonCmd.put("cmdData", jsonData);
		} catch (JSONException e) {
			ASlog.error("AScmdLeave", "jsonCmd put error. " + e.toString());
			e.printStackTrace();
		}
		
		return jsonCmd.toString();
	}

	@Override
	public void parseCmdData() {
		
		try {
			JSONObject jsonData = new JSONObject(jsonCmdData);
			// A missing or non-integer leave_reason throws and keeps the earlier value, 1 by
			// default.
			setLeaveReason(jsonData.getInt("leave_reason"));
		} catch (JSONException e) {
			ASlog.error("AScmdLeave", "parseCmdData error. " + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void setupType() {
		cmdType = 3;
	}
	
	public int getLeaveReason() {
		return leaveReason;
	}
	
	public boolean isLeaving() {
		return leaving;
	}
	
	public void setLeaveReason(int leaveReason) {
		this.leaveReason = leaveReason;
	}
}
