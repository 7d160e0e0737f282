/*
 * Parses the "extra" string of each incoming push and forwards only finder pushes, one per intent,
 * to the finder service in this package.
 */
package cn.dradaria.cloud.finder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.cloud.remote.finder.FinderCommandOperator;

import java.util.ArrayList;

/**
 * Hands a push whose content carries remote_type "finder" to FinderMobileService.
 */
public class FinderPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String push = intent.getStringExtra("extra");
        if (push == null || !"finder".equals(new FinderCommandOperator(context, push).getRemoteType())) {
            return;
        }
        ArrayList<String> messages = new ArrayList<>();
        messages.add(push);
        Intent service = new Intent("cn.dradaria.cloud.mobile.finder.service").setPackage(context.getPackageName());
        service.putStringArrayListExtra("push_msg", messages);
        // A show style of 0 rather than -1 makes the service handle push_msg instead of taking the
        // restore path.
        service.putExtra(FinderMobileService.keyShowStyle, 0);
        context.startService(service);
    }
}
