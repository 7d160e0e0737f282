/*
 * Drives scheduled sync from connectivity changes. onReceive drops intents that lack an action or
 * arrive while required permissions are denied. With a logged-in account, a CONNECTIVITY_ACTION
 * broadcast either schedules the repeating sync alarm and starts a network-connected sync, or
 * cancels the alarm when no network is available. Without an account the receiver disables its own
 * component, which AccountEvenReceiver turns back on at login.
 */
package cn.dradaria.cloud.sync;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.permissionfit.MPermisionFit;
import cn.dradaria.cloud.net.NetCtrl;
import cn.dradaria.cloud.sync.common.SyncManager;
import cn.dradaria.cloud.sync.service.SyncAlarmManager;
import cn.dradaria.cloud.utils.LogUtil;

/**
 * 接收网络变化的广播接收对象
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	private void disableReceiver(Context context) {
		ComponentName networkChangeReceiver = new ComponentName(context, NetworkChangeReceiver.class);
		PackageManager pm = context.getPackageManager();

		// The disabled state persists in PackageManager, so no further broadcasts reach this
		// receiver until it is re-enabled; DONT_KILL_APP keeps the app process running through the
		// change.
		pm.setComponentEnabledSetting(networkChangeReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	private void handleConnectivityChange(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			handleNetworkAvailable(context, intent);
		}
	}

	private void handleNetworkAvailable(Context context, Intent intent) {
		// Scheduling on every connected broadcast and cancelling on every disconnected one keeps
		// the repeating alarm tied to connectivity.
		if (NetCtrl.isNetworkAvailable(context)) {
			SyncAlarmManager.scheduleRepeating(context);
			startSync(context, SyncManager.SYNC_NETWORK_CONNECTED);
		} else {
			SyncAlarmManager.cancelAlarm(context);
		}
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

	private void handleNetworkChange(Context context, Intent intent) {
		NubiaAccountManager accountManager = NubiaAccountManager.getInstance(context);
		if (accountManager.isAccountExist()) {
			handleConnectivityChange(context, intent);
		} else {
			disableReceiver(context);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			return;
		}
		if (LogUtil.DEBUG)
			LogUtil.d("NetworkChangeReceiver:" + intent.getAction());
		String[] perms = MPermisionFit.getDeniedPermissions(context,MPermisionFit.REQUIRED_PERMISSIONS);
		if(perms.length!=0){
		    return;
        }
		handleNetworkChange(context, intent);
	}

}
