/*
 * Callbacks for reconnecting: which ConnDialogEnum dialog to show, and a found node.
 */
package com.braranor.weshare.cpnew.conn.listener;

import com.braranor.share.sdk.platform.ASlinkNodeInfo;
import com.braranor.weshare.cpnew.conn.control.ConnDialogEnum;

public interface OnReConnLisener {
    void showReConnDialog(ConnDialogEnum dialogToShow);
    void onReConnNodeFound(ASlinkNodeInfo node);
}
