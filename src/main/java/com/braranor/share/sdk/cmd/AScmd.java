/*
 * Base class for commands exchanged as JSON. Each subclass sets its type code in setupType,
 * serializes itself in buildCmdJson and fills its fields in parseCmdData. receive checks the
 * sender address and payload, stores both, then triggers parsing.
 */
package com.braranor.share.sdk.cmd;

import com.braranor.log.ASlog;

public abstract class AScmd {

	protected int cmdType = 0;
	String remoteIp = "";
	protected String cmdLabel = "";
	protected String jsonCmdData = "";

	public AScmd() {
		// Runs the subclass override before the subclass's own field initializers, so an override
		// should only assign cmdType.
		setupType();
	}
	
	/*
	 *setup cmdType 
	*/
	public abstract void setupType();


	/**
	 * receive cmd
	 */
	public void receive(String remoteIP, String jsonData){
		// A null or empty payload or address returns before parsing and leaves the earlier
		// remoteIp and jsonCmdData unchanged.
		if(jsonData == null || jsonData.equals("")){
			ASlog.info("AScmd", "parseCmdData jsonCmdData==null ");
			return;
		}
		
		if(remoteIP == null || remoteIP.equals("")){
			ASlog.info("AScmd", "parseCmdData remoteIP==null ");
			return;
		}
		setRemoteIp(remoteIP);
		jsonCmdData = jsonData;
		parseCmdData();
	}

	public int getCmdType() {
		return cmdType;
	}

	public String getRemoteIp() {
		return remoteIp;
	}

	public abstract String buildCmdJson();
	
	//receive cmd data.
	public abstract void parseCmdData();
	 
	public void setRemoteIp(String remoteIp) {
		this.remoteIp = remoteIp;
	}

}
