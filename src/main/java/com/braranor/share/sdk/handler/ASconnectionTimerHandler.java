/*
 * Arms a single 30-second timeout on this handler's looper and notifies the observer when it
 * fires. Starting it again first removes any pending timeout, so repeated calls restart the
 * countdown. release cancels the timeout and drops the observer.
 */
package com.braranor.share.sdk.handler;

import android.os.Handler;
import android.os.Message;

import com.braranor.log.ASlog;

/**
 * 连接超时计时器
 */
public class ASconnectionTimerHandler extends Handler {

	final static int MSG_CONNECTION_TIMEOVER = 12345;
	
	private ASconnectionTimerObserver observer;

	public void release() {
		removeConnectionTimeover();
		observer = null;
	}

	public void removeConnectionTimeover() {
		ASlog.verboseTagged("ASconnectionTimerHandler",
				"drl removeConnectionTimeover");
		removeMessages(MSG_CONNECTION_TIMEOVER);
	}

	public void startConnectionTimeover() {
		ASlog.verboseTagged("ASconnectionTimerHandler",
				"drl startConnectionTimeover");
		Message msg = new Message();
		msg.what = MSG_CONNECTION_TIMEOVER;
		removeMessages(MSG_CONNECTION_TIMEOVER);
		sendMessageDelayed(msg, 30 * 1000);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_CONNECTION_TIMEOVER) {
			// With no observer, as after release, a timeout that fires does nothing.
			if (observer != null) {
				observer.onConnectionTimeover();
			}
		}
		super.handleMessage(msg);
	}

}
