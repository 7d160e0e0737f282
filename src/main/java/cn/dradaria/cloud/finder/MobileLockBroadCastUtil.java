package cn.dradaria.cloud.finder;

import android.content.Context;
import android.content.Intent;

import cn.dradaria.cloud.utils.LogUtil;

public class MobileLockBroadCastUtil {
	/**
	 * Sends cn.dradaria.cc.mobile_lock with the flag as the extra "enable". Any exception is logged
	 * and swallowed, so callers never see a failure.
	 */
	public static void sendLockBroadcast(Context context, boolean unlock) {
		try{
			LogUtil.d_tag(TAG, " enable=" + unlock);
			Intent i = new Intent(
					"cn.dradaria.cc.mobile_lock");
			i.putExtra("enable", unlock);
			context.sendBroadcast(i);
			LogUtil.d_tag(TAG, " enable=" + unlock);
		}catch(Exception e){
			e.printStackTrace();
			LogUtil.d_tag(TAG, " enable= Exception");
		}
	}

	private static final String TAG = "nubiaCloudFinder";
}
