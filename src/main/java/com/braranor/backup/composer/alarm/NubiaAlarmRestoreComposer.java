/*
 * Restores alarms from a zip archive named after the subfolder inside outPath. isRemote must run
 * first. It sets label to tmpPath plus "alarm" as the extraction folder, and gives the base class
 * the query keys, target URI, restore column names and excluded keys. prepareOutputDir unzips into
 * label and requires cloud_alarm.xml there; it then loads that file with loadItemsFromXml and
 * inserts the items through restoreItems. reportProgress deletes the extracted folder before
 * passing progress on.
 */
package com.braranor.backup.composer.alarm;

import android.content.Context;
import android.net.Uri;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.utils.ManifestInfo;
import com.braranor.httpd.common.utils.ZipUtils;
import com.braranor.log.ASlog;

import java.io.File;

public class NubiaAlarmRestoreComposer extends Composer {
	private static String TAG = "NubiaAlarmRestoreComposer";
	 
	/**
	 * Content URI handed to setUri in isRemote as the table the restored rows go to.
	 */
	private static final Uri alarmUri = Uri.parse("content://talletia.com.cn.alarmclock/alarm");
	/**
	 * The one file name that both containsCloudFile and the loader in prepareOutputDir look for.
	 */
	private static String cloudFileName="cloud_alarm.xml";
	/**
	 * 查询云备份需要返回的字段
	 */
	private static final String[] alarmQueryColumns = new String[] {
		"_id",
		"hour",
		"minutes",
		"daysofweek",
		"alarmtime",
		"enabled",
		"vibrate",
		"message",
		"alert",
		"snooze",
		"snooze_time",
		"flip",
		"snooze_enable",
		"duration",
        "delay",
        "vibrate_only",
        "volume",
        "crescendo",
        "silent_mode_alarm",
		"name",
		"filepath"
	};
	 
	/**
	 * 云恢复需要插入的字段
	 */
	private static final String[] alarmRestoreColumns = new String[] {
		"_id",
		"hour",
		"minutes",
		"daysofweek",
		"alarmtime",
		"enabled",
		"vibrate",
		"message",
		"alert",
		"snooze",
		"snooze_time",
		"flip",
		"snooze_enable",
		"duration",
        "delay",
        "vibrate_only",
        "volume",
        "crescendo",
        "silent_mode_alarm",
		"name",
		"filepath"
	};
	 
	/**
	 * 需要排除的字段
	 */
	private static final String[] alarmTimeColumns = new String[] {
	    "_id",
	    "alarmtime"
	};
	
	
	public NubiaAlarmRestoreComposer(Context context) {
		super(context);
		dataType = DataType.ALARM;
	    this.logTag = getSubFolder();
	}

	/**
	 * 检查解压目录里面是否有cloud_alarm.xml文件
	 */
	private boolean containsCloudFile(String zipPath){
		
        // It returns false when the path is missing or cannot be listed, since listFiles gives
        // null for a non-directory. Only the name is compared, so any entry called cloud_alarm.xml
        // counts.
        File zipFile = new File(zipPath);
        if(!zipFile.exists()){
        	return false;
        }
        File[] zipFiles = zipFile.listFiles();
        if(zipFiles==null){
        	return false;
        }
        if(zipFiles.length>0){
        	for(File f: zipFiles){
        		if(f.getName().equals(cloudFileName)){
        			return true;
        		}
        	}
        }
		return false;
	}
	 

	 
	
	@Override
	public void reportProgress(int missionCount) {
		//删除从zip包里面提取的原始数据目录
		File f=new File(this.label);
		// label must already be set by isRemote. The delete result is only logged, and
		// super.reportProgress runs either way.
		if (f.exists()) {
			boolean bResult = ZipUtils.deleteDirectory(f);
			ASlog.debugTagged(TAG, "tmpDir=\"" + this.label + "\" delete result=" + bResult);

		}
		
		super.reportProgress(missionCount);
	}

	@Override
	public int prepareOutputDir() {
		ASlog.debugTagged(TAG, "compose start");
		//解压zip包
		String zipName = this.outPath + File.separator + this.getSubFolder() + ".zip";
		File zipFile=new File(zipName);
		// An unzip failure is only logged. The cloud file check below then decides, returning 8197
		// unless label already holds cloud_alarm.xml.
		if(!ZipUtils.unzipFile(zipFile, this.label)){
			 ASlog.errorTagged(TAG, "compose unzip failed");
		}
		
		//检查解压目录里面是否含有cloud_alarm.xml，有才能恢复
		if(!this.containsCloudFile(this.label)){
			return 8197;
		}
		
		//加载cloud_alarm.xml文件，里面包含了所有记录的的信息。
		if(this.loadItemsFromXml(this.label+File.separator+cloudFileName)){
			return this.restoreItems();
		}
		return 8194;
	}

	@Override
	public boolean isRemote() {
		// errorCount comes from the manifest's item count for ALARM rather than from the archive.
		errorCount = ManifestInfo.getItemCount(dataType);
		this.label = tmpPath + File.separator + this.getSubFolder();
	    this.setKeys(alarmQueryColumns);
	    this.setUri(alarmUri);
	    this.setColumnNames(alarmRestoreColumns);
	    // _id and alarmtime are passed as the excluded keys; the base class decides how they are
	    // used.
	    this.setExcludedKeys(alarmTimeColumns);
		return true;
	}

	@Override
	public String getSubFolder() {
		return "alarm";
	}

}
