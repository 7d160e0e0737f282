/*
 * Listens for connectivity-change broadcasts and tells an INetworkMonitor whether the device is
 * connected. The state is read from NetCtrl on each broadcast rather than from the intent, so each
 * broadcast brings one callback even when the state has not changed. register must be called
 * before unregister.
 */
package cn.dradaria.cloud.storage.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.dradaria.cloud.net.NetCtrl;
import cn.dradaria.cloud.utils.LogUtil;

public class NetworkMonitorReceiver extends BroadcastReceiver {
    /**
     * Only one of its two methods is called per broadcast, picked by NetCtrl's connection check.
     */
    public interface INetworkMonitor {
        void onDisconnected();

        void onConnected();
    }

    private final Context context;
    private final INetworkMonitor monitor;

    public NetworkMonitorReceiver(Context context, INetworkMonitor monitor) {
        this.context = context;
        this.monitor = monitor;
    }

    /**
     * The intent is only logged; the result depends solely on NetCtrl.isNetworkConnected, so a
     * null intent still dispatches.
     */
    private void handleNetworkChange(Context context, Intent intent) {
        if (intent != null) {
            LogUtil.d_tag("nubiaCloud_cloudALiNet", "intent action is " + intent.getAction());
        }
        if (NetCtrl.isNetworkConnected(context)) {
            if (LogUtil.DEBUG) {
                LogUtil.d("onWifiConnected--");
            }
            LogUtil.d_tag("nubiaCloud_cloudALiNet", "net is connect");
            monitor.onConnected();
        } else {
            if (LogUtil.DEBUG) {
                LogUtil.d("onWifiDisConnected--");
            }
            LogUtil.d_tag("nubiaCloud_cloudALiNet", "net is disconnect");
            monitor.onDisconnected();
        }
    }

    public void register() {
        if (LogUtil.DEBUG) {
            LogUtil.d("registerWifiReceiver--");
        }
        LogUtil.d_tag("nubiaCloud_cloudALiNet", "registerWifiReceiver ");
        IntentFilter intentFilter = new IntentFilter();
        // The constant string of ConnectivityManager.CONNECTIVITY_ACTION.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(this, intentFilter);
    }

    public void unregister() {
        LogUtil.d_tag("nubiaCloud_cloudALiNet", "unregisterWifiReceiver ");
        if (context != null) {
            // Android throws IllegalArgumentException if this receiver was never registered with
            // this context.
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LogUtil.DEBUG) {
            LogUtil.d("onReceive--:" + intent);
        }
        dispatchReceive(context, intent);
    }

    /**
     * Single path from onReceive to handleNetworkChange.
     */
    private void dispatchReceive(Context context, Intent intent) {
        handleNetworkChange(context, intent);
    }
}
