/*
 * Maps data categories to the integer type codes used across cpnew and back again: DataType to
 * code, names to code, code to DataType, and code to a weight group, plus an icon per code. Codes
 * below 100 and codes from 100 up are handled differently by getWeight and
 * CpParentItem.onProgress. Every table is a static HashMap filled once when the class loads.
 */
package com.braranor.weshare.cpnew;

import android.widget.ImageView;

import com.braranor.backup.composer.DataType;
import com.braranor.base.R;

import java.util.HashMap;

public class CpType {

	/**
	 * DataType to code; getCode reads it.
	 */
	private static HashMap<DataType, Integer> dataTypeCodes = new HashMap<DataType, Integer>();
	
	public static final int APPS = 150;
	public static final int APPS_WX = 151;
	public static final int BLACK_LIST = 152;
	static {
				
		dataTypeCodes.put(DataType.SYSDATA, 1); 
		dataTypeCodes.put(DataType.PHONEBOOK, 10); 
		dataTypeCodes.put(DataType.SMS, 20);
		dataTypeCodes.put(DataType.MMS, 21);
		dataTypeCodes.put(DataType.CALENDAR, 40);		
		dataTypeCodes.put(DataType.CALLHISTORY,30);
		dataTypeCodes.put(DataType.SETTINGS,80);
		dataTypeCodes.put(DataType.ALARM, 50);
		dataTypeCodes.put(DataType.WIFI, 60);
		dataTypeCodes.put(DataType.LAUNCHER,70); 
		dataTypeCodes.put(DataType.ZTENOTE,90);
		dataTypeCodes.put(DataType.CAMERA, 100);
		dataTypeCodes.put(DataType.PICS, 110);
		dataTypeCodes.put(DataType.AUDIO, 130);
		dataTypeCodes.put(DataType.VIDEO, 120);
		dataTypeCodes.put(DataType.DOC, 140);
		dataTypeCodes.put(DataType.APPS, APPS);
		dataTypeCodes.put(DataType.MIASSISTANT, 91);
		dataTypeCodes.put(DataType.MIBOARD, 92);
		dataTypeCodes.put(DataType.APPS_WX, APPS_WX);
		dataTypeCodes.put(DataType.BLOCK, BLACK_LIST);
		dataTypeCodes.put(DataType.PASSWORD_BOOK, 153);
		dataTypeCodes.put(DataType.NOTES, 96);
		
	}
	
	/**
	 * Name keys are case-sensitive, as in "wifi" and "Contact".
	 */
	private static HashMap<String,Integer> nameToCode=new HashMap<>();
	static {
		
		nameToCode.put("Contact", 10);
		nameToCode.put("Sms", 20);
		nameToCode.put("Mms", 21);
		nameToCode.put("Calendar", 40);
		nameToCode.put("CallHistory", 30);
		nameToCode.put("Setting", 80);
		nameToCode.put("Alarm", 50);
		nameToCode.put("wifi", 60);
		nameToCode.put("SysData", 1);
		nameToCode.put("DeskTopLayout", 70);
		nameToCode.put("com.talletia.mifavor.miboard", 92);
		nameToCode.put("Block", BLACK_LIST);
	}

	/**
	 * Reverse of dataTypeCodes except for code 90, which has no entry here, so getDataType(90)
	 * returns null.
	 */
	private static HashMap<Integer, DataType> codeToDataType = new HashMap<Integer, DataType>();
	static {
		codeToDataType.put(10, DataType.PHONEBOOK);
		codeToDataType.put(20, DataType.SMS);
		codeToDataType.put(21, DataType.MMS); 
		codeToDataType.put(30, DataType.CALLHISTORY);
		codeToDataType.put(40, DataType.CALENDAR);

		codeToDataType.put(50, DataType.ALARM);
		codeToDataType.put(60, DataType.WIFI);
		codeToDataType.put(1, DataType.SYSDATA);
		codeToDataType.put(70, DataType.LAUNCHER);
		codeToDataType.put(100, DataType.CAMERA);

		codeToDataType.put(110, DataType.PICS);
		codeToDataType.put(120, DataType.VIDEO);
		codeToDataType.put(130, DataType.AUDIO);
		codeToDataType.put(140, DataType.DOC);
		codeToDataType.put(APPS, DataType.APPS);
		codeToDataType.put(91, DataType.MIASSISTANT);
		codeToDataType.put(92, DataType.MIBOARD);
		codeToDataType.put(80, DataType.SETTINGS);
		codeToDataType.put(APPS_WX, DataType.APPS_WX);
		codeToDataType.put(BLACK_LIST, DataType.BLOCK);
		codeToDataType.put(153, DataType.PASSWORD_BOOK);
		codeToDataType.put(96,DataType.NOTES);
	}
	/**
	 * Weight per code, 10 for most and 20 for APPS. BLACK_LIST and 153 have no entry.
	 */
	private static HashMap<Integer,Integer> codeToGroup=new HashMap<>();
	static {
		codeToGroup.put(10, 10);
		codeToGroup.put(20, 10);
		codeToGroup.put(21, 10);
		codeToGroup.put(30, 10);
		codeToGroup.put(40, 10);

		codeToGroup.put(50, 10);
		codeToGroup.put(60, 10);
		codeToGroup.put(1, 10);
		codeToGroup.put(70, 10);
		codeToGroup.put(100, 10);

		codeToGroup.put(110, 10);
		codeToGroup.put(120, 10);
		codeToGroup.put(130, 10);
		codeToGroup.put(140, 10);
		codeToGroup.put(APPS, 20);
		codeToGroup.put(91, 10);
		codeToGroup.put(92, 10);
		codeToGroup.put(80, 10);
		codeToGroup.put(APPS_WX,10);
		codeToGroup.put(96, 10);
	}

