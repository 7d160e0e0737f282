/*
 * Callback that the connection timer handler invokes when its 30-second timeout fires.
 */
package com.braranor.share.sdk.handler;

/**
 * 连接超时响应
 */
public interface ASconnectionTimerObserver {

	void onConnectionTimeover();
}
