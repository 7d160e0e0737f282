/*
 * Listens to one module's sync events and forwards each to the client's ISyncCallback under the
 * module's package name, as a numbered style plus a display message. onComplete and onProgress
 * send style 3 or 4 for the first event after creation, and 1 or 0 after that. onException always
 * sends 2 together with the last known sync time. setCallback swaps the client callback without
 * re-registering the listener.
 */
package cn.dradaria.cloud.usercenter.sync;

import android.content.Context;
import android.os.RemoteException;

import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.sync.common.SyncListener;
import cn.dradaria.cloud.sync.common.SyncStatus;
import cn.dradaria.cloud.usercenter.R;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.usercenter.aidl.ISyncCallback;

import java.text.DateFormat;
import java.util.Date;

public class SyncModuleCallback implements SyncListener {
	private SyncModule syncModule;
	private long lastSyncTime = 0;
	private String lastError = "";
	// the first callback after creation is reported with its own style
	private boolean frist = true;
	/**
	 * Last style sent: 0 progress, 1 complete, 2 exception, 3 first complete, 4 first progress.
	 */
	private int callbackSytle = -1;
	private ISyncCallback callBack;
	private Context context;
	private String packageName = "";

	public SyncModuleCallback(Context context, SyncModule module, ISyncCallback callBack) {
		this.syncModule = module;
		this.callBack = callBack;
		this.context = context;
		this.packageName = module.getModulePackageName();
	}

	@Override
	public void onComplete(SyncStatus status) {
		if (frist == true) {
			frist = false;
			callbackSytle = 3;
		} else {
			callbackSytle = 1;
		}
		// Kept so a later onException can still show when the last completion happened; it stays 0
		// if none has arrived.
		lastSyncTime = status.getLong(SyncStatus.KEY_LAST_SYNC_TIME, 0);
		String lastSyncStr = formatSyncTime(lastSyncTime);
		notifyCallback(callbackSytle, lastSyncStr, "");
	}

	@Override
	public void onException(int error, String err) {
		callbackSytle = 2;
		String lastSyncStr = formatSyncTime(lastSyncTime);
		lastError = err;
		notifyCallback(callbackSytle, lastSyncStr, err);
	}

	@Override
	public void onProgress(SyncStatus progress) {
		if (frist == true) {
			frist = false;
			callbackSytle = 4;
		} else {
			callbackSytle = 0;
		}

		// The message sent is the localized syncing tip rather than a time, and it also overwrites
		// lastError.
		lastError = context.getResources().getString(R.string.center_tips_syncing);
		notifyCallback(callbackSytle, lastError, "");
	}

	@Override
	public long progressInterval() {
		return 0;
	}

	public void notifyCallback(int callbackSytle, String message, String err) {
		LogUtil.d_tag("nubiaCloudSync", "callbackSytle is " + callbackSytle);
		if (callBack == null) {
			return;
		}
		// Locking on the callback serialises reports from several module listeners that share one
		// client callback. A RemoteException is only logged.
		synchronized (callBack) {
			try {
				LogUtil.d_tag("nubiaCloudSync", "mSyncModule.getModulePackageName() is "
						+ syncModule.getModulePackageName());
				callBack.onSyncStatusChanged(packageName, callbackSytle, message, err);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// lastSyncTime is in seconds; the date is only shown when it is not today
	public String formatSyncTime(long lastSyncTime) {
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		DateFormat timeformat = android.text.format.DateFormat.getTimeFormat(context);
		String timeText = null;
		String dateText = null;
		String result = null;
		// Multiplied by 1000 because DateFormat.format treats a Number as milliseconds, so 90 s
		// becomes 90000 ms.
		timeText = timeformat.format(lastSyncTime * 1000);
		dateText = dateFormat.format(lastSyncTime * 1000);
		if (!(dateFormat.format(new Date()).equals(dateText))) {
			result = dateText + " " + timeText;
		} else {
			result = timeText;
		}
		return result;

	}

	public void setCallback(ISyncCallback callback) {
		this.callBack = callback;
	}
}
