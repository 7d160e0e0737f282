/*
 * AScmdClient calls onError with code 0 and the target IP when connecting or sending fails.
 */
package com.braranor.share.sdk.cmd;

public interface AScmdClientObserver {
	public void onError(int errorCode, String remoteIp);
}
