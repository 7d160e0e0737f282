/*
 * Routes work delivered through JobIntentService's onHandleWork into the same handleIntent
 * dispatch that started intents use.
 */
package cn.dradaria.cloud.sync.service;

import android.content.Intent;

import androidx.annotation.NonNull;

import cn.dradaria.cloud.utils.LogUtil;

public class JobIntentSyncService extends IntentSyncService {
    public JobIntentSyncService() {
        super();
    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        LogUtil.i("onHandleWork()" + intent);
        handleIntent(intent);
    }
}
