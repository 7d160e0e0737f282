/*
 * On boot, starts the power-mode job and force-reschedules the charging job to one hour out,
 * replacing any pending one.
 */
package cn.dradaria.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.cloud.mode.power.MyJobService;
import cn.dradaria.cloud.utils.LogUtil;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("yuguohe:BootBroadcastReceiver:onReceive");
        // Falls back to the application singleton when the broadcast supplies no context.
        Context appContext = null;
        if (context != null) {
            appContext = context.getApplicationContext();
        } else {
            appContext = CloudApplication.getInstance().getApplicationContext();
        }
        MyJobService.startMyJob(appContext);
        PowerJobUtil.rescheduleJob(appContext, 60 * 60 * 1000L);
    }
}
