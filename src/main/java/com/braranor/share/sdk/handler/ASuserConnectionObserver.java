/*
 * Callbacks for a peer node becoming connected and for changes in its connection state, each
 * passing that node's info.
 */
package com.braranor.share.sdk.handler;

import com.braranor.share.sdk.platform.ASlinkNodeInfo;

/** 绑定时回调 */
public interface ASuserConnectionObserver {
	void onUserConnected(ASlinkNodeInfo node);

	void onConnectionState(ASlinkNodeInfo node, int state);
}
