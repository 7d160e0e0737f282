/*
 * Integer codes stored in the download_status column; DownloadManager selects rows by 1 to 4:
 * running, waiting, error pause and user pause.
 */
package com.dranotec.sdk.download;

public class DownloadStatus {
	
	public static final int STATUS_UNKNOWN_ERROR = 0;
	public static final int STATUS_SUCCESS = 11;
	public static final int STATUS_FAILURE = 10;

	public static final int STATUS_RUNING = 1;

	public static final int STATUS_WAITING = 2;

	public static final int STATUS_ERROR_PAUSE = 3;

	public static final int STATUS_USER_ACTION_PAUSE = 4;
	
	public static final int STATUS_DOWNLOAD_DELETED = 500;

}
