/*
 * Serves sync requests from binder clients and reacts to network, battery, power and job events. A
 * client request goes through checkAndSync, then syncWithCtrl, then doSync. Along the way it is
 * checked for an account, the module's enabled flag, the minimum gap since the last sync and
 * network availability, and then a SyncTaskEngine is queued on the shared TaskManager. Environment
 * events call syncAll, which runs the same checks for every sync module. Callbacks are kept per
 * module token in listenerMap as SyncCallbackDispatcher objects, which get errors and progress
 * when no direct callback is passed. StatusListenerManager tracks which modules are running.
 */
package cn.dradaria.cloud.sync.framework;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.statistic.ZteTrackManager;
import cn.dradaria.cloud.net.NetCtrl;
import cn.dradaria.cloud.service.common.CloudManager;
import cn.dradaria.cloud.service.common.Module;
import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.common.ISyncCallback;
import cn.dradaria.cloud.sync.common.ISyncManager;
import cn.dradaria.cloud.sync.common.SyncListener;
import cn.dradaria.cloud.sync.common.SyncModuleCtrl;
import cn.dradaria.cloud.sync.common.SyncStatus;
import cn.dradaria.cloud.sync.service.SyncBatteryManager;
import cn.dradaria.cloud.sync.service.SyncEnvironmentMonitor;
import cn.dradaria.cloud.sync.task.StatusListener;
import cn.dradaria.cloud.sync.task.SyncAsyncTask;
import cn.dradaria.cloud.sync.task.TaskManager;
import cn.dradaria.cloud.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ISyncManagerIml extends ISyncManager.Stub implements SyncEnvironmentMonitor {
	
	private final Context context;
	private TaskManager taskManager;
	private StatusListenerManager statusListenerManager;
	/**
	 * Keyed by module token. Entries are added by regeditSyncListener and removed by
	 * unregeditSyncListener or release.
	 */
	private Map<String, SyncCallbackDispatcher> listenerMap;
	
	public ISyncManagerIml(Context context, StatusListener statusListener) {
		super();
		this.context = context;
		taskManager = TaskManager.getInstance();
		statusListenerManager = new StatusListenerManager(context, statusListener);
		listenerMap = new HashMap<String, SyncCallbackDispatcher>();
	}
	
	private void doSync(SyncModule syncModule,
			int triggerEvent, ISyncCallback syncListener)
			throws RemoteException {
		// If the module already has a task running, no second task is queued. The caller's
		// dispatcher instead gets a progress update carrying the current time.
		if (!statusListenerManager.isModuleWorking(syncModule)) {
			SyncOption option = SyncOption.SYNC;
			String token = syncModule.getToken();
			LogUtil.d("doSync token=" + token);
			String name = null;
			// Picks the name reported to the tracking call: known provider tokens map to fixed
			// names, and any other token becomes "Sync_" plus the token.
			if (token.equals("com.android.contacts")) {
				name = "ContactsSync";
			} else if (token
					.equals("com.android.messaging.datamodel.MessagingContentProviderZTE")) {
				name = "SmsSync";
			} else if (token.equals("cn.dradaria.notepad.provider.NotePad")) {
				name = "NotepadSync";
			}else if (token.equals("com.android.calendar")) {
				name = "CalendarSync";
			}else {
				name = "Sync_"+token;
			}

			ZteTrackManager.getInstance().startSync(name, triggerEvent);
			SyncAsyncTask task;
			try {
				task = new SyncTaskEngine(context, syncModule, triggerEvent,
						option);
				task.setListener(statusListenerManager);
				// The module is marked working before the task is queued, so a repeated request
				// arriving meanwhile takes the notifyProgress branch.
				statusListenerManager.markModuleWorking(syncModule);
				taskManager.addTask(task);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while building or queueing the task reaches the binder caller as a
				// RemoteException with no message.
				throw new RemoteException();
			}
		} else {
			notifyProgress(syncModule);
		}
		if (syncListener != null) {
			// isBinder is true here, so a new dispatcher is bound to the module rather than stored
			// in listenerMap.
			registerListener(syncModule.getToken(), syncListener, true);
		}
	}
	
	private void notifyException(SyncModule syncModule, int errorCode,
			String errorMessage) {
		// A null module, which syncByType can pass, finds no dispatcher, so nothing is reported.
		SyncCallbackDispatcher scd = syncModule == null ? null
				: listenerMap.get(syncModule.getToken());
		if (scd != null) {
			scd.onException(errorCode, errorMessage);
		}
	}
	
	private void notifyProgress(SyncModule syncModule) {
		SyncCallbackDispatcher scd = listenerMap.get(syncModule.getToken());
		if (scd != null) {
			// The time is sent in whole seconds under the last-sync key.
			long lastSync = System.currentTimeMillis() / 1000;
			SyncStatus status = new SyncStatus();
			status.putLong(SyncStatus.KEY_LAST_SYNC_TIME, lastSync);
			scd.onProgress(status);
		}
	}
	
	/**
	 * Returns false for an empty token, a token that is already in listenerMap, or a token whose
	 * module is missing or not a SyncModule. Otherwise it returns the status manager's
	 * registration result.
	 */
	private synchronized boolean registerListener(String token, ISyncCallback listener,
			boolean isBinder) throws RemoteException {
		if (!TextUtils.isEmpty(token)) {
			Module module;
			try (CloudManager manager = new CloudManager(context)) {
				module = manager.findModule(token);
			}
			boolean isExist;
			isExist = listenerMap.containsKey(token);
			// For a token already registered, the callback is added to the existing dispatcher. No
			// new registration is made, and the method falls through to return false.
			if (isExist) {
				SyncCallbackDispatcher scd = listenerMap.get(token);
				if (scd != null && listener != null) {
					scd.addCallback(listener);
				}
			}
			if (module != null && module instanceof SyncModule && !isExist) {
				SyncCallbackDispatcher scd = new SyncCallbackDispatcher(
						listener);
				// Only the non-binder path (regeditSyncListener) stores the dispatcher in
				// listenerMap, so notifyException and notifyProgress can find only those
				// dispatchers.
				if (isBinder) {
					scd.bindManager((SyncModule) module, statusListenerManager);
				} else {
					synchronized (this) {
						listenerMap.put(token, scd);
					}
				}
				return statusListenerManager.registerSyncListener(
						(SyncModule) module, scd);
			}
		}
		return false;
	}
	
	private void checkAndSync(SyncModule syncModule, int triggerEvent,
			ISyncCallback syncListener) throws RemoteException {
		// Each error goes to the caller's callback when one is given. Otherwise it goes to the
		// dispatcher registered for the module's token.
		if (NubiaAccountManager.getInstance(context).isAccountExist()) {
			SyncModuleCtrl smc = syncModule.createModuleCtrl(context,
					SyncModuleCtrl.HANDLER);
			if (smc.isSyncEnable()) {
				syncWithCtrl(syncModule, smc, triggerEvent, syncListener);
			} else {
				if (syncListener != null) {
					syncListener.onException(ErrorCode.SYNC_DISABLE.getCode(),
							ErrorCode.SYNC_DISABLE.getMessage(context));
				} else {
					notifyException(syncModule, ErrorCode.SYNC_DISABLE.getCode(),
							ErrorCode.SYNC_DISABLE.getMessage(context));
				}
			}
		} else {
			if (syncListener != null) {
				syncListener.onException(ErrorCode.ACCOUNT_NOT_EXISTS.getCode(),
						ErrorCode.ACCOUNT_NOT_EXISTS.getMessage(context));
			} else {
				notifyException(syncModule, ErrorCode.ACCOUNT_NOT_EXISTS.getCode(),
						ErrorCode.ACCOUNT_NOT_EXISTS.getMessage(context));
			}
		}
	}
	
	/**
	 * The account is checked again here because syncAll and setSyncEnabled call this method
	 * directly, without going through checkAndSync.
	 */
	private synchronized void syncWithCtrl(SyncModule syncModule,
			SyncModuleCtrl smc, int triggerEvent, ISyncCallback syncListener)
			throws RemoteException {
		// The wait flag is set before any check, so it is set even when the request is then
		// rejected. syncAll without force picks up modules whose flag is set.
		smc.setIsWaitSync(true);
		long last_sync = smc.getLastSyncTime();
		long currTime = System.currentTimeMillis() / 1000;
		if (NubiaAccountManager.getInstance(context).isAccountExist()) {
			// currTime is in whole seconds, and the gap must exceed 10 in either direction. For
			// example, a current time of 1000 against a last sync of 995 gives 5, which is
			// rejected as SYNC_TOO_FREQUENT.
			if (Math.abs(currTime - last_sync) > 10) {
				if (NetCtrl.isNetworkAvailable(context)) {
					doSync(syncModule, triggerEvent, syncListener);
				} else {
					if (syncListener != null) {
						callbackException(syncListener,
								ErrorCode.NETWORK_UNAVAILABLE.getCode(),
								ErrorCode.NETWORK_UNAVAILABLE
										.getMessage(context));
					} else {
						notifyException(syncModule,
								ErrorCode.NETWORK_UNAVAILABLE.getCode(),
								ErrorCode.NETWORK_UNAVAILABLE
										.getMessage(context));
					}
				}
			} else {
				if (syncListener != null) {
					callbackException(syncListener,
							ErrorCode.SYNC_TOO_FREQUENT.getCode(),
							ErrorCode.SYNC_TOO_FREQUENT.getMessage(context));
				} else {
					notifyException(syncModule,
							ErrorCode.SYNC_TOO_FREQUENT.getCode(),
							ErrorCode.SYNC_TOO_FREQUENT.getMessage(context));
				}
			}
		} else {
			if (syncListener != null) {
				callbackException(syncListener,
						ErrorCode.ACCOUNT_NOT_EXISTS.getCode(),
						ErrorCode.ACCOUNT_NOT_EXISTS.getMessage(context));
			} else {
				notifyException(syncModule,
						ErrorCode.ACCOUNT_NOT_EXISTS.getCode(),
						ErrorCode.ACCOUNT_NOT_EXISTS.getMessage(context));
			}
		}
	}
	
	/**
	 * Returns true if at least one module was attempted. A failure in one module is logged and the
	 * loop moves on to the next. Each call passes trigger event 0 and no callback, so errors reach
	 * registered dispatchers only.
	 */
	private boolean syncAll(boolean force) {
		List<SyncModule> list;
		try (CloudManager manager = new CloudManager(context)) {
			list = manager.getSyncModules();
		}
		boolean sync = false;
		for (SyncModule syncModule : list) {
			SyncModuleCtrl moduleCtrl = syncModule.createModuleCtrl(context,
					SyncModuleCtrl.HANDLER);
			if (moduleCtrl.isSyncEnable()) {
				if (force || moduleCtrl.isWaitSync()) {
					sync = true;
					try {
						LogUtil.d("jsmith syncAll: " + syncModule.getToken());
						syncWithCtrl(syncModule, moduleCtrl, 0, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return sync;
	}
	
	/**
	 * Stops queued tasks and working modules, drops all listeners, then schedules an idle check.
	 * It also clears listenerMap, so registrations must be made again afterwards.
	 */
	public void release() {
		if (taskManager != null) {
			taskManager.cancelAll();
		}
		if (statusListenerManager != null) {
			statusListenerManager.cancelAllWorkingModules();
			statusListenerManager.clearListeners();
			statusListenerManager.scheduleIdleCheck();
		}
		if (listenerMap != null) {
			listenerMap.clear();
		}
	}
	
	/**
	 * Connectivity, battery, power and generic triggers force a sync of every module, but only
	 * when the network is up and the battery check passes.
	 */
	public void onConnectivityChanged() {
		if (isSyncAllowed()) {
			syncAll(true);
		}
	}
	
	@Override
	public void onBatteryChanged() {
		if (isSyncAllowed()) {
			syncAll(true);
		}
	}
	
	@Override
	public void onJobScheduled() {
		LogUtil.d("jsmith:onJobScheduler");
		// Unlike the other event handlers, this one skips isSyncAllowed. syncWithCtrl still checks
		// network availability for each module.
		syncAll(true);
	}

	@Override
	public void setSyncEnabled(SyncType syncType, boolean enable) {
		SyncModule syncModule;
		try (CloudManager manager = new CloudManager(context)) {
			syncModule = manager.findSyncModule(syncType);
		}
		if (syncModule != null) {
			SyncModuleCtrl moduleCtrl = syncModule.createModuleCtrl(context,
					SyncModuleCtrl.HANDLER);
			moduleCtrl.setSyncEnable(enable);
			if (enable) {
				try {
					syncWithCtrl(syncModule, moduleCtrl, 1, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onPowerConnected() {
		if (isSyncAllowed()) {
			syncAll(true);
		}
	}

	@Override
	public long getLastSyncTime(String token) throws RemoteException {
		// Returns 0 for an empty token, an unknown token or a module that is not a SyncModule.
		long lastSyncTime = 0;
		if (!TextUtils.isEmpty(token)) {
			Module module;
			try (CloudManager manager = new CloudManager(context)) {
				module = manager.findModule(token);
			}
			if (module != null && module instanceof SyncModule) {
				SyncModuleCtrl smc = module.createModuleCtrl(context,
						SyncModuleCtrl.HANDLER);
				return smc.getLastSyncTime();
			}
		}
		return lastSyncTime;
	}

	@Override
	public void syncByModuleToken(String token, ISyncCallback syncListener)
			throws RemoteException {
		Module module;
		try (CloudManager manager = new CloudManager(context)) {
			module = manager.findModule(token);
		}
		if (module != null && module instanceof SyncModule) {
			SyncModule syncModule = (SyncModule) module;
			// Token-based requests use trigger event 2. The other client entry points use 1.
			int triggerEvent = 2;
			checkAndSync(syncModule, triggerEvent, syncListener);
		} else {
			// When the module is missing, only a direct callback hears about it, because there is
			// no token-keyed fallback here.
			if (syncListener != null) {
				syncListener.onException(
						ErrorCode.MODULE_NOT_EXISTS.getCode(),
						ErrorCode.MODULE_NOT_EXISTS.getMessage(context));
			}
		}
	}

	@Override
	public void sync(SyncModule syncModule, ISyncCallback syncListener)
			throws RemoteException {
		int triggerEvent = 1;
		checkAndSync(syncModule, triggerEvent, syncListener);
	}

	@Override
	public void syncByType(int type, ISyncCallback syncListener)
			throws RemoteException {
		SyncModule module;
		try (CloudManager manager = new CloudManager(context)) {
			SyncType st = SyncType.valueOf(type);
			module = manager.findSyncModule(st);
		}
		if (module != null) {
			int triggerEvent = 1;
			checkAndSync(module, triggerEvent, syncListener);
		} else {
			if (syncListener != null) {
				syncListener.onException(
						ErrorCode.MODULE_NOT_EXISTS.getCode(),
						ErrorCode.MODULE_NOT_EXISTS.getMessage(context));
			}else {
				// module is null on this path, so notifyException sends nothing.
				notifyException(module,
						ErrorCode.MODULE_NOT_EXISTS.getCode(),
						ErrorCode.MODULE_NOT_EXISTS.getMessage(context));
			}
		}
	}

	@Override
	public boolean unregeditSyncListener(String token,
			ISyncCallback syncListener) throws RemoteException {
		// The dispatcher comes from listenerMap, so only listeners added through
		// regeditSyncListener can be removed here.
		SyncListener syncListenerTemp = listenerMap.get(token);
		if (syncListenerTemp != null) {
			if (!TextUtils.isEmpty(token)) {
				Module module;
				try (CloudManager manager = new CloudManager(context)) {
					module = manager.findModule(token);
				}
				if (module != null && module instanceof SyncModule) {
					boolean result = statusListenerManager
							.unregisterSyncListener((SyncModule) module,
									syncListenerTemp);
					// The map entry is dropped only after the status manager confirms the
					// unregistration. Otherwise the method returns false and the entry stays.
					if (result) {
						synchronized (this) {
							listenerMap.remove(token);
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 有网络且电池状态满足条件时才允许同步
	 */
	private boolean isSyncAllowed() {
		return (NetCtrl.isNetworkAvailable(context)) && isBatteryOk();
	}

	private void callbackException(final ISyncCallback callback, int exeCode,
			String exeMessage) throws RemoteException {
		if (callback != null) {
			callback.onException(exeCode, exeMessage);
		}
	}
	
	private boolean isBatteryOk() {
		return SyncBatteryManager.isBatteryEnough(context);
	}
	
	@Override
	public void onSyncTrigger(){
		if (isSyncAllowed()) {
			syncAll(true);
		}
	}

	@Override
	public boolean regeditSyncListener(String token, ISyncCallback callback)
			throws RemoteException {
		return registerListener(token, callback, false);
	}
}
