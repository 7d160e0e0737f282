/*
 * Adapts the AP-side connection callbacks for a reconnect. A found node restarts the engine with
 * startNewEngine(true) and is passed to the reconnect listener. A dialog request is forwarded once
 * and ends the connection; the other callbacks are ignored.
 */
package com.braranor.weshare.cpnew.conn.control;

import android.os.Handler;
import android.os.Looper;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlinkNodeInfo;
import com.braranor.share.sdk.wifi.evt.EvtWifiConnect;
import com.braranor.weshare.WeShareEngine;
import com.braranor.weshare.cpnew.conn.listener.OnConnApLisener;
import com.braranor.weshare.cpnew.conn.listener.OnReConnLisener;

public class ReConnAsAp implements OnConnApLisener {
    private String tag;
    private ConnApBase connBase;
    private WeShareEngine engine;
    private OnReConnLisener reConnListener;
    private Runnable timeoutTask;
    protected Handler handler;

    public ReConnAsAp(WeShareEngine engine, ConnApBase connBase, OnReConnLisener reConnListener) {
        this.engine = engine;
        this.connBase = connBase;
        this.reConnListener = reConnListener;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onApWifiStateChanged(final boolean isEnabled) {

    }

    @Override
    public void onApNodeFound(final ASlinkNodeInfo nodeInfo) {
        ASlog.debug(tag, "xyq reconn ap onConnected");
        // The engine is restarted before the listener hears of the node, and the listener is then
        // dropped, so a later dialog request is not forwarded.
        engine.startNewEngine(true);
        reConnListener.onReConnNodeFound(nodeInfo);
        reConnListener = null;
    }

    @Override
    public void onApConnFinished() {
    }

    @Override
    public void onApWifiConnected(final EvtWifiConnect evtConnectWifi) {

    }

    @Override
    public void showApDialog(ConnDialogEnum connDialogEnum) {
        // At most one dialog is forwarded; the connection is stopped every time.
        if (reConnListener != null) {
            reConnListener.showReConnDialog(connDialogEnum);
            reConnListener = null;
        }
        stopConnection();
    }

    public void stopConnection() {
        if (connBase != null) {
            // timeoutTask is cancelled before the connection stops; without a connBase nothing
            // happens.
            handler.removeCallbacks(timeoutTask);
            connBase.stopAll();
        }
    }
}
