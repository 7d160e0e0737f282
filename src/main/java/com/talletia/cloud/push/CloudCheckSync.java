/*
 * Decides whether a sync module may run for a push-triggered sync. The first canSync call scans
 * installed services that answer the nubia.cloud.SyncAdapter action and records, from their
 * metadata, a map from module type to token and one from token to visibility. These maps and the
 * initialized flag are static, so the scan runs once per process and services installed later are
 * not seen. canSync then opens SharedPreferencesCtrl under the token's name and returns its
 * key_is_sync_enable flag.
 */
package com.talletia.cloud.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

import java.util.HashMap;
import java.util.List;

/**
 * 模块
 */
public class CloudCheckSync {

    private Context context;
    /**
     * Keys have the form keyPrefix plus module type; values are the module's token.
     */
    private static HashMap<String, String> syncTokens = new HashMap<String, String>();//syncType-token
    private static HashMap<String, Boolean> syncVisibility = new HashMap<String, Boolean>();//token-visible
    /**
     * Static, so the one-time scan is shared across all CloudCheckSync instances.
     */
    private static boolean initialized = false;
    public CloudCheckSync(Context context) {
        this.context = context;
    }

    public boolean canSync(int syncBusiness) {
        initSyncModules();
        String syncToken = getSyncToken(syncBusiness);
        LogUtil.d_tag("sync", "canSync syncToken = " + syncToken);
        // An unknown module type or an empty token answers false without reading any preferences.
        if (syncToken == null || syncToken.isEmpty()) return false;

        SharedPreferencesCtrl syncPreferences = new SharedPreferencesCtrl(context, syncToken);
        boolean isBackupEnable = syncPreferences.getBoolean("key_is_sync_enable", false);
        LogUtil.d_tag("sync", "canSync sync is  = " + isBackupEnable);

        return isBackupEnable;
    }

    /**
     * For example, module type 3 is stored and looked up under "cloud_sync_3".
     */
    private final String keyPrefix = "cloud_sync_";

    private void initSyncModules() {
        LogUtil.d_tag("sync", "isInitis  = " + initialized);
        if (!initialized) {

            // Set before scanning, so the scan runs at most once even if it throws or finds
            // nothing.
            initialized = true;
            PackageManager packageManager = context.getPackageManager();

            Intent intent = new Intent();
            intent.setAction("nubia.cloud.SyncAdapter");

            List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA);
            LogUtil.d_tag("sync", "resolveInfoList size is  = " + resolveInfoList.size());
            //取得已经安装的AndroidManifest中具有intent-filter中action为nubia.cloud.SyncAdapter的service
            for (ResolveInfo resolveInfo : resolveInfoList) {

                ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                // Services that declare no metadata cannot name a type or token and are skipped.
                if (serviceInfo.metaData == null) {
                    continue;
                }
                // A missing type reads as 0, which the check below rejects; a missing Visible
                // entry counts as true.
                int syncId = serviceInfo.metaData.getInt("nubia.cloud.module.Type", 0);
                String syncToken = serviceInfo.metaData.getString("nubia.cloud.module.Token");
                boolean visible = serviceInfo.metaData.getBoolean("nubia.cloud.module.Visible", true);
                LogUtil.d_tag("sync", "syncToken = " + syncToken + " packageName is " + serviceInfo.packageName + " syncType is " + syncId + "  canSync is " + visible);
                if (syncId != 0 && syncToken != null) {
                    // When two services declare the same type, the later one in the query result
                    // overwrites the earlier.
                    syncTokens.put(keyPrefix + syncId, syncToken);
                    syncVisibility.put(syncToken, visible);
                }
            }
        }
    }
    private String getSyncToken(int syncBusiness) {
        return syncTokens.get(keyPrefix + syncBusiness);
    }
}
