/*
 * Static checks used by the power job path, each catching its own exceptions and returning a fixed
 * fallback instead of throwing.
 */
package cn.dradaria.cloud.mode.power;

import android.app.job.JobScheduler;
import android.content.Context;

import cn.dradaria.cloud.CloudApplication;
import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.permissionfit.MPermisionFit;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PowerUtil {

	public static boolean isAccountLogin(Context context) {
		try {
			// Any failure reads as logged out, which makes startSync report completion without
			// syncing.
			return NubiaAccountManager.getInstance(context).isAccountExist();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	public static boolean isHavePermission(Context context) {
		try {
			String arry[] = MPermisionFit.getDeniedPermissions(context,
					MPermisionFit.PERMISSIONS);
			// Returns false only when some permission is denied; an exception counts as all
			// permissions granted.
			if (arry.length != 0) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}


	public static int getHour() {
		int hour = -1;
		try {
			// Formats the hour as 00 to 23 in the default time zone and parses it, so 21:30 gives
			// 21; the result is -1 on failure.
			hour = Integer.valueOf(
					new SimpleDateFormat("HH").format(new Date())
			);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hour;

	}

	public static int[] getNubiaIdleTime(JobScheduler scheduler) {
		int[] value = null;
		try {
			if (scheduler == null) {
				Context context = CloudApplication.getInstance().getApplicationContext();
				scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			}
			// Returns null if the scheduler lacks the method or the call fails; a null scheduler
			// is replaced by the application's scheduler.
			Method method = scheduler.getClass().getMethod("getNubiaIdleTime");
			value = (int[]) method.invoke(scheduler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}
