/*
 * Helpers to check whether a service class is running and to send the sync service a
 * cancel-all-working request. Callers check first and send the stop only if the service is
 * running.
 */
package cn.dradaria.cloud.mode.game;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.cloud.CloudApplication;
import cn.dradaria.cloud.sync.common.SyncManager;

import java.util.List;

public class StopSyncUtil {

	public static boolean isServiceRunning(String serviceName) {

		ActivityManager manager = (ActivityManager) CloudApplication.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; names are compared by exact class
		// name, so a partial name never matches.
		List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
		if (serviceList == null || serviceList.size() <= 0) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : serviceList) {
			if (info.service.getClassName().equals(serviceName)) {
				return true;
			}
		}
		return false;
	}

	public static void stopSyncService(Context context) {
		if (context == null) {
			return;
		}
		// The cancel is a start command to the sync action in a fixed package, with
		// SYNC_CANCEL_ALL_WORKING as the sync condition extra.
		Intent intent = new Intent("nubia.cloud.sync.SyncManager");
		intent.setPackage("com.talletia.cloud");
		Bundle bundle = new Bundle();
		bundle.putInt(SyncManager.KEY_SYNC_CONDITION, SyncManager.SYNC_CANCEL_ALL_WORKING);
		intent.putExtras(bundle);
		try {

			// A failed start is only printed, so callers get no sign that the cancel was not
			// delivered.
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
