/*
 * Callbacks for the client side of a connection: which dialog to show, a found node, a Wifi
 * connect event, an int Wifi state, and a message tagged with a request code.
 */
package com.braranor.weshare.cpnew.conn.listener;

import com.braranor.share.sdk.platform.ASlinkNodeInfo;
import com.braranor.share.sdk.wifi.evt.EvtWifiConnect;
import com.braranor.weshare.cpnew.conn.control.ConnDialogEnum;

public interface OnConnClientLisener {
    void showClientDialog(ConnDialogEnum dialogToShow);
    void onClientNodeFound(ASlinkNodeInfo node);
    void onClientWifiConnected(EvtWifiConnect evtWifiConnect);
    void onClientStatus(int wifiState);
    void onClientMessage(int requestCode, String message);
}
