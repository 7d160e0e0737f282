/*
 * Receives the broadcast sent when the PDS total size changes and starts a new full space query
 * through the shared SpaceInfoManager; any other action is ignored.
 */
package cn.dradaria.cloud.space;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.cloud.utils.LogUtil;

public class SpaceInfoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        // PDS 总空间发生变化
        if ("com.talletia.cloud.UPDATE_PDS_TOTAL_SIZE".equals(action)) {
            LogUtil.d("SpaceInfoReceiver", "onReceive UPDATE_PDS_TOTAL_SIZE broadcast");
            // The query may be skipped by getAllSpaceInfo's policy check or its 10 second
            // throttle.
            SpaceInfoManager.getInstance(context.getApplicationContext()).getAllSpaceInfo();
        }
    }
}
