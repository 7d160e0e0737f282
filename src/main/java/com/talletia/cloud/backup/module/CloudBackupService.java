/*
 * Runs backup or restore transfers in a foreground Android service. It owns one backup engine and
 * one restore engine, both created in onCreate and destroyed in onDestroy. The backupMode flag
 * picks which engine start, pause, stop and getCurrentEngine act on, so a bound client must call
 * setBackupMode before startTransfer. Clients reach the instance through MyBinder.getService().
 * startTransfer sets the static isRunning flag and posts the ongoing notification, and
 * stopTransfer, an EvtComplete event or onDestroy clears both.
 */
package com.talletia.cloud.backup.module;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.share.sdk.provide.ASpicProvider;
import com.braranor.share.sdk.provide.ASvideoProvider;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.module.engine.backup.CloudBackupEngine;
import com.talletia.cloud.backup.module.engine.base.BaseCloudEngine;
import com.talletia.cloud.backup.module.engine.restore.CloudRestoreEngine;
import com.talletia.cloud.backup.module.entity.CloudTransItem;
import com.talletia.cloud.backup.module.event.EvtComplete;
import com.talletia.cloud.backup.ui.activity.CloudBackupTransActivity;
import com.talletia.cloud.utils.CloudBackupConst;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudBackupService extends Service {
	private static final String TAG = "CloudBackupService";
	protected NotificationManager notificationManager;
	private CloudBackupEngine backupEngine;
	private CloudRestoreEngine restoreEngine;
	private boolean backupMode = true;
	/**
	 * Static so callers can read it through isRunning() without binding; every service instance in
	 * the process shares it.
	 */
	private static boolean isRunning = false;
	/**
	 * Created on the first onBind and returned again on later binds; onDestroy resets it to null.
	 */
	IBinder binder = null;
	/**
	 * Raised in onBind and onRebind and lowered in onUnbind, but only ever logged.
	 */
	private int bindCount = 0;

	/**
	 * Returns true only when that package is installed and its versionCode reaches the fixed
	 * threshold; a missing package is logged and yields false.
	 */
	private boolean isMifavorLauncher(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo("com.talletia.mifavor.launcher", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo == null) {
			ASlog.debugTagged(TAG, "isMifavorLauncher packageInfo == null");
			return false;
		}
		return packageInfo.versionCode >= 40083;
	}

	public class MyBinder extends Binder {
		public CloudBackupService getService() {

			return CloudBackupService.this;
		}
	}

	public static void startBackupService(Context context) {
		ASlog.errorTagged(TAG, "startService");
		Intent intent = new Intent(context, CloudBackupService.class);
		context.startService(intent);
	}

	public static void stopBackupService(Context context) {
		ASlog.errorTagged(TAG, "stopService");
		Intent intent = new Intent(context, CloudBackupService.class);
		context.stopService(intent);
	}

	/**
	 * Posts the ongoing notification on channel "11" and makes the service foreground with id 11.
	 * Tapping it opens cls, reusing an activity already on top, with "isBackup" set to the current
	 * mode; dismissing it broadcasts "cloud_close_app_action".
	 */
	private void showForegroundNotification (Context context, Class<?> cls, String tickerText) {
		Intent intent = new Intent(this, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("isBackup", backupMode);
		PendingIntent mPendingIntent = null;
		// Android 12 (S) and newer require every PendingIntent to state its mutability, hence
		// FLAG_IMMUTABLE there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			mPendingIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			mPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		NotificationChannel channel = new NotificationChannel(String.valueOf(11),
				getString(R.string.zas_main_item_syn), NotificationManager.IMPORTANCE_LOW);
		notificationManager.createNotificationChannel(channel);
		Notification notification = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			Intent intentClose = new Intent();
			intentClose.setAction("cloud_close_app_action");
			PendingIntent sender = PendingIntent.getBroadcast(this, 1, intentClose,
					PendingIntent.FLAG_IMMUTABLE);
			notification = new NotificationCompat.Builder(this).setContentTitle(getString(R.string.zas_background_tip))
					.setContentText(tickerText).setSmallIcon(R.drawable.ic_notification).setContentIntent(mPendingIntent).setDeleteIntent(sender)
					.setChannelId(String.valueOf(11)).build();
		} else {
			Intent intentClose = new Intent();
			intentClose.setAction("cloud_close_app_action");
			PendingIntent sender = PendingIntent.getBroadcast(this, 1, intentClose, 0);
			notification = new NotificationCompat.Builder(this).setContentText(tickerText).setSmallIcon(R.drawable.ic_notification)
					.setContentIntent(mPendingIntent).setDeleteIntent(sender).setChannelId(String.valueOf(11)).build();
		}
		// Assigning flags replaces what the builder set, so ONGOING_EVENT and NO_CLEAR are
		// repeated in every branch to keep the notification from being swiped away. A
		// SecurityException from startForeground is caught, and the transfer then goes on without
		// foreground status.
		try {
			if (ASlocalInfo.getModel() != null && ASlocalInfo.getModel().equals("ZTE C2017")) {
				notification.flags = 0x80000000 | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
			} else if (isMifavorLauncher(this)) {
				notification.flags = 0x10000000 | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
			} else {
				notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
			}
			startForeground(11, notification);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels only the engine for the current mode, so backupMode must not change between
	 * startTransfer and this call.
	 */
	public void stopTransfer() {
		if (this.backupMode) {
			backupEngine.cancel();
		} else {
			restoreEngine.cancel();
		}
		clearNotification();
		CloudBackupService.isRunning = false;
	}

	/**
	 * stopForeground(true) removes the foreground notification, and cancelAll also drops any other
	 * notification this app posted.
	 */
	public void clearNotification(){
		ASlog.debugTagged(TAG, "clearNotification");
		CloudBackupService.isRunning = false;
		stopForeground(true);
		notificationManager.cancelAll();
	}

	public BaseCloudEngine getCurrentEngine() {
		if (this.backupMode) {
			return backupEngine;
		}else {
			return restoreEngine;
		}
	}

	/**
	 * In backup mode this cancels the OSS transfer, not a resumable pause.
	 */
	public void pauseTransfer() {
		if (this.backupMode) {
			backupEngine.cancelOssTransfer();
		} else {
			restoreEngine.pause();
		}
	}

	/**
	 * Both engines get the network type whatever the mode, so a later mode switch keeps it.
	 */
	public void setNetworkType(CloudBackupConst.NETWORK_TYPE networkType){
		backupEngine.setNetworkType(networkType);
		restoreEngine.setNetworkType(networkType);
	}

	/**
	 * isRunning is raised before the engine starts. autoBackupEnabled is applied only in backup
	 * mode, after startEngine.
	 */
	public void startTransfer(List<CloudTransItem> list, int fileSize, boolean autoBackupEnabled) {
		CloudBackupService.isRunning = true;
		if (this.backupMode){
			backupEngine.startEngine(list, fileSize);
			backupEngine.setAutoBackupEnabled(autoBackupEnabled);
			showForegroundNotification(this, CloudBackupTransActivity.class, getString(R.string.cloud_backup_running));
		} else {
			restoreEngine.startEngine(list, fileSize);
			showForegroundNotification(this, CloudBackupTransActivity.class, getString(R.string.cloud_restore_running));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (binder == null) {
			binder = new MyBinder();
		}
		bindCount++;
		ASlog.debugTagged(TAG, "service bindCount onBind:" + bindCount);
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		backupEngine = new CloudBackupEngine(this);
		restoreEngine = new CloudRestoreEngine(this);
		EventBus.getDefault().register(this);
		ASlog.debugTagged(TAG, "service create");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ASlog.debugMsg("service onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * Tears down both engines, stops EventBus delivery, releases the shared picture and video
	 * provider instances and removes the notification.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		CloudBackupService.isRunning = false;
		binder = null;
		backupEngine.destroy();
		restoreEngine.destroy();
		EventBus.getDefault().unregister(this);
		ASpicProvider.releaseInstance();
		ASvideoProvider.releaseInstance();
		clearNotification();
		ASlog.debugTagged(TAG, "cloudbackupservice onDestroy");
	}

	/**
	 * Delivered on the main thread by EventBus when an engine reports completion; it resets the
	 * running flag and notification as stopTransfer does, but cancels no engine.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvtComplete(EvtComplete evt) {
		ASlog.debugTagged(TAG, "onEvtComplete");
		CloudBackupService.isRunning = false;
		clearNotification();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		bindCount++;
		ASlog.debugTagged(TAG, "service bindCount onRebind:" + bindCount);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		bindCount--;
		ASlog.debugTagged(TAG, "service bindCount onUnbind:" + bindCount);
		return super.onUnbind(intent);
	}

	public static boolean isRunning() {
		return isRunning;
	}

	public boolean isBackupMode() {
		return backupMode;
	}

	/**
	 * Asks only the backup engine, whatever the current mode.
	 */
	public boolean hasUnfinishedItems() {
		return backupEngine.hasPendingUpload();
	}

	public void setBackupMode(boolean backupMode) {
		this.backupMode = backupMode;
	}
}
