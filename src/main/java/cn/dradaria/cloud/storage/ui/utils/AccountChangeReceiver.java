package cn.dradaria.cloud.storage.ui.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import cn.dradaria.cloud.utils.LogUtil;

/**
 * This is not a BroadcastReceiver. The caller must pass a non-null intent, and handleAccountChange
 * hands logout events on to the account change service.
 */
public class AccountChangeReceiver {
    /**
     * 账号变更检测
     */
    public void handleAccountChange(Context context, Intent intent) {
        String action = intent.getStringExtra("change");
        // Only "logout" is handled, in any case; every other value is ignored.
        if ("logout".equalsIgnoreCase(action)) {//退出登录
            try {
                LogUtil.d("nubiaCloud_Acc", "AccountChangeReceiver logout");
                // The intent is passed on unchanged. JobIntentService needs the same job id, here
                // 115, for every enqueue to this service.
                JobIntentService.enqueueWork(context,new ComponentName("com.talletia.cloud", "cn.dradaria.cloud.storage.StorageAccountChangeService"), 115, intent);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("nubiaCloud_Acc", "AccountChangeReceiver exception");
            }
        }
    }


}
