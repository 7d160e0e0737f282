/*
 * Provides a lazily created, process-wide IPowerJob that runs a full sync for the job service.
 * startSync checks login, network and battery. It then builds a tracker that registers one
 * listener per sync-enabled module before asking the sync service to sync all enabled modules. The
 * callback fires when the last listener reports completion or an error, or at once if a check
 * fails. stopSync asks a running sync service to cancel its working syncs.
 */
package cn.dradaria.cloud.mode.power;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.cloud.CloudApplication;
import cn.dradaria.cloud.mode.game.StopSyncUtil;
import cn.dradaria.cloud.net.NetCtrl;
import cn.dradaria.cloud.service.common.CloudManager;
import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.sync.common.SyncListener;
import cn.dradaria.cloud.sync.common.SyncManager;
import cn.dradaria.cloud.sync.common.SyncModuleCtrl;
import cn.dradaria.cloud.sync.common.SyncStatus;
import cn.dradaria.cloud.sync.service.SyncBatteryManager;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PowerNative implements IPowerJob {
	private static final LazySingleton<IPowerJob> instance = new LazySingleton<IPowerJob>() {

		@Override
		protected IPowerJob create() {
			// Every call to getDefault after the first returns this same PowerProxy.
			return createProxy();
		}
	};

	private static IPowerJob createProxy() {
		return new PowerProxy();
	}

	public static IPowerJob getDefault() {
		return instance.get();
	}

	static private class PowerProxy implements IPowerJob {
		@Override
		public void stopSync() {
			LogUtil.d("stopSync");
			try {
				Context appContext = CloudApplication.getInstance().getApplicationContext();
				LogUtil.d("thread name=" + Thread.currentThread().getName());
				// The same check-then-cancel sequence as the game receiver, run on the caller's
				// thread.
				if (!StopSyncUtil.isServiceRunning("cn.dradaria.cloud.sync.service.IntentSyncService")) {
					LogUtil.d("intentsyncservice is not running");
					return;
				}
				LogUtil.d("start stop sync in intentsyncservice");
				StopSyncUtil.stopSyncService(appContext);
				LogUtil.d("cancelAllWorkingSync:startService");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		@Override
		synchronized public void startSync(final CallBack callBack) {
			try {
				Context context = CloudApplication.getInstance().getApplicationContext();
				// Each failed precondition reports completion at once, so the job service finishes
				// the job and schedules the next run.
				if (!PowerUtil.isAccountLogin(context)) {
					if (callBack != null) {
						callBack.onComplete();
					}
					return;
				}

				if (!NetCtrl.isNetworkConnected(context)) {
					if (callBack != null) {
						callBack.onComplete();
					}
					return;
				}
				if (!SyncBatteryManager.isBatteryEnough(context)) {
					if (callBack != null) {
						callBack.onComplete();
					}
					return;
				}

				// Listeners are registered before the start request is sent, so each module's
				// listener is in place before the service is asked to sync.
				SyncTracker tracker = new SyncTracker(context, callBack);
				tracker.startAllModules();

				// If the start request failed, each registered module is marked finished; this
				// unregisters its listener and, after the last one, fires the callback.
				if (!startSyncService(context)) {
					for (String token : tracker.listeners.keySet()) {
						tracker.onModuleFinished(token);
					}
					return;
				}

				// Stores the current time in milliseconds under TimeLag, only after the start
				// request was sent.
				SharedPreferencesCtrl ctrl = new SharedPreferencesCtrl(context, "SyncTimeLagFile");
				long nowTime = System.currentTimeMillis();
				ctrl.put("TimeLag", nowTime);

			} catch (Exception e) {
				e.printStackTrace();
				if (callBack != null) {
					callBack.onComplete();
				}
			}
		}


		public PowerProxy() {

		}

		public interface INotify {
			void onModuleFinished(String token);
		}

		// Waits until every sync-enabled module has reported completion
		static class SyncTracker implements INotify {
			/**
			 * Keyed by module token; a concurrent map lets startSync iterate the keys while
			 * onModuleFinished removes them.
			 */
			protected Map<String, SyncListener> listeners = new ConcurrentHashMap<>();
			private Context context;
			protected CallBack callBack;
			SyncManager syncManager = null;
			CloudManager cloudManager;

			public SyncTracker(Context c, CallBack callback) {
				context = c;
				callBack = callback;
				syncManager = new SyncManager(c);
				cloudManager = new CloudManager(c);
			}


			@Override
			public void onModuleFinished(String token) {
				LogUtil.d("zhangsan:over module=" + token);
				try {
					// A token that was already removed skips the unregister step.
					if (listeners.containsKey(token)) {
						SyncListener listener = listeners.get(token);
						listeners.remove(token);
						syncManager.unregeditSyncListener(token, listener);
						LogUtil.d("zhangsan:unregeditSyncListener module=" + token);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.d("zhangsan:unregeditSyncListener Exception module=" + token);
				}
				// With three modules registered, the first two reports only shrink the map, and
				// the third empties it and fires the callback.
				if (listeners.isEmpty()) {
					if (callBack != null) {
						callBack.onComplete();
					}
				}

			}


			public void startAllModules() throws Exception {
				// Only modules whose control reports sync enabled get a listener, so disabled
				// modules are never waited for.
				List<SyncModule> modules = cloudManager.getSyncModules();
				SyncJobListener listener = null;
				for (SyncModule module : modules) {
					SyncModuleCtrl ctrl = module.createModuleCtrl(context, SyncModuleCtrl.HANDLER);
					if (ctrl.isSyncEnable()) {
						String moduleToken = module.getToken();
						LogUtil.d("zhangsan:regeditSyncListener moduleToken=" + moduleToken);
						// SyncJobListener is abstract, so an empty anonymous subclass is created
						// for each module.
						listener = new SyncJobListener(moduleToken, this) {

						};
						putListener(moduleToken, listener);
					}
				}
				// With no enabled modules, the callback fires here, and startSync still goes on to
				// send the start request.
				if (listeners.isEmpty()) {
					if (callBack != null) {
						callBack.onComplete();
					}
					return;
				}
				// Listeners are registered with the sync manager only after the whole map is
				// built.
				for (Map.Entry<String, SyncListener> entry : listeners.entrySet()) {
					syncManager.regeditSyncListener(entry.getKey(), entry.getValue());
				}
			}

			public void putListener(String token, SyncListener listener) {
				listeners.put(token, listener);
			}
		}

		/**
		 * Forwards one module's end to the tracker; notify is cleared after the first report, so
		 * each listener reports at most once.
		 */
		abstract static class SyncJobListener implements SyncListener {
			String moduleToken;
			INotify notify;

			public SyncJobListener(String token, INotify n) {
				moduleToken = token;
				notify = n;
			}


			@Override
			public void onProgress(SyncStatus status) {
				//Nothing to do.
			}


			@Override
			public void onComplete(SyncStatus status) {
				LogUtil.d("zhangsan:SyncJobListener:onComplete:Syncstatus:" + (status != null ? status.getLong(SyncStatus.KEY_LAST_SYNC_TIME, 0) : "") + "isLastSyncTime=" + (status != null ? status.getInt("isLastSyncTime", 0) : "") + "mMoudle=" + moduleToken);
				// A completion counts only when isLastSyncTime is 0 or missing; a non-zero value
				// is ignored and the tracker keeps waiting.
				if (status != null && status.getInt("isLastSyncTime", 0) == 0) {
					if (notify != null) {
						notify.onModuleFinished(moduleToken);
						notify = null;
					}
				}
			}


			@Override
			public void onException(int errCode, String message) {
				LogUtil.d("zhangsan:SyncJobListener:onException:errorCode=" + errCode + ":message=" + message + "mMoudle=" + moduleToken);

				// An error ends the module's wait just as a counted completion does.
				if (notify != null) {
					notify.onModuleFinished(moduleToken);
					notify = null;
				}

			}


			@Override
			public long progressInterval() {
				// The progress interval is 0; onProgress does nothing here.
				return 0;
			}
		}

		public boolean startSyncService(Context context) {
			if (context == null) {
				return false;
			}
			boolean startResult = false;
			try {
				Intent intent = new Intent("nubia.cloud.sync.SyncManager");
				intent.setPackage("com.talletia.cloud");
				Bundle bundle = new Bundle();
				// Asks the service to sync all enabled modules under the job-service condition;
				// true means only that startService did not throw.
				bundle.putInt(SyncManager.KEY_SYNC_CONDITION, SyncManager.SYNC_ALL_ENABLE_FOR_JOBSERVICE);
				intent.putExtras(bundle);
				context.startService(intent);
				startResult = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return startResult;
		}
	}


	private PowerNative() {

	}

	/**
	 * get() creates the value under the lock on the first call, so concurrent first calls still
	 * share one instance.
	 */
	private static abstract class LazySingleton<T> {
		private T value;

		public final T get() {
			synchronized (this) {
				if (value == null) {
					value = create();
				}
				return value;
			}
		}

		protected abstract T create();

	}
}
