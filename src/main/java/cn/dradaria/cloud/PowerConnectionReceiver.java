/*
 * Runs the sync and backup check on every broadcast it receives, whatever the action; the action
 * is only logged.
 */
package cn.dradaria.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.cloud.utils.LogUtil;

public class PowerConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (LogUtil.DEBUG) {
            LogUtil.d("PowerConnectionReceiver:" + intent.getAction());
        }
        new PowerJobWork().runPowerJobWork(context);
    }

}
