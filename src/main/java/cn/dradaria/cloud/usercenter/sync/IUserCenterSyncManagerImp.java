/*
 * Implements the remote sync-service binder. It lists the sync modules a client may show, starts a
 * module's sync on request, forwards module progress to one registered client callback, and
 * reports overall finder and sync switches. Module work runs on a private SyncThread with its own
 * Looper, and binder calls post message 1 (load), 2 (close) or 3 (attach callbacks) to its
 * handler. getSyncStatus blocks until message 1 has built showListJson, for at most 30 seconds.
 * The modules list and both maps are shared between binder threads and the worker.
 */
package cn.dradaria.cloud.usercenter.sync;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import cn.dradaria.cloud.service.common.CloudManager;
import cn.dradaria.cloud.service.common.Module;
import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.sync.common.SyncManager;
import cn.dradaria.cloud.sync.common.SyncModuleCtrl;
import cn.dradaria.cloud.usercenter.aidl.CloudItem;
import cn.dradaria.cloud.usercenter.aidl.IUserCenterSyncService;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;
import cn.dradaria.usercenter.aidl.ISyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class IUserCenterSyncManagerImp extends IUserCenterSyncService.Stub {
	/**
	 * Latest list from message 1; it stays null until the first load, and dispatch and close both
	 * check for that.
	 */
	private List<SyncModule> modules;
	private SyncManager syncManager;
	private CloudManager cloudManager;
	private Context context;
	/**
	 * Package name to module, filled by indexModules and never cleared, so querySyncInfo only
	 * finds modules seen in some earlier load.
	 */
	private HashMap<String, SyncModule> syncModuleMap;
	private HashMap<String, ISyncCallback> callbackMap;
	/**
	 * Package name to the listener registered with SyncManager, so later registrations only swap
	 * the client callback and close can unregister each one.
	 */
	private HashMap<String, SyncModuleCallback> moduleCallbackMap;
	private String showListJson;
	private Object lock = new Object();
	private SyncThread syncThread;
	private String packageName = "";
	private ISyncCallback syncCallback;
	private boolean resultReady;
	
	@Override
	public void exchangeBundle(Bundle input,Bundle bundle) throws RemoteException{
		if(LogUtil.DEBUG){
			LogUtil.d("nubiaCloud_usercenter", "cloudAllStatus:"+System.currentTimeMillis());
		}
		if(bundle==null){
			bundle=new Bundle();
		}
		SharedPreferencesCtrl sp=new SharedPreferencesCtrl(context, "cloud_account");
		boolean isFinderOnOff=sp.getBoolean("checked", false);
		boolean isSyncOnOff=false;
		CloudManager clioudManager = null;
		try {
			clioudManager = new CloudManager(context);
			List<SyncModule> modulelist = clioudManager.getSyncModules();
			// An exception ends the scan silently and keeps whatever isSyncOnOff has reached, so
			// an enabled first module still yields true if a later one throws.
			for (SyncModule module : modulelist) {
				SyncModuleCtrl moduleCtrl = module.createModuleCtrl(context, SyncModuleCtrl.HANDLER);
				String modeulName=module.getName();
				if(LogUtil.DEBUG){
					LogUtil.d("nubiaCloud_usercenter", "getName =:"+modeulName);
				}
				boolean visible=moduleCtrl.isVisible();
				if(visible){
					boolean isEnable=moduleCtrl.iSyncEnable();
					if(LogUtil.DEBUG){
						LogUtil.d("nubiaCloud_usercenter", "isSyncEnable =:"+isEnable);
					}
					if(isEnable){
						isSyncOnOff=true;
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (clioudManager != null) {
				clioudManager.close();
			}
		}
		bundle.putBoolean("isFinderOnOff", isFinderOnOff);
		bundle.putBoolean("isSyncOnOff", isSyncOnOff);
		if(LogUtil.DEBUG){
			LogUtil.d("nubiaCloud_usercenter", "cloudAllStatus:"+System.currentTimeMillis());
		}
	}
	@Override
	public synchronized void registerCallback(String packageName, ISyncCallback callBack) throws RemoteException{
		LogUtil.d_tag("nubiaCloudSync", " registSyncCallback packageName is " + packageName + " callBack is "
				+ callBack);

		this.packageName = packageName;
		this.syncCallback = callBack;
		syncThread.requestModuleSync();
		
	}
	@Override
	public String getSyncStatus() throws RemoteException{
		LogUtil.d("nubiaCloud_slowoperation", "requestShowList");
		synchronized (this) {
			showListJson = "";
			resultReady = false;
		}
		syncThread.requestLoadModules();
		this.waitForResult();

		return showListJson;
	}
	@Override
	public String querySyncInfo(String packageName,boolean isSyncEnable) throws RemoteException{
		LogUtil.d_tag("nubiaCloudSync", " syncItem packageName is " + packageName
				+ " enable is " + isSyncEnable);

		SyncModule module;
		synchronized (syncModuleMap) {
			module = syncModuleMap.get(packageName);
		}
		if (module != null) {
			Bundle bundal = new Bundle();
			bundal.putBoolean("key_is_sync_enable", isSyncEnable);
			module.start(context, bundal);
		}
		
		
		return "";
	}

	public IUserCenterSyncManagerImp(Context context) {

		this.context = context;
		syncManager = new SyncManager(this.context.getApplicationContext());
		cloudManager = new CloudManager(this.context.getApplicationContext());
		syncModuleMap = new HashMap<String, SyncModule>();
		callbackMap = new HashMap<String, ISyncCallback>();
		moduleCallbackMap = new HashMap<String, SyncModuleCallback>();
		syncThread = new SyncThread(this.context);
		syncThread.start();
	}

	private void indexModules(List<SyncModule> modules) {
		int count = modules.size();
		for (int i = 0; i < count; i++) {
			SyncModule module = modules.get(i);
			synchronized (syncModuleMap) {
				syncModuleMap.put(module.getModulePackageName(), module);
			}
		}
	}

	/**
	 * A null return comes only from an empty list. If modules exist but none is visible, the
	 * result is "[]".
	 */
	private String buildShowList(List<SyncModule> modules) {
		String showList = null;
		int count = modules.size();
		JSONArray jsonArray = null;
		if (count > 0) {
			jsonArray = new JSONArray();
		}
		for (int i = 0; i < count; i++) {
			SyncModule module = modules.get(i);
			if(!module.isVisible()){
				continue;
			}
			CloudItem cloudItem = new CloudItem();
			cloudItem.packageName = module.getModulePackageName();
			cloudItem.description = module.getDescription();
			cloudItem.title = module.getName();
			cloudItem.status = module.iSyncEnable();
			jsonArray.put(cloudItem.toJson());
			LogUtil.d_tag("nubiaCloudSync", " cloudItem.toString() is " + cloudItem.toString());

		}

		if (count > 0) {
			showList = jsonArray.toString();
			LogUtil.d_tag("nubiaCloudSync", " showList jsonArray is " + showList);
		}

		return showList;
	}

	/**
	 * Keeps only SyncModule instances and drops the gallery package, so it never reaches the show
	 * list, the index or callback dispatch.
	 */
	private List<SyncModule> loadSyncModules() {
		List<Module> cmoduleList = cloudManager.getAllModules();
		List<SyncModule> syncModulesList = new ArrayList<SyncModule>();
		int amoduleCount = cmoduleList.size();
		LogUtil.d_tag("nubiaCloudSync", " cmoduleList size is " + amoduleCount);
		for (int i = 0; i < amoduleCount; i++) {
			Module module = cmoduleList.get(i);
			if (module instanceof SyncModule) {
				LogUtil.d_tag("nubiaCloudSync", " module.getModulePackageName() is " + module.getModulePackageName());
				// do not include gallery syncmanager
		       if(!module.getModulePackageName().equals("com.android.gallery3d")){
				syncModulesList.add((SyncModule) module);
		       }
			}
		}

		return syncModulesList;
	}

	/**
	 * Re-waits with the time still left, so a wakeup without resultReady does not end early: woken
	 * after 12 s, it waits about 18 s more.
	 */
	private void waitForResult() {
		try {
			long deadline = System.currentTimeMillis() + 30 * 1000;
			synchronized (lock) {
				long remaining = 30 * 1000;
				while (!resultReady && remaining > 0) {
					lock.wait(remaining);
					remaining = deadline - System.currentTimeMillis();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void notifyResult() {
		synchronized (lock) {
			resultReady = true;
			lock.notifyAll();
		}
	}

	private class SyncThread extends Thread {
		private Object lock = new Object();
		private volatile Handler handler;
		private Context context;

		SyncThread(Context context) {
			this.context = context;
		}

		// waits until run() has created the handler
		private void waitForHandler() {
			synchronized(this){
				if(handler == null){
					try {
						wait(10 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Runs on the worker under its lock. A module whose registration throws RemoteException is
		 * skipped and not stored, so the next message 3 retries it.
		 */
		private void dispatchModuleCallbacks() {
			int count = 0;
			if (modules != null) {
				count = modules.size();
			}
			for (int i = 0; i < count; i++) {
				SyncModule module = modules.get(i);
				SyncModuleCallback callback = moduleCallbackMap.get(module.getModulePackageName());
				if (callback != null) {
					callback.setCallback(syncCallback);
					
				} else {
					callback = new SyncModuleCallback(context, module, syncCallback);
					LogUtil.d_tag("nubiaCloudSync", "mSyncManager is " + syncManager + " syncModule is " + module);
					try {
						syncManager.regeditSyncListener(module.getToken(), callback);
					} catch (RemoteException e1) {
						continue;
					}
					synchronized (moduleCallbackMap) {
						moduleCallbackMap.put(module.getModulePackageName(), callback);
					}
				}
			}
		}

		public void requestClose() {
			waitForHandler();
			if (handler != null) {
				// Message 2 makes the worker unregister listeners, close both managers and stop
				// its looper; the caller does not wait for it.
				handler.sendEmptyMessage(2);
			}
		}

		public void quitLooper() {
			waitForHandler();
			if (handler != null) {
				// Reached from inside message 2. quitSafely lets messages that are already due
				// finish before the loop ends.
				handler.getLooper().quitSafely();
			}
		}
		
		public void requestModuleSync() {
			waitForHandler();
			if (handler != null) {
				handler.sendEmptyMessage(3);
			}
		}
		
		public void requestLoadModules() {
			waitForHandler();
			if (handler != null) {
				handler.sendEmptyMessage(1);
			}
		}

		@Override
		public void run() {

			Looper.prepare();

			// Created after Looper.prepare so it is bound to this thread's queue.
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					super.handleMessage(msg);
					switch (msg.what) {
					case 1:// load modules
					{
						// Rebuilds modules, the index and showListJson together, then wakes
						// getSyncStatus.
						synchronized (lock) {
							modules = loadSyncModules();
							indexModules(modules);
							LogUtil.d_tag("nubiaCloudSync", "mSyncModulesList size is "
									+ modules.size());
							showListJson = buildShowList(modules);
						}
						notifyResult();
					}
						break;
					case 2:// close
					{
						LogUtil.d_tag("nubiaCloudSync", "COLOSE sync service");

						if (modules != null) {
							int count = modules.size();
							for (int i = 0; i < count; i++) {
								SyncModule module = modules.get(i);
								SyncModuleCallback callback = moduleCallbackMap.get(module
										.getModulePackageName());
								if (callback != null) {
									try {
										syncManager.unregeditSyncListener(module.getToken(), callback);
									} catch (RemoteException e) {
									}
								}
							}
						}
						// Cleared even when unregistering failed; after the looper stops, nothing
						// posted later is handled.
						moduleCallbackMap.clear();
						syncManager.close();
						cloudManager.close();
						quitLooper();
					}
						break;
					case 3:// sync
					{
						synchronized (lock) {
							dispatchModuleCallbacks();
						}
					}
						break;
					}
				}
			};
			synchronized(this){
				// Wakes a caller blocked in waitForHandler now that handler is set.
				notify();
			}
			Looper.loop();

		}
	}

	public void close() {
		syncThread.requestClose();
	}
	

}
