/*
 * Callbacks handed to DownloadManager, which calls onStart before re-reading a download by id and
 * passes the listener to startDownloadIfReady.
 */
package com.dranotec.sdk.download;

public interface DownloadStatusListener {
	
	public void onStart();
	
	public void onPause();
	
	public void onPause(long id);
	
	public void onCancel();
	
	public void onError(int reason);
	
	public void onComplete();
	
	public void onDestroy();

	public void reportSnapInfo(int type, long value);

	public void reportSnapInfo(int type, double value);

}
