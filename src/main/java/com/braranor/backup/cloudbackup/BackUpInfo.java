/*
 * Groups one backup status record with an initially empty list of data item records.
 */
package com.braranor.backup.cloudbackup;

import java.util.ArrayList;
import java.util.List;

public class BackUpInfo {
	public BackUpInfo()
	{}
	
	private BackUpStatusInfo statusInfo = null;
	private List<BackUpDataInfo> dataInfos = new ArrayList<BackUpDataInfo>();
}
