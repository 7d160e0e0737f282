/*
 * Reacts to account broadcasts. After guarding against a missing action and denied permissions, a
 * "cn.dradaria.account.broadcastchange" intent whose change extra is "login" re-enables
 * NetworkChangeReceiver and OnTimeReceiver and starts a sync with the account-changed condition.
 * startSync asks the sync service in com.talletia.cloud to run, passing the condition under
 * key_sync_condition.
 */
package cn.dradaria.cloud.sync;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.cloud.common.permissionfit.MPermisionFit;
import cn.dradaria.cloud.sync.common.SyncManager;
import cn.dradaria.cloud.utils.LogUtil;

/**
 * 帐号上下线通知的广播接收对象
 */
public class AccountEvenReceiver extends BroadcastReceiver {

	private void enableNetworkReceiver(Context context, Intent intent) {
		ComponentName networkChangeReceiver = new ComponentName(context, NetworkChangeReceiver.class);
		PackageManager pm = context.getPackageManager();
		// Any change value other than login (compared case-insensitively), including a missing
		// extra, leaves the components and sync untouched.
		String eventType = intent.getStringExtra("change");

		if ("login".equalsIgnoreCase(eventType)) {
			// Turning the network and timer receivers back on here pairs with each disabling itself
			// while logged out.
			pm.setComponentEnabledSetting(networkChangeReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			pm.setComponentEnabledSetting(new ComponentName(context, OnTimeReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			startSync(context, SyncManager.SYNC_ACCOUNT_CHANGED);
		}
	}

	private void handleAccountBroadcast(Context context, Intent intent) {
		if (LogUtil.DEBUG) {
			LogUtil.d("AccountEvenReceiver:" + intent.getAction());
		}
		// getAction is non-empty here because onReceive returns early otherwise.
		if (intent.getAction().equals("cn.dradaria.account.broadcastchange")) {
			enableNetworkReceiver(context, intent);
		}
	}

	/**
	 * 发送同步的通知
	 * 
	 * @param context
	 * @param conditionId 同步条件
	 * @return 始终返回 false
	 */
	public boolean startSync(Context context, int conditionId) {
		Bundle bundle = new Bundle();
		bundle.putInt("key_sync_condition", conditionId);
		Intent syncservice = new Intent("nubia.cloud.sync.SyncManager");
		// Setting the package makes the implicit service intent explicit to that app, which
		// Android requires for startService from API 21 on.
		syncservice.setPackage("com.talletia.cloud");
		syncservice.putExtras(bundle);
		try {
			// Any exception from startService is printed and swallowed, so the caller never learns
			// whether sync started.
			context.startService(syncservice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			return;
		}

        String[] perms = MPermisionFit.getDeniedPermissions(context,MPermisionFit.REQUIRED_PERMISSIONS);
        if(perms.length!=0){
            return;
        }

        handleAccountBroadcast(context, intent);
	}
}
