/*
 * Adapts the client-side connection callbacks for a reconnect. A found node restarts the engine
 * with startOldEngine(true) and goes to the reconnect listener. A dialog request is forwarded once
 * before the connection is torn down; status, message and Wi-Fi callbacks are ignored.
 */
package com.braranor.weshare.cpnew.conn.control;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlinkNodeInfo;
import com.braranor.share.sdk.wifi.evt.EvtWifiConnect;
import com.braranor.weshare.WeShareEngine;
import com.braranor.weshare.cpnew.conn.listener.OnConnClientLisener;
import com.braranor.weshare.cpnew.conn.listener.OnReConnLisener;

public class ReConnAsClient implements OnConnClientLisener {
    private String tag;
    private ConnClient client;
    private WeShareEngine engine;
    private OnReConnLisener reConnListener;

    public ReConnAsClient(WeShareEngine engine, ConnClient client, OnReConnLisener reConnListener) {
        this.engine = engine;
        this.client = client;
        this.reConnListener = reConnListener;
    }

    @Override
    public void onClientWifiConnected(final EvtWifiConnect evtConnectWifi) {

    }

    @Override
    public void onClientNodeFound(final ASlinkNodeInfo nodeInfo) {
        ASlog.debug(tag, "xyq reconn client onConnected");
        // The listener is kept after a node is found, so a later dialog can still reach it.
        engine.startOldEngine(true);
        reConnListener.onReConnNodeFound(nodeInfo);
    }

    @Override
    public void onClientStatus(int statusCode) {

    }

    @Override
    public void onClientMessage(int messageCode, String message) {

    }

    @Override
    public void showClientDialog(ConnDialogEnum connDialogEnum) {
        // Only the first dialog reaches the listener, which is then dropped; the connection is
        // stopped each time.
        if (reConnListener != null) {
            reConnListener.showReConnDialog(connDialogEnum);
            reConnListener = null;
        }
        stopConnection();
    }

    public void stopConnection() {
        if (client != null) {
            client.stopAll();
        }
        // The engine's connection client is destroyed even when no client was given.
        engine.destroyConnClient();
    }
}
