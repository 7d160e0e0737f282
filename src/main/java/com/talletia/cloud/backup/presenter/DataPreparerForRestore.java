package com.talletia.cloud.backup.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.braranor.backup.application.AppsGetAppsInfo;
import com.braranor.backup.application.BackupAppInfo;
import com.braranor.httpd.utils.FileSizeUtil;
import com.braranor.log.ASlog;
import com.braranor.util.BuildConfigHelper;
import com.braranor.weshare.cpnew.CpType;
import com.braranor.weshare.cpnew.SubFile;
import com.talletia.cloud.backup.module.aliOss.OssService;
import com.talletia.cloud.backup.module.aliOss.utils.OssConfig;
import com.talletia.cloud.backup.module.engine.restore.download.CLoadUtility;
import com.talletia.cloud.backup.module.entity.CloudTransItem;
import com.talletia.cloud.backup.module.entity.CloudTransParentItem;
import com.talletia.cloud.backup.presenter.dataCollector.AppInfoOnServer;
import com.talletia.cloud.backup.presenter.dataCollector.CloudBackupDataCollector;
import com.talletia.cloud.backup.presenter.dataCollector.CollectCallback;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryItem;
import com.talletia.cloud.backup.ui.entity.CloudSelectType;
import com.talletia.cloud.utils.CloudBackupStatusHelper;
import com.talletia.cloud.utils.CloudBackupType;
import com.talletia.cloud.utils.CloudBackupUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the restore list from the server backup history. Local data is collected first, then
 * compared with the server entries in a background task. The result goes to PrepareCallback on the
 * main thread.
 */
public class DataPreparerForRestore implements CollectCallback {

	private static final String TAG = "DataPreparerForRestore";

	private Context appContext;
	private Map<String, ArrayList<CloudBackupHistoryItem>> dataOnServer;
	private PrepareCallback callback;
	private int itemCount = 0;
	private long totalSize;
	private ArrayList<CloudTransItem> restoreItems = new ArrayList<CloudTransItem>();
	private ArrayList<CloudSelectType> selectTypes;
	private ArrayList<BackupAppInfo> appsOnPhone;
    private CloudBackupDataCollector dataCollector;
    private RestoreTask restoreTask;
    private List<CloudTransItem> collectedItems;
    private String ossPrefix;

	/**
	 * A collector is created only when the server map has entries. Its types are the map's keys,
	 * so only those categories are scanned locally.
	 */
	public DataPreparerForRestore(Context context, Map<String, ArrayList<CloudBackupHistoryItem>> dataOnServer,
			ArrayList<CloudSelectType> selectedTypes, String ossPrefix) {
		appContext = context.getApplicationContext();
		this.dataOnServer = dataOnServer;
		this.selectTypes = selectedTypes;
		this.ossPrefix = ossPrefix;
		if(hasData()){
			dataCollector = new CloudBackupDataCollector(context, true,
					CloudBackupUtils.getStringArrayFromSet(dataOnServer.keySet()));
			dataCollector.setCallback(this);
		}
		
	}

	private boolean hasData() {
		return dataOnServer != null && dataOnServer.size() > 0;
	}
	
