/*
 * Runs the hot-patch check off the main thread: only when the active network is connected Wi-Fi
 * does it ask UpdateHelper for the latest version, apply it, and delete the temporary files. Any
 * Throwable is logged and the task returns null.
 */
package com.yunos.sdk.hotpatch.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.yunos.sdk.hotpatch.update.utils.LogHelper;

public class UpdateTask extends AsyncTask<Object, Object, Object> {

	private Context mContext;

	public UpdateTask(Context ctx) {
		mContext = ctx;
	}

	private void initRemoteLib() {
		LogHelper.d(" initRemoteLib");
		// Skips the whole check, including the manifest request, unless the active network is
		// connected Wi-Fi.
		if (isWifiAvailable() == false)
			return;

		UpdateHelper cloudUpdate = new UpdateHelper(mContext);
		SystemAppXmlInfo newerAppInfo = cloudUpdate.getLatestVersion();
		if (newerAppInfo != null) {
			cloudUpdate.update(newerAppInfo);
			cloudUpdate.deleteFiles();
		}
	}
	
	/**
	 * True only for a connected network of type TYPE_WIFI; a missing active network or any other
	 * connected type gives false.
	 */
	private boolean isWifiAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				LogHelper.d("wifi is available");
				return true;
			}
		} else if (activeNetInfo != null) {
			LogHelper.d("wifi is not available! the current net type is "
					+ activeNetInfo.getTypeName());
		}
		
		return false;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		LogHelper.d("doInBackground begin");
		try {
			initRemoteLib();
		} catch (Throwable e) {
			LogHelper.e("UpdateTask failed!", e);
		}
		LogHelper.d("doInBackground end");
		return null;
	}

}
