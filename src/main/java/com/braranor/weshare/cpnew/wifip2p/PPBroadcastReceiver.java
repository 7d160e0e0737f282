/*
 * Turns Wi-Fi P2P system broadcasts into PPEngine calls and EventBus events. A state change posts
 * code 10 with an enabled flag to both event types. A peer change asks for the peer list
 * asynchronously and hands it to engine.updatePeers. A connection change either fetches connection
 * info and reports a connection, or cancels any pending connect and reports a disconnect. A change
 * to this device is stored on the engine and posted as code 20, to the server side only.
 */
package com.braranor.weshare.cpnew.wifip2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import org.greenrobot.eventbus.EventBus;

public class PPBroadcastReceiver extends BroadcastReceiver {
  private WifiP2pManager wifiP2pManager;
  private WifiP2pManager.Channel channel;
  private PPEngine engine;

  public PPBroadcastReceiver(WifiP2pManager wifiP2pManager, WifiP2pManager.Channel channel, PPEngine engine) {
    this.wifiP2pManager = wifiP2pManager;
    this.channel = channel;
    this.engine = engine;
  }

  private void handleConnectionInfo(Context context, WifiP2pDevice device,
      WifiP2pInfo info) {
    // The toasts only show text. The engine is told of the connection whether or not a group was
    // formed.
    if (info.groupFormed && info.isGroupOwner) {
      Toast.makeText(context, "info.groupFormed && info.isGroupOwner", Toast.LENGTH_SHORT).show();

    } else if (info.groupFormed) {
      Toast.makeText(context, "info.groupFormed", Toast.LENGTH_SHORT).show();
    }
    engine.onConnectionChanged(true, info, device);
  }

  private void handlePeerList(WifiP2pDeviceList peers) {
    engine.updatePeers(peers);
  }

  @RequiresApi
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
      int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
      EventBus.getDefault().post(new EvtServer(10, state == WifiP2pManager.WIFI_P2P_STATE_ENABLED));
      EventBus.getDefault().post(new EvtClient(10, state == WifiP2pManager.WIFI_P2P_STATE_ENABLED));

    } else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)) {
      int state = intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, -1);

    } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
      // requestPeers answers later through the callback, not within onReceive.
      wifiP2pManager.requestPeers(channel, this::handlePeerList);
    } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
      NetworkInfo netInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
      if (netInfo.isConnected()) {
        WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
        // The device read from the intent is captured in the lambda for use when the info arrives.
        wifiP2pManager.requestConnectionInfo(channel, info -> handleConnectionInfo(context, device, info));
      } else {
        wifiP2pManager.cancelConnect(channel, null);
        engine.onConnectionChanged(false, null, null);
      }
    } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
      WifiP2pDevice device1 = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
      // The engine's package-private field is written directly, with no copy made.
      engine.thisDevice = device1;
      EventBus.getDefault().post(new EvtServer(20, device1));
    }
  }

}
