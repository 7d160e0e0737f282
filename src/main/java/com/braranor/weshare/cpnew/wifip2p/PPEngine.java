/*
 * Holds Wi-Fi P2P state that PPBroadcastReceiver fills in. updatePeers replaces the whole peer
 * list and posts code 30 to both event types. onConnectionChanged stores the info, which is null
 * on a disconnect, and posts code 40 once a group is formed. On any connection change, connected
 * or not, it removes the three timeout tasks from the main-thread handler.
 */
package com.braranor.weshare.cpnew.wifip2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PPEngine {
  WifiP2pDevice thisDevice;
  List<WifiP2pDevice> peers = new ArrayList<>();
  WifiP2pInfo connectionInfo;
  /**
   * Timeout tasks run on, and are removed from, the main looper.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  private Runnable groupTimeoutTask;
  private Runnable connectTimeoutTask;
  private Runnable discoverTimeoutTask;
  void updatePeers(WifiP2pDeviceList list) {
    peers.clear();
    peers.addAll(list.getDeviceList());

    EventBus.getDefault().post(new EvtClient(30, null));
    EventBus.getDefault().post(new EvtServer(30, null));
  }
  void onConnectionChanged(boolean connected, WifiP2pInfo info, WifiP2pDevice peerDevice) {
    connectionInfo = info;
    if (connected) {
      if (info != null && info.groupFormed) {
          EventBus.getDefault().post(new EvtServer(40, null));
          EventBus.getDefault().post(new EvtClient(40, null));
      }
    }

    handler.removeCallbacks(discoverTimeoutTask);
    handler.removeCallbacks(connectTimeoutTask);
    handler.removeCallbacks(groupTimeoutTask);
  }
}
