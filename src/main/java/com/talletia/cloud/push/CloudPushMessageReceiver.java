/*
 * Handles PUSH_MESSAGE broadcasts whose extra named extra holds a JSON string. For push_type sync
 * it reads alias, sync_module and versionCode and hands the module to enqueueSync. enqueueSync
 * asks CloudCheckSync whether that module is enabled and, if so, queues work for the sync service
 * with a bundle describing the request. Any parse or lookup error is only logged, and
 * PushHandler.dispatchRemoteMessages is then called with a null list, which returns at once.
 */
package com.talletia.cloud.push;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.JobIntentService;

import cn.dradaria.cloud.utils.LogUtil;

import org.json.JSONObject;

/**
 * 消息接收者
 *
 */
public class CloudPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.talletia.cloud.PUSH_MESSAGE".equals(intent.getAction())) {
            return;
        }
        String content = intent.getStringExtra("extra");
        LogUtil.d("ztecloud_push", "content="+content);

        try {
            JSONObject jsonObject = new JSONObject(content);

            String push_type = jsonObject.getString("push_type");
            if ("sync".equals(push_type)) {
                String alias = jsonObject.getString("alias");
                int syncModule = jsonObject.getInt("sync_module");
                // getInt throws when versionCode is missing, which skips enqueueSync even though
                // the module was already read.
                LogUtil.d_tag("ztecloud_push", "alias="+alias+",syncModule="+syncModule+",versionCode="+jsonObject.getInt("versionCode"));
                // Uses the application context held by CloudPushApplication rather than the
                // receiver's context.
                enqueueSync(CloudPushApplication.getInstance().getApplication().getApplicationContext(), syncModule);
            }
        } catch (Exception e) {
            LogUtil.e("ztecloud_push", "Exception " + e.getMessage());
        }
        PushHandler.dispatchRemoteMessages(CloudPushApplication.getInstance().getApplication(), null);
    }
    /**
     * 同步
     *
     */
    static private void enqueueSync(Context context, int syncBusiness) {
        CloudCheckSync cloudCheckSync = new CloudCheckSync(context);
        boolean canSync = cloudCheckSync.canSync(syncBusiness);

        if (!canSync) {
            LogUtil.d_tag("ztecloud_push", "can not sync,push message no");
            return;
        }

        Bundle bundle = new Bundle();
        // These bundle keys are what the sync service receives; "auto" carries the enqueue time in
        // milliseconds.
        bundle.putInt("key_sync_condition", 1);
        //数据同步类型
        bundle.putInt("key_sync_type_value", syncBusiness);
        bundle.putBoolean("key_is_sync_enable", true);
        long curTime = System.currentTimeMillis();
        bundle.putLong("auto", curTime);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        try {
            LogUtil.d_tag("ztecloud_push", "JobIntentService.enqueueWork");
            // JobIntentService requires one fixed job id per service component, here 113; a
            // failure to enqueue is only logged.
            JobIntentService.enqueueWork(context,new ComponentName("com.talletia.cloud","cn.dradaria.cloud.sync.service.JobIntentSyncService"), 113,intent);
        } catch (Exception e) {
            LogUtil.w("ztecloud_push", "JobIntentService.enqueueWork error", e);
        }
    }
}
