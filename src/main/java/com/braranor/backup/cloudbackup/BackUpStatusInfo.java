/*
 * Backup status record that captures the device model, platform SDK string and tool version at
 * construction, with state and progress starting at zero.
 */
package com.braranor.backup.cloudbackup;

import android.os.Build;

import com.braranor.backup.common.CommonFunctions;

public class BackUpStatusInfo {
	private int state = 0;
	
	private int progress = 0;
	
	//设备型号
	private String model = null;
	
	//设备版本
	private String sdkVersion = null;
	
	//本工具的版本
	private String version = "1.0.0";

	
	public BackUpStatusInfo() {
		super();
		this.model = Build.MODEL;
		this.sdkVersion = android.os.Build.VERSION.SDK;
		// Replaces the field's 1.0.0 default with the version reported by CommonFunctions.
		this.version = (CommonFunctions.getBackupMmiVersion());
	}
	
	
}
