/*
 * Callback that receives each parsed command from the server's client reader threads.
 */
package com.braranor.share.sdk.cmd;

public interface AScmdServerObserver {
	public void onCmdReceived(AScmd data);
}