	public void setCallback(PrepareCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Once the restore task exists, only that task is cancelled. Before then, cancelling stops the
	 * collector's work instead.
	 */
	public void cancel() {
		if (restoreTask != null) {
			restoreTask.cancel(true);
		} else if (dataCollector != null) {
			dataCollector.cancelAll();
		}
	}
	
	@Override
	public void onCollectFinish(String masterType, int itemNum, long totalSize, boolean finished, long sdCardSize) {
		// Partial progress reports are ignored; the restore list is built only on the final
		// report.
		if (!finished) {
			return;
		}
		ASlog.debugTagged(TAG, "onCollectFinish");
		// When nothing was collected locally, an empty list is used. findCollectedFiles then finds
		// no match, and every server file of a plain type is kept.
		if ((itemNum != 0) && (totalSize != 0)) {
			collectedItems = dataCollector.getCpItems(null).first;
		} else {
			collectedItems = new ArrayList<CloudTransItem>(0);
		}
		// Only the latest task may deliver. An earlier one is cancelled before a new one is started;
		// the tasks build the list one at a time, and one cancelled before its turn does nothing.
		if (restoreTask != null) {
			restoreTask.cancel(true);
		}
		restoreTask = new RestoreTask();
		synchronized (this) {
			restoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private class RestoreTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			synchronized (restoreItems) {
				if (isCancelled()) {
					return null;
				}
				// Shared result fields are reset so a rerun does not add to the previous list or
				// totals.
				restoreItems.clear();
				itemCount = 0;
				totalSize = 0;
				if (dataOnServer == null || dataOnServer.size() == 0) {
					ASlog.errorTagged(TAG, "dataOnServer == null || dataOnServer.size() == 0");
					return null;
				}
				//restore order is sequeue of selectTypes
				for (CloudSelectType type : selectTypes) {
					addItemsOfType(type, dataOnServer.get(type.getPrimaryType()));
				}
				return null;
			}
		}

		private void addItemsOfType(CloudSelectType type, ArrayList<CloudBackupHistoryItem> dataOnServer) {
			int itemAdded;
			if (type.getPrimaryType().equals("app")) {
				itemAdded = addAppItems(dataOnServer);
			} else if ("systemData".equals(type.getPrimaryType())) {
				itemAdded = addSystemDataItems(dataOnServer, type);
			} else {
				itemAdded = addNoBackupItems(type.getPrimaryType(), dataOnServer);
			}
			itemCount += itemAdded;
		}
		
		/**
		 * Entries whose folder maps to CpType code 70 are moved to the end, in their original
		 * order. The list is changed in place, so the caller's list is reordered too.
		 */
		private void moveAppItemsToEnd(ArrayList<CloudBackupHistoryItem> list ) {
			if (list != null && list.size() > 0) {
				ArrayList<CloudBackupHistoryItem> app = new ArrayList<CloudBackupHistoryItem>();
				for (int idx = 0; idx < list.size(); idx++) {
					CloudBackupHistoryItem data = list.get(idx);
					String path = data.getPath();
					String folderName = CloudBackupUtils.getFolderTypeFromKey(path);
					Integer cpType = CpType.getCodeByName(folderName);
					if(cpType != null && cpType == 70) {
						app.add(list.get(idx));
					}
				}
				if (app.size() > 0) {
					list.removeAll(app);
					list.addAll(app);
				}
			}
		}
		
		/**
		 * Entries are skipped when their size is 0 or less, their folder or CpType is unknown, or
		 * the sub type is not selected. Returns the number of files kept; the parent total counts
		 * sub items instead.
		 */
		private int addSystemDataItems(ArrayList<CloudBackupHistoryItem> dataOnServer, CloudSelectType type) {
			int count = 0;
			long totalSizeOfSystem = 0;
			int pitemNum = 0;
			moveAppItemsToEnd(dataOnServer);
			CloudTransParentItem parent = new CloudTransParentItem("systemData");
			parent.setName(appContext.getString(CloudBackupType.getNameByType("systemData")));
			if (dataOnServer != null && dataOnServer.size() > 0) {
				CloudTransItem subItem = null;
				int currentCpType = -1;
				
				for (CloudBackupHistoryItem data : dataOnServer) {
					if (data.getSize() <= 0) {
						ASlog.errorTagged(TAG, "addSystemDataItems size 0");
						continue;
					}
					String path = data.getPath();
					String folderName = CloudBackupUtils.getFolderTypeFromKey(path);
					if (folderName == null) {
						ASlog.errorTagged(TAG, " folderName null");
						continue;
					}
					Integer cpType = CpType.getCodeByName(folderName);
					ASlog.debugTagged(TAG, "addSystemDataItems folderName:" + folderName + "--cpType:" + cpType);
					if (cpType == null) {
						ASlog.errorTagged(TAG, " cpType null");
						continue;
					}
					if (!CloudBackupStatusHelper.getInstance()
							.isSubTypeSelected(type, String.valueOf(cpType))) {
						ASlog.errorTagged(TAG, " cpType not selected,so don't resore");
						continue;
					}
					totalSizeOfSystem += data.getSize();
					count++;
					// Only consecutive entries of the same CpType share a sub item. For types A,
					// A, B, A this gives three sub items (A, B, A) holding 4 files.
					if (currentCpType != cpType || subItem == null) {
						subItem = new CloudTransItem();
						subItem.setTitle(CloudBackupUtils.getShowNameFromCpType(appContext, cpType));
						subItem.setItemType(cpType);
						subItem.setItemNum(1);
						subItem.updateTiming(true, data.getSize());
						subItem.setParentItem(parent);
						restoreItems.add(subItem);
						subItem.addSubFile(new SubFile(data.getPath(), false, false));
						currentCpType = cpType;
						pitemNum++;
						parent.setTotal(pitemNum);
					} else {
						subItem.addSubFile(new SubFile(data.getPath(), false, false));
					}
				}
				
			}
			parent.setTotalSize(totalSizeOfSystem);
			totalSize += totalSizeOfSystem;
			ASlog.debugTagged(TAG, "addSystemDataItems:" + pitemNum + "--totalSize:" + totalSizeOfSystem);
			return count;
		}

		/**
		 * Keeps server files whose resolved restore path matches no collected local file of this
		 * type. The comparison ignores case. All kept files go into one item. For example, 5
		 * server files with 2 found locally give one item with 3 files; with 0 kept, no item is
		 * added.
		 */
		private int addNoBackupItems(String type, ArrayList<CloudBackupHistoryItem> dataOnServer) {
			List<SubFile> rootList = new ArrayList<SubFile>();
			CloudTransItem rootTrans = null;
			long size = 0;
			List<SubFile> collectedFiles = findCollectedFiles(type);
			for (CloudBackupHistoryItem item : dataOnServer) {
				boolean add = true;
				String remoteServerPath = CLoadUtility.resolveRestorePath(item.getRelativePath());
				if (null != collectedFiles) {
					for (SubFile subFilew : collectedFiles) {
						if (subFilew.getPath().equalsIgnoreCase(remoteServerPath)) {
							add = false;
							break;
						}
					}
				}
				if (add) {
					rootList.add(new SubFile(item.getPath(), false, false,item.getSize()));// root
					ASlog.debugTagged(TAG, "addNoBackupItems root.add :" + item.getPath());
					size += item.getSize();
				}
			}
			if (rootList.size() > 0) {
				rootTrans = new CloudTransItem();
				rootTrans.setTypeStr(type);
				// Only "notes" gets item type 96; other types keep the default item type.
				if("notes".equals(type)){
					rootTrans.setItemType(96);
				}
				rootTrans.setItemNum(rootList.size());
				rootTrans.setTitle(appContext.getString(CloudBackupType.getNameByType(type)));
				rootTrans.setSubFiles(rootList);
				CloudTransParentItem parentItem = new CloudTransParentItem(rootTrans.getTitle(), 
						rootTrans.getTypeStr(), rootTrans.getItemNum(), size);
				rootTrans.setParentItem(parentItem);
				restoreItems.add(rootTrans);
			}
			totalSize += size;
			ASlog.debugTagged(TAG, "addNoBackupItems:" + type + "--num:" + rootList.size());
			return rootList.size();
		}

		/**
		 * Installed apps are left out. Plain APK entries are sized by their own file. The app
		 * store entry is a JSON list read from OSS, and its apps are sized from the app store's
		 * reply.
		 */
		private int addAppItems(ArrayList<CloudBackupHistoryItem> dataOnServer) {
			ArrayList<CloudBackupHistoryItem> copyOfList = new ArrayList<CloudBackupHistoryItem>(dataOnServer);
			long maxAppSize = 0;
			long totalSizeOfApp = 0;
			int num = 0;
			// app数据迁移
			CloudTransParentItem parent = new CloudTransParentItem("app");
			parent.setName(appContext.getString(CloudBackupType.getNameByType("app")));

			int index = -1;
			CloudBackupHistoryItem appStoreHistoryItem = null;

			// If several entries are app store lists, index ends on the last one, and only that
			// one is moved to the end.
			for (int idx = 0; idx < copyOfList.size(); idx++) {
				CloudBackupHistoryItem data = copyOfList.get(idx);
				if (data.isAppStoreApk()) {
					index = idx;
					appStoreHistoryItem = data;
				}
			}
			if (index != -1) {
				ASlog.debugTagged(TAG, "compareDataForApp before remove:" + copyOfList.size() + "--index:" + index);
				copyOfList.remove(index);
				ASlog.debugTagged(TAG, "compareDataForApp after remove:" + copyOfList.size());
				copyOfList.add(appStoreHistoryItem);
				ASlog.debugTagged(TAG, "compareDataForApp after add:"
						+ copyOfList.get(copyOfList.size() - 1).isAppStoreApk());
			}

			for (CloudBackupHistoryItem item : copyOfList) {
				if (item.isAppStoreApk()) {
					OssService ossService = OssService.create(appContext, OssConfig.getBackupConfig().getOssEndpoint(),
							OssConfig.getBackupConfig().getBucketName(), ossPrefix);
					ASlog.debugTagged(TAG, "compareDataForApp start get Json array");
					// This is a blocking read, allowed here because it runs on the background
					// thread.
					String storeAppsJson = ossService.getFileContent(item.getPath(), false);
					if (!TextUtils.isEmpty(storeAppsJson)) {
						try {
							JSONArray jsonArray = new JSONArray(storeAppsJson);
							ArrayList<JSONObject> appsFromStore = new ArrayList<JSONObject>();
							if(BuildConfigHelper.isDebugBuild()){
								CloudBackupUtils.saveAppOnStoreToSD(storeAppsJson, appContext);
							}
							ASlog.debugTagged(TAG, "compareDataForApp start get Json array:" + jsonArray.length());
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject appObj = (JSONObject) jsonArray.get(i);
								String packageName = appObj.getString("pkgName");
								String appName = appObj.getString("appName");
								if (packageName == null
										|| isAppInLocal(packageName)) {
									ASlog.errorTagged(TAG, "compareDataForApp app store not add:" + packageName
											+ "--appName:" + appName);
									continue;
								}
								appsFromStore.add(appObj);
								CloudTransItem subItem = new CloudTransItem();
								subItem.setTitle(appName);
								subItem.setItemType(150);
								subItem.setItemNum(1);
								// Each app from the store list is timed with the size of the whole
								// list file, not the app's own size.
								subItem.updateTiming(true, item.getSize());
								subItem.setParentItem(parent);
								// Store apps have no file path. The package name is held in the
								// backup path, and the app name in the thumb path.
								SubFile subFile = new SubFile(null, false, false);
								subFile.setBackupPath(packageName);
								subFile.setThumbPath(appName);
								subItem.addSubFile(subFile);
								restoreItems.add(subItem);
								num++;
								ASlog.debugTagged(TAG, "compareDataForApp root.add :" + appObj.getString("appName")
										+ "--pkg:" + packageName);
							}
							// query app store server
							if (appsFromStore.size() > 0) {
								ASlog.debugTagged(TAG, "start get info from app store:" + appsFromStore.size());
								ArrayList<String> packageNames = new ArrayList<String>(appsFromStore.size());
								for (JSONObject o : appsFromStore) {
									packageNames.add(o.getString("pkgName"));
								}
								Pair<Boolean, JSONArray> result = AppStoreAccesser.queryOnAppStore(packageNames);
								if (result.second == null) {
									// With no reply array, sizing is skipped for this list. Items
									// already added stay in restoreItems.
									continue;
								}
									
								for (int j = 0; j < result.second.length(); j++) {
									JSONObject obj = (JSONObject) result.second.get(j);
									long appSize = 0;
									// Both lower-case and capitalized keys are accepted in the
									// store reply.
									if (obj.has("size")) {
										appSize = FileSizeUtil.parseSize(obj.getString("size"));
									}else if(obj.has("Size")){
										appSize = FileSizeUtil.parseSize(obj.getString("Size"));
									}
									long localSize = 0;
									
									if (obj.has("identifier")) {
										localSize = getAppSizeFromStore(appsFromStore, obj.getString("identifier"));
									}else if(obj.has("Identifier")){//兼容大小写
										localSize = getAppSizeFromStore(appsFromStore, obj.getString("Identifier"));
									}
									// The larger of the store size and the size in the list file
									// is used. For example, store 20 MB against list 25 MB counts
									// as 25 MB.
									if (appSize < localSize)
										appSize = localSize;
									if (maxAppSize < appSize) {
										maxAppSize = appSize;
									}
									totalSizeOfApp += appSize;
								}
								ASlog.debugTagged(TAG, "return from server length:" + result.second.length()
										+ "--totalSize:" + totalSizeOfApp);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ASlog.errorTagged(TAG, "compareDataForApp ");
						}
					} else {
						ASlog.errorTagged(TAG, "compareDataForApp get Json array null");
					}
				} else {
					AppInfoOnServer apkInfo = item.getAppInfo();
					if (apkInfo != null) {
						String packageName = apkInfo.getPackageName();
						// 在迁移手机上如果有的话,不迁移
						if (packageName == null
								|| isAppInLocal(packageName)) {
							ASlog.errorTagged(TAG, "compareDataForApp not add pkg:" + packageName + "--name:"
									+ apkInfo.getAppName());
							continue;
						}
						CloudTransItem subItem = new CloudTransItem();
						subItem.setTitle(apkInfo.getAppName());
						subItem.setItemType(150);
						subItem.setItemNum(1);
						subItem.updateTiming(true, item.getSize());
						subItem.setParentItem(parent);
						subItem.addSubFile(new SubFile(item.getPath(), false, false, item.getSize()));
						restoreItems.add(subItem);
						num++;
						maxAppSize = maxAppSize < item.getSize() ? item.getSize() : maxAppSize;
						totalSizeOfApp += item.getSize();
						ASlog.debugTagged(TAG, "compareDataForApp root.add :" + item.getPath() + "--totalSize:"
								+ totalSizeOfApp);
					} else {
						ASlog.errorTagged(TAG, "compareDataForApp apkInfos null");
					}
				}
			}
			parent.setTotal(num);
			totalSize = totalSize + totalSizeOfApp + maxAppSize * 4 + (maxAppSize > 400 * 1024 * 1024 ? maxAppSize
					: 400 * 1024 * 1024);
			ASlog.debugTagged(TAG, "compareDataForApp-setItemNum:" + num + "--size:" + totalSize
					+ "--maxAppSize:" + maxAppSize);
			return num;
		}
		
		/**
		 * Returns 0 if the package is not found or the entry cannot be read.
		 */
		private long getAppSizeFromStore(ArrayList<JSONObject> appsFromStore, String packageName) {
			long result = 0;
			if (packageName == null || appsFromStore == null) {
				return result;
			}
			try {
				for (JSONObject singleObj : appsFromStore) {
					String pkg = singleObj.getString("pkgName");
					if (packageName.equals(pkg)) {
						return singleObj.getLong("size");
					}
				}
			} catch (Exception e) {
				ASlog.errorWithThrowable(TAG, "getAppSizeFromApkOnAppStoreFile failed packageName:" + packageName, e);
			}
			return result;
		}
		
		/**
		 * Installed apps are listed once, on first use, and cached for this preparer's lifetime.
		 * Apps installed later are not seen.
		 */
		private boolean isAppInLocal(String packageName){
			if (appsOnPhone == null) {
				appsOnPhone = new AppsGetAppsInfo().listInstalledApps(appContext, false);// 获取手机上已安装apk文件信息
				ASlog.debugTagged(TAG, "isAppInLocal-appOnPhone:" + appsOnPhone.size());
			}
			if (appsOnPhone == null) {
				return false;
			}
			boolean existInLocal = false;
			for (BackupAppInfo sdApp : appsOnPhone) {
				if (packageName.equals(sdApp.getPackageName())) {
					existInLocal = true;
					break;
				}
			}
			if(!existInLocal){
				ASlog.debugTagged(TAG, "isAppInLocal not:"+packageName);
			}else{
				return true;
			}
			return false;
		}
		
		/**
		 * Returns the sub files of the first collected item whose parent type string equals
		 * cptype, or null if there is none.
		 */
		private List<SubFile> findCollectedFiles(String cptype) {
			for (CloudTransItem item : collectedItems) {
				if (item.getParent().getTypeStr().equals(cptype)) {
					return item.getSubFiles();
				}
			}
			return null;
		}
		
		/**
		 * Runs on the main thread. The callback receives the restoreItems field itself, which the
		 * next run clears at its start.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(callback != null){
				callback.onPrepareFinish(restoreItems, itemCount, totalSize);
			}
		}
	}
	
	/**
	 * Only starts local collection. The restore list is built after onCollectFinish reports it has
	 * finished; with no collector (no server data) that report is made at once.
	 */
	public void startPrepare() {
		ASlog.debugTagged(TAG, "startPrepare");
		if (dataCollector == null) {
			onCollectFinish(null, 0, 0, true, 0);
			return;
		}
    	dataCollector.startAll();
	}

	public interface PrepareCallback {
		public void onPrepareFinish(ArrayList<CloudTransItem> list, int itemNum, long itemSize);
	}
}
