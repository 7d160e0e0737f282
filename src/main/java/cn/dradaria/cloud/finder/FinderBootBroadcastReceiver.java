package cn.dradaria.cloud.finder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After a boot, starts FinderMobileService with no push, so a phone locked before the restart
 * shows its lock screen again.
 */
public class FinderBootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startForegroundService(new Intent("cn.dradaria.cloud.mobile.finder.service").setPackage(context.getPackageName()));
    }
}
