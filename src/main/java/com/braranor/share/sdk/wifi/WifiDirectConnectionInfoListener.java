/*
 * A package-private WifiP2pManager.ConnectionInfoListener, the callback type to which
 * requestConnectionInfo delivers group details as a WifiP2pInfo.
 */
package com.braranor.share.sdk.wifi;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

class WifiDirectConnectionInfoListener implements WifiP2pManager.ConnectionInfoListener {
    /**
     * 功能简述: onConnectionInfoAvailable会在下几种情况下被调用
     * 1，wifi p2p连接状态发生改变，并且有active的连接存在
     * 2，当前active的的连接发起了WifiP2pManager的requestConnectionInfo(WifiP2pManager.Channel,
     * WifiP2pManager.ConnectionInfoListener).接口调用。
     */
    @Override
    public void onConnectionInfoAvailable(final WifiP2pInfo info) {
    }
}
