/*
 * Starts a sync when the charger is plugged in, at most once per twelve-hour window. onReceive
 * compares the current time with the last power-triggered sync stored under TimeLag in
 * SyncTimeLagFile and, if the gap is large enough, runs PowerSyncThread off the main thread. That
 * thread checks permissions and the account, then handlePowerConnected requires a connected
 * network and ACTION_POWER_CONNECTED before starting sync condition 3. Only a started sync writes
 * a new timestamp.
 */
package cn.dradaria.cloud.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.permissionfit.MPermisionFit;
import cn.dradaria.cloud.net.NetCtrl;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

import java.util.Date;

/**
 * 接收充电广播的接收对象
 */
public class PowerConnectionReceiver extends BroadcastReceiver {

	private class PowerSyncThread extends Thread {
		private Context appContext;
		private String action;

		public PowerSyncThread(String action, Context appContext) {
			// Keeping the application context lets the thread outlive the receiver's short-lived
			// context.
			this.appContext = appContext.getApplicationContext();
			this.action = action;
		}

		@Override
		public void run() {
			super.run();
			// 缺少必要权限时不同步
			int deniedCount = MPermisionFit.getDeniedPermissions(appContext,MPermisionFit.REQUIRED_PERMISSIONS).length;
			if (deniedCount > 0) {
				return;
			}
			NubiaAccountManager accountManager = NubiaAccountManager.getInstance(appContext);
			if (accountManager.isAccountExist()) {
				if (handlePowerConnected(appContext, action)) {
					SharedPreferencesCtrl sharedPreferencesCtrl = new SharedPreferencesCtrl(appContext,
							"SyncTimeLagFile");
					sharedPreferencesCtrl.put("TimeLag", System.currentTimeMillis());
				}

			}
		}
	}

	private boolean handlePowerConnected(Context context, String action) {
		boolean isnetwork = NetCtrl.isNetworkConnected(context);
		if (isnetwork && action.equals(Intent.ACTION_POWER_CONNECTED)) {
			// Passing a null receiver only reads the current sticky battery-status intent without
			// registering anything.
			Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			handleBatteryChanged(context, batteryStatus);
			return true;
		} else {
			if (LogUtil.DEBUG)
				LogUtil.e("PowerConnectionReceiver", "no netWork");
		}
		return false;
	}

	private void startSync(Context context, int conditionId) {
		Bundle bundle = new Bundle();
		bundle.putInt("key_sync_condition", conditionId);
		Intent intent = new Intent("nubia.cloud.sync.SyncManager");
		intent.setPackage("com.talletia.cloud");
		intent.putExtras(bundle);
		try {
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (LogUtil.DEBUG) {
			LogUtil.d("PowerConnectionReceiver:" + intent.getAction());
		}
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			return;
		}
		SharedPreferencesCtrl sharedPreferencesCtrl = new SharedPreferencesCtrl(context,
				"SyncTimeLagFile");
		// A missing value defaults to 0, so the first broadcast after install sees a gap of
		// decades and syncs.
		long lastSyncTime = sharedPreferencesCtrl.getLong("TimeLag", 0);
		if (LogUtil.DEBUG)
			LogUtil.d("PowerConnectionReceiver--lastSyncTime->" + new Date(lastSyncTime));
		// Math.abs makes a stored time in the future, such as after the clock is set back, count
		// by its distance; 43200000 ms is 12 × 60 × 60 × 1000.
		long timeLagger = Math.abs(System.currentTimeMillis() - lastSyncTime);
		// 距上次同步超过12小时
		if (timeLagger > 43200000L) {
			LogUtil.d_tag("power", " power sync start");
			new PowerSyncThread(intent.getAction(), context).start();
		} else {
			if (LogUtil.DEBUG)
				LogUtil.e("PowerConnectionReceiver", "time error");
		}
	}

	private void handleBatteryChanged(Context context, Intent intent) {
		syncOnPower(context);
	}

	private void syncOnPower(Context context) {
		startSync(context, 3);
	}

}
