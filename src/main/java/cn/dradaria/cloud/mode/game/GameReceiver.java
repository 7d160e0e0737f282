/*
 * Listens for the game-mode broadcast and records in the application object whether a game is
 * running. When a game starts, it asks the sync service to cancel its working syncs. The
 * running-service check and the stop request run on a one-shot single-thread executor, off the
 * thread that called onReceive.
 */
package cn.dradaria.cloud.mode.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.cloud.CloudApplication;
import cn.dradaria.cloud.utils.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		LogUtil.d("GameReceiver onReceive:" + (intent == null ? "intent null" : intent.getAction()));

		if (intent == null) {
			return;
		}
		if ("cn.dradaria.action.GAME_MODE".equals(intent.getAction())) {
			// A missing extra counts as not running, so the flag is cleared.
			boolean isGameModeRunning = intent.getBooleanExtra("isRunning", false);
			LogUtil.d("GameReceiver isGameModeRunning=" + isGameModeRunning);
			CloudApplication.getInstance().setGameRunning(isGameModeRunning);

			// Only entering game mode cancels syncs; leaving it just updates the flag and restarts
			// nothing.
			if (isGameModeRunning) {
				cancelAllWorkingSync(context);
			}

		}

	}

	void cancelAllWorkingSync(Context context) {
		LogUtil.d("GameReceiver cancelAllWorkingSync");
		// A new executor per call; the shutdown below lets the queued task finish and then frees
		// the thread.
		ExecutorService service = Executors.newSingleThreadExecutor();
		// Falls back to the application's context when the receiver is handed a null context.
		final Context appContext = (context!=null) ? context.getApplicationContext(): CloudApplication.getInstance().getApplicationContext();
		service.execute(new Runnable() {
			@Override
			public void run() {
				try {
					LogUtil.d("thread name=" + Thread.currentThread().getName());
					// Nothing is sent when the sync service class is not among the running
					// services.
					if (!StopSyncUtil.isServiceRunning("cn.dradaria.cloud.sync.service.IntentSyncService")) {
						LogUtil.d("intentsyncservice is not running");
						return;
					}
					LogUtil.d("start sync in intentsyncservice");
					StopSyncUtil.stopSyncService(appContext);
					LogUtil.d("cancelAllWorkingSync:startService");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		service.shutdown();
	}

}
