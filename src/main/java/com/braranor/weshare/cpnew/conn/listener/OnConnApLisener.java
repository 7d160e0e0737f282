/*
 * Callbacks for the Ap side of a connection: which ConnDialogEnum dialog to show, a found node, a
 * Wifi connect event, a Wifi open or closed flag, and completion.
 */
package com.braranor.weshare.cpnew.conn.listener;

import com.braranor.share.sdk.platform.ASlinkNodeInfo;
import com.braranor.share.sdk.wifi.evt.EvtWifiConnect;
import com.braranor.weshare.cpnew.conn.control.ConnDialogEnum;

public interface OnConnApLisener {
    void showApDialog(ConnDialogEnum dialogToShow);
    void onApNodeFound(ASlinkNodeInfo node);
    void onApWifiConnected(EvtWifiConnect evtWifiConnect);
    void onApWifiStateChanged(boolean isOpen);
    void onApConnFinished();
}
