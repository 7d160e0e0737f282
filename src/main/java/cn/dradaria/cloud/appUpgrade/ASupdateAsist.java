/*
 * Runs an update check on a worker thread and handles its result messages on the main thread. Code
 * 6 passes the Bundle of new-version details to VersionUpdateActivity, while 7 (no update) and 5
 * (network or server error) call cancel. cancel detaches and interrupts the worker and drops the
 * Activity, after which showUpdatePrompt does nothing.
 */
package cn.dradaria.cloud.appUpgrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.dradaria.cloud.usercenter.VersionUpdateActivity;
import cn.dradaria.cloud.utils.LogUtil;

public class ASupdateAsist {
	private ASupdateVersion updateThread;
	private Activity activity = null;
	
	public ASupdateAsist(Activity activity) {
		this.activity = activity;
	}
	
	public void startUpdate() {
		updateThread = new ASupdateVersion(activity.getApplicationContext(), handler);
		updateThread.start();
	}
	
	public void cancel() {
	    if (updateThread != null) {
	        updateThread.cancel();
	        updateThread = null;
	    }
	    activity = null;
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle;
			switch (msg.what) {
			case 6: // new version available
				bundle = msg.getData();	
	            showUpdatePrompt(bundle);
	            LogUtil.i("ASupdateAsist", "process NEW_VERSION_PROMPT");
				break;
			case 7: // no new version
			    LogUtil.i("ASupdateAsist", "NO_NEW_VERSION_PROMPT");
			    cancel();
				break;

			case 5: // network or server error
			    LogUtil.i("ASupdateAsist", "NET_ERR_PROMPT");
			    cancel();
				break;

			default:
				break;
			}
		}
	};
	
	public void showUpdatePrompt(Bundle bundle) {
	    // cancel sets this to null, so a prompt that arrives afterwards is dropped.
	    if(null == activity)
	        return;
		Intent i = new Intent(activity, VersionUpdateActivity.class);
		i.putExtra("messageBundle", bundle);
		activity.startActivityForResult(i, 2222);
	}

}
