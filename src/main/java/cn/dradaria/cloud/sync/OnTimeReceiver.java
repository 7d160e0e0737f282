/*
 * Handles the periodic sync timer. After the same action and permission guards as the other sync
 * receivers, a "nubia.cloud.sync_ON_TIMER" broadcast starts a timer-condition sync through the
 * com.talletia.cloud sync service, but only while a network is available and an account exists.
 * When no account exists the receiver disables itself until AccountEvenReceiver re-enables it at
 * login.
 */
package cn.dradaria.cloud.sync;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.permissionfit.MPermisionFit;
import cn.dradaria.cloud.net.NetCtrl;
import cn.dradaria.cloud.sync.common.SyncManager;
import cn.dradaria.cloud.utils.LogUtil;

/**
 * 接收定时器到达的广播接收对象
 */
public class OnTimeReceiver extends BroadcastReceiver {

	private void handleTimerAction(Context context, Intent intent) {
		// Other actions delivered to this receiver are ignored.
		if (intent.getAction().equals("nubia.cloud.sync_ON_TIMER")) {
			syncIfNetworkAvailable(context, intent);
		}

	}

	private void syncIfNetworkAvailable(Context context, Intent intent) {
		// With no network the tick is simply skipped; no retry is queued here.
		if (NetCtrl.isNetworkAvailable(context)) {
			startSync(context, SyncManager.SYNC_ON_TIMER);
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

	private void handleAccountTimer(Context context, Intent intent) {
		NubiaAccountManager accountManager = NubiaAccountManager.getInstance(context);
		if (accountManager.isAccountExist()) {
			handleTimerAction(context, intent);
		} else {
			// The component named here is this receiver itself, so disabling it stops all later
			// timer broadcasts from reaching it.
			ComponentName videoSyncService = new ComponentName(context, OnTimeReceiver.class);
			PackageManager pm = context.getPackageManager();
			pm.setComponentEnabledSetting(videoSyncService, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			return;
		}
		if (LogUtil.DEBUG)
			LogUtil.d("OnTimeReceiver:" + intent.getAction());
		String[] perms = MPermisionFit.getDeniedPermissions(context,MPermisionFit.REQUIRED_PERMISSIONS);
		if(perms.length!=0){
            return;
        }
        handleAccountTimer(context, intent);
	}


}
