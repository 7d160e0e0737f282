/*
 * Handshake command of type 1 that exchanges device descriptions. buildCmdJson serializes the
 * local ASlinkNodeInfo singleton into cmdData, together with cmdType and a millisecond timestamp
 * "ts". parseCmdData fills remoteNodeInfo from the received fields plus the sender IP. Each parse
 * also sets the static isIos flag shared by every instance, so the handshake parsed last decides
 * its value.
 */
package com.braranor.share.sdk.cmd;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlinkNodeInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AScmdHandshake extends AScmd {
	
	public static boolean isIos = false;
	ASlinkNodeInfo localNodeInfo = null;
	ASlinkNodeInfo remoteNodeInfo = null;
	
	public AScmdHandshake() {
		localNodeInfo = ASlinkNodeInfo.getInstance();	
	}
	
	@Override
	public String buildCmdJson() {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("nickName", getLocalNodeInfo().getNickName());
			// Some keys differ from their fields: iconIndex carries node type, nodeType carries
			// platform, mfvVercode carries launcher type and settingsBackupVer carries device
			// type. parseCmdData maps them back the same way.
			jsonData.put("iconIndex", getLocalNodeInfo().getNodeType());
			jsonData.put("imei", getLocalNodeInfo().getDeviceId());
			jsonData.put("model", getLocalNodeInfo().getModel());
			jsonData.put("iconIndex", getLocalNodeInfo().getNodeType());
			jsonData.put("androidver", getLocalNodeInfo().getSdkVersion());
			jsonData.put("nodeType", getLocalNodeInfo().getPlatform());
			jsonData.put("appVersionCode", getLocalNodeInfo()
					.getAppVersionCode());
			jsonData.put("appVersion", getLocalNodeInfo().getAppVersion());
			jsonData.put("storagePath", getLocalNodeInfo().getStoragePath());
			jsonData.put("protVer", getLocalNodeInfo().getProtocolVersion());
			jsonData.put("rootType", getLocalNodeInfo().getRootType());
			// Always sent as true. parseCmdData does not read it.
			jsonData.put("supportAppBackup", true);
			jsonData.put("remote_tcp_port", getLocalNodeInfo().getRemoteTcpPort());

			jsonData.put("mfvVercode", getLocalNodeInfo().getLauncherType());
			jsonData.put("pkgName", getLocalNodeInfo().getPackageName());

			jsonData.put("settingsBackupVer", getLocalNodeInfo().getDeviceType());
			
			jsonData.put("timezone", getLocalNodeInfo().getTimezone());
			jsonData.put("ssid_rename", getLocalNodeInfo().isSsidRename());

		} catch (JSONException e) {
			ASlog.error("AScmdHandshake", "jsonData put error. " + e.toString());
			e.printStackTrace();
		}

		JSONObject jsonCmd = new JSONObject();
		try {
			jsonCmd.put("cmdType", getCmdType());
			jsonCmd.put("cmdData", jsonData);
			// The timestamp goes only into the outer object and is not read back by parseCmdData.
			jsonCmd.put("ts", System.currentTimeMillis());
		} catch (JSONException e) {
			ASlog.error("AScmdHandshake", "jsonCmd put error. " + e.toString());
			e.printStackTrace();
		}

		return jsonCmd.toString();
	}

	@Override
	public void parseCmdData() {
		
		// Reused when the same instance parses again. imei and timezone are set only when present,
		// so without them they keep earlier values.
		if(remoteNodeInfo == null){
			remoteNodeInfo = new ASlinkNodeInfo();
		}
		
		// The IP comes from the address passed to receive, not from the payload.
		remoteNodeInfo.setIp(remoteIp);
		
		JSONObject jsonData = null;
		try {
			jsonData = new JSONObject(jsonCmdData);
			remoteNodeInfo.setNickName(jsonData.optString("nickName"));
			remoteNodeInfo.setNodeType(jsonData.optInt("iconIndex"));
			if (jsonData.has("imei")) {
				remoteNodeInfo.setDeviceId(jsonData.optString("imei"));
			}
			remoteNodeInfo.setModel(jsonData.optString("model"));
			if (jsonData.has("iconIndex")) {
				remoteNodeInfo.setNodeType(jsonData.optInt("iconIndex"));
			}
			remoteNodeInfo.setSdkVersion(jsonData.optInt("androidver"));
			remoteNodeInfo.setAppVersion(jsonData.optString("appVersion"));
			remoteNodeInfo.setAppVersionCode(jsonData.optInt("appVersionCode"));
			remoteNodeInfo.setPlatform(jsonData.optString("nodeType"));
			remoteNodeInfo
					.setStoragePath(jsonData.optString("storagePath"));
			remoteNodeInfo
					.setProtocolVersion(jsonData.optInt("protVer"));
			remoteNodeInfo
					.setRootType(jsonData.optInt("rootType"));
			// An absent or non-numeric port falls back to 23456.
			remoteNodeInfo
					.setRemoteTcpPort(jsonData.optInt("remote_tcp_port", 23456));
			ASlog.info("AScmdHandshake", "parseCmdData success.");
			
			// Exact, case-sensitive match. Any other or missing platform sets the flag to false.
			isIos = ("iOS".equals(remoteNodeInfo.getPlatform()));
			
			remoteNodeInfo.setLauncherType(
					jsonData.optInt("mfvVercode"));
			remoteNodeInfo.setPackageName(jsonData.optString("pkgName"));
			
			// Unlike imei and timezone, an absent settingsBackupVer or ssid_rename resets to 0 or
			// false.
			if(jsonData.has("settingsBackupVer")){
				remoteNodeInfo.setDeviceType(jsonData.optInt("settingsBackupVer"));
			}else{
				remoteNodeInfo.setDeviceType(0);
			}
			
			if(jsonData.has("timezone")){
				remoteNodeInfo.setTimezone(jsonData.optLong("timezone"));
			}

			if(jsonData.has("ssid_rename")){
				remoteNodeInfo.setSsidRename(jsonData.optBoolean("ssid_rename"));
			}else{
				remoteNodeInfo.setSsidRename(false);
			}
		} catch (JSONException e) {
			// Only the JSONObject constructor throws here, because opt and has do not. On a
			// malformed payload remoteNodeInfo keeps the IP just set and any earlier values.
			ASlog.error("AScmdHandshake", "parseCmdData error. " + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void setupType() {
		cmdType = 1;
	}

	public ASlinkNodeInfo getLocalNodeInfo() {
		return localNodeInfo;
	}

	public ASlinkNodeInfo getRemoteNodeInfo() {
		return remoteNodeInfo;
	}

}
