/*
 * Reacts to account-change broadcasts: when the change extra is logout, in any letter case, it
 * clears the finder's cached preferences, and any other value leaves them alone.
 */
package cn.dradaria.cloud.finder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.cloud.utils.LogUtil;

public class CloudFinderAccountChangerReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        // Comparing from the literal side means a missing extra (null) simply fails to match.
        String m = intent.getStringExtra("change");
        if ("login".equalsIgnoreCase(m)) {
        }
        if ("logout".equalsIgnoreCase(m)) {
            LogUtil.d_tag("nubiaCloudFinder", " finder Account logout");
            FinderAccountChange.clearAccountCache(context);
        }
    }
}
