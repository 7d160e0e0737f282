/*
 * Decides whether the current device counts as a VIP device by looking at Build.DEVICE. For one
 * model it reads a hardware version line from sysfs. For a second model it needs more than 5 GiB
 * of RAM and more than 100 GiB of phone storage. Any other model is not a VIP device. RAM size and
 * storage state are read through reflection, and a reflection failure makes the checks fail. The
 * class also opens the account app's VIP service screen.
 */
package cn.dradaria.cloud.usercenter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class VipCtrl {
	/**
	 * The intent built by skipToVipAccount sets both an explicit component and this action.
	 */
	private static final String SETTING_ENTER_VIP_SERVICE_ACTION = "cn.dradaria.account.SETTING_ENTER_VIP_SERVICE_ACTION";
	private static final String NUBIA_ACCOUNT_PACKAGE = "cn.dradaria.accounts";
	private static final String NUBIA_ACCOUNT_ACTIVITY = "cn.dradaria.accounts.AccountIntroActivity";

	/**
	 * Creates the internal reader by reflection and calls readMemInfo before getTotalSize. Any
	 * exception leaves the result at 0, so the RAM threshold is not met.
	 */
	private static long getRamTotalSize(){
		long ramSize = 0;
		try{
			Class< ? > cls = Class.forName("com.android.internal.util.MemInfoReader");
			Object memInfoReader = cls.newInstance();
			if(memInfoReader != null){
				Method method = Class.forName("com.android.internal.util.MemInfoReader").
						getMethod("readMemInfo");
				if(method != null){
					method.invoke(memInfoReader);
					method = Class.forName("com.android.internal.util.MemInfoReader").
							getMethod("getTotalSize");
					if(method != null){
						ramSize = ((Long)method.invoke(memInfoReader)).longValue();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return ramSize;
	}

	public static void skipToVipAccount(Context context){
		Intent intent = new Intent();
		intent.setClassName(NUBIA_ACCOUNT_PACKAGE,NUBIA_ACCOUNT_ACTIVITY);
		intent.setAction(SETTING_ENTER_VIP_SERVICE_ACTION);
		try {
			// If the account activity is not installed, ActivityNotFoundException is swallowed and
			// the call does nothing. Other exceptions still propagate.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	private static File getPhoneStorageDirectory(){
		File rootDir = null;

		// Non-removable primary external storage is used directly. Otherwise the hidden
		// getSecondaryStorageDirectory is called, and the result stays null if that call throws.
		if(!Environment.isExternalStorageRemovable()){
			rootDir = Environment.getExternalStorageDirectory();
		}else{
			try{
				Class< ? > cls = Class.forName("android.os.Environment");
				Method method = cls.getMethod("getSecondaryStorageDirectory");
				if(method != null ){
					rootDir = (File)method.invoke(null);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return rootDir;
	}

	private static String getPhoneStorageState(){
		// Stays MEDIA_UNMOUNTED if reflection throws, which makes getRomTotalSize return 0.
		String state = Environment.MEDIA_UNMOUNTED;
		if(!Environment.isExternalStorageRemovable()){
			state = Environment.getExternalStorageState();
		}else{
			try{
				Class< ? > cls = Class.forName("android.os.Environment");
				Method method = cls.getMethod("getSecondaryStorageState");
				if(method != null){
					state = (String)method.invoke(null);
				}else{
					state = null;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return state;
	}

	private static boolean isNX508JVipDevice(Context context){
		boolean supportCloud = false;
		try{
			String hwVersion="";
			hwVersion = readLine("/sys/ztemt_hw_version/config");
			// True only when the first line of the file equals "HC", ignoring case. An unreadable
			// file or an empty one (readLine returns null) gives false.
			if(hwVersion != null && "HC".equalsIgnoreCase(hwVersion)){
				supportCloud = true;
			}
		}catch(IOException e){
		}
		return supportCloud;
	}

	private static boolean isNX531JVipDevice(Context context){
		// The L suffixes keep the arithmetic in long: the thresholds are 5368709120 and
		// 107374182400 bytes, and the first would overflow an int.
		return (getRamTotalSize() > 5L*1024*1024*1024) &&
				(getRomTotalSize() > 100L*1024*1024*1024);
	}

	public static boolean isVipDevice(Context context){
		boolean support = false;
		// Device names are compared ignoring case.
		if("NX508J".equalsIgnoreCase(android.os.Build.DEVICE)){
			if(isNX508JVipDevice(context)){
				support = true;
			}
		}else if("NX531J".equalsIgnoreCase(android.os.Build.DEVICE)){
			if(isNX531JVipDevice(context)){
				support = true;
			}
		}
		return support;
	}

	private static String readLine(String file) throws IOException {
		// Reads only the first line, with a 256-character buffer. The finally block closes the
		// reader even when reading throws.
		BufferedReader reader = new BufferedReader(new FileReader(file), 256);
		try {
			return reader.readLine();
		} finally {
			reader.close();
		}
	}

	private static long getRomTotalSize() {
		long romSize = 0;
		// Returns 0 unless the storage reports MEDIA_MOUNTED. Otherwise the size is block count
		// times block size, so 1000 blocks of 4096 bytes give 4096000.
		if(Environment.MEDIA_MOUNTED.equals(getPhoneStorageState())){
			StatFs stat = new StatFs(getPhoneStorageDirectory().getPath());
			romSize = stat.getBlockCountLong()*stat.getBlockSizeLong();
		}
		return romSize;
	}
}
