/*
 * Decides whether a numbered sync type may run by combining installed-module metadata with a
 * per-module preference. On first use it queries the services that handle the sync adapter action.
 * It records, in static maps shared by all instances, each declared type's token and that token's
 * visibility flag. canSync then looks up the token for the requested type and reads
 * key_is_sync_enable from the preference file named after that token, defaulting to false.
 */
package cn.dradaria.cloud.remote.sync;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

import java.util.HashMap;
import java.util.List;

public class CloudCheckSync {
	private final String syncKeyPrefix = "cloud_sync_";
	private Context context;

	//融合同步数据筛选
	private static HashMap<String, String> syncTokens = new HashMap<>();
	/**
	 * Filled alongside syncTokens with each token's Visible metadata, which defaults to true when
	 * absent.
	 */
	private static HashMap<String, Boolean> syncEnabledFlags = new HashMap<>();
	
	public CloudCheckSync(Context context) {
		this.context = context;
	}

	/**
	 * The flag is static and is set before the scan, so the scan runs at most once per process
	 * even when it finds no modules; services installed later are not picked up.
	 */
	private static boolean initialized = false;
	private void loadSyncModules() {
		LogUtil.d_tag("remoteSync", "isInitis  = " + initialized);

		if (!initialized) {
			initialized = true;
			PackageManager packageManager = context.getPackageManager();
			Intent intent = new Intent();
			intent.setAction("nubia.cloud.SyncAdapter");
			List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA);

			LogUtil.d_tag("remoteSync", "resolveInfoList size is  = " + resolveInfoList.size());

			for (ResolveInfo resolveInfo : resolveInfoList) {
				ServiceInfo serviceInfo = resolveInfo.serviceInfo;
				if (serviceInfo.metaData == null) {
					continue;
				}
				// A missing Type gives 0 and a missing Token gives null, and such entries are
				// skipped below. Example: Type 3 with Token t stores cloud_sync_3 → t, and a later
				// service that also declares Type 3 overwrites that entry.
				int syncType = serviceInfo.metaData.getInt("nubia.cloud.module.Type", 0);
				String syncToken = serviceInfo.metaData.getString("nubia.cloud.module.Token");
				boolean canSync = serviceInfo.metaData.getBoolean("nubia.cloud.module.Visible", true);

				LogUtil.d_tag("sync", "syncToken = " + syncToken + " packageName is " + serviceInfo.packageName + " syncType is " + syncType + "  canSync is " + canSync);

				if (syncType != 0 && syncToken != null) {
					syncTokens.put(syncKeyPrefix+syncType, syncToken);
					syncEnabledFlags.put(syncToken, canSync);
				}
			}
		}
	}

	public boolean canSync(int syncType) {
		loadSyncModules();

		String syncToken = getSyncToken(syncType);
		LogUtil.d_tag("sync","canSync syncToken = "+syncToken);

		// If no token is registered for the type, or the token is empty, the result is false and
		// preferences are not read.
		if(syncToken != null && !syncToken.isEmpty()){
			SharedPreferencesCtrl mSharedPreferencesCtrl = new SharedPreferencesCtrl(context, syncToken);
			boolean sync = mSharedPreferencesCtrl.getBoolean("key_is_sync_enable", false);
			LogUtil.d_tag("sync", "canSync sync is  = " + sync);
			return sync;
		}

		return false;
	}

	private String getSyncToken(int syncType){
		return syncTokens.get(syncKeyPrefix+syncType);
	}
	
}