	/**
	 * Codes 20 and 21 share the SMS icon, and any code not listed, such as 153, gets the generic
	 * file icon.
	 */
	public static void setTypeIcon(ImageView typeImageView,int type){
		switch (type){
			case 1:
				typeImageView.setImageResource(R.drawable.system_data);
				break;
			case 10:
				typeImageView.setImageResource(R.drawable.contact);
				break;
			case 20:
			case 21:
				typeImageView.setImageResource(R.drawable.sms);
				break;
			case 30:
				typeImageView.setImageResource(R.drawable.call);
				break;
			case 40:
				typeImageView.setImageResource(R.drawable.almanac);
				break;
			case 50:
				typeImageView.setImageResource(R.drawable.alarm);
				break;
			case 60:
				typeImageView.setImageResource(R.drawable.wifi);
				break;
			case 70:
				typeImageView.setImageResource(R.drawable.launcher);
				break;
			case 80:
				typeImageView.setImageResource(R.drawable.settings);
				break;
			case 100:
				typeImageView.setImageResource(R.drawable.camera);
				break;
			case 110:
				typeImageView.setImageResource(R.drawable.image);
				break;
			case 120:
				typeImageView.setImageResource(R.drawable.video);
				break;
			case 130:
				typeImageView.setImageResource(R.drawable.music);
				break;
			case 140:
				typeImageView.setImageResource(R.drawable.text);
				break;
			case APPS:
				typeImageView.setImageResource(R.drawable.app);
				break;
			case APPS_WX:
				typeImageView.setImageResource(R.drawable.wechat);
				break;
			case 91:
				typeImageView.setImageResource(R.drawable.z_asssistant);
				break;
			case 92:
				typeImageView.setImageResource(R.drawable.cp_main_miboard);
				break;
			case 96:
				typeImageView.setImageResource(R.drawable.note);
				break;
			case BLACK_LIST:
				typeImageView.setImageResource(R.drawable.blacklist);
				break;
			default:
				typeImageView.setImageResource(R.drawable.file);
				break;
		}
	}
	/**
	 * Codes below 100 weigh their group value. Larger codes weigh it once per whole 52,428,800
	 * bytes, and at least once. Example: VIDEO (120) at 125,829,120 bytes gives 2*10 = 20, and at
	 * 1,000 bytes gives 10. The code must have a codeToGroup entry, because the value is unboxed.
	 */
	public static long getWeight(int type,long size){
		long count=1;
		if(type<100){
			count=codeToGroup.get(type);
		}else{
			// file types weigh their group value once per 50 MB of size
			long cluCount=size/52428800;
			if(cluCount!=0){
				count=cluCount*codeToGroup.get(type);
			}else{
				count=codeToGroup.get(type);
			}
		}
		return count;
	}
	/**
	 * The DataType must be in dataTypeCodes, because the result is unboxed to int.
	 */
	public static int getCode(DataType type) {
		return dataTypeCodes.get(type);
	}
	
	/**
	 * Returns null for a name not in the table.
	 */
	public static Integer getCodeByName(String type){
		return nameToCode.get(type);
		
	}
	
	/**
	 * Returns null for an unknown code.
	 */
	public static DataType getDataType(int code) {
		
		return codeToDataType.get(code);
	}

}
