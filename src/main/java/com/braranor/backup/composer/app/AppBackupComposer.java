/*
 * Backs up installed apps, in one of two modes chosen by the constructor. With a destination path,
 * isRemote loads the app list once, guarded by paused, keeping only packages for which
 * sdcardPath.isBackupData holds and storing their total size in startTime. prepareOutputDir then
 * prepares the output folder and backs up each app through AppsAction. With a BackupParameter, the
 * list comes from the parameter and each entry goes to backupApplication. Both loops stop when
 * cancelled is set, clearing the flag, and stop at the first exception.
 */
package com.braranor.backup.composer.app;

import android.content.Context;

import com.braranor.backup.application.AppsAction;
import com.braranor.backup.application.AppsGetAppsInfo;
import com.braranor.backup.application.BackupAppInfo;
import com.braranor.backup.composer.BackupComposer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.ui.engine.BackupParameter;
import com.braranor.backup.utils.BackupSdcardPath;
import com.braranor.log.ASlog;
import com.util.XmlParseUtils;

import java.util.ArrayList;
import java.util.List;

public class AppBackupComposer extends BackupComposer {
	private AppsGetAppsInfo appsInfoLoader;
	//保存经过名单过滤后的载入的应用列表。
	private List<BackupAppInfo> appList = new ArrayList<BackupAppInfo>();
	private List<String> selectedPackages = null;

	private boolean skipExistingApk = false;
	private boolean useNewBackupMode = false;

	private boolean parameterMode = false;
	private BackupSdcardPath sdcardPath;
	
	
	public AppBackupComposer(Context context, String dest) {
		super(context);
		setBackupPath(dest);
		dataType = DataType.APPS; 
		appsInfoLoader = new AppsGetAppsInfo();
		parameterMode = false;
		ASlog.debugTagged("AppBackupComposer", "AppBackupComposer backupPath:" + dest);
	}

	/**
	 * If the value is null, parameterMode stays false, so isRemote falls back to loading the app
	 * list. No backup path or dataType is set by this constructor.
	 */
	public AppBackupComposer(Context context, BackupParameter backupParam) {
		super(context);

		if (backupParam.getValue() != null) {
			// The parameter's list itself becomes appList, and the unchecked cast trusts that its
			// elements are BackupAppInfo.
			appList = (List<BackupAppInfo>) backupParam.getValue();
			ASlog.debugTagged("AppBackupComposer", "AppBackupComposer backupParam appList:" + appList.size());
            dataType = DataType.APPS;
            
			appsInfoLoader = new AppsGetAppsInfo();
			parameterMode = true;
			
        } else{
        	ASlog.debugTagged("AppBackupComposer", "AppBackupComposer backupParam null");
        	appsInfoLoader = new AppsGetAppsInfo();
        }
	}
	
	@Override
	public boolean isRemote() {
		// In parameter mode the list is never reloaded and paused is not used, but errorCount and
		// logTag are set on every call.
		if (!parameterMode) {
			if (paused) {
				return true;
			}
			// sdcardPath is only assigned here, so backupAppsFromPath and loadAppsList depend on
			// isRemote having run in path mode.
			sdcardPath = BackupSdcardPath.getInstance(context);
			loadAppsList();
			paused = true;
		}
		errorCount = appList.size();
		logTag = "App";
		return true;
	}

	@Override
	public String getSubFolder() {
		return "App";
	}

	/**
	 * 备份数据到路径
	 *
	 */
	private int backupAppsFromPath() {
		// A non-zero result from preparing the folder is returned before any app is touched.
		int result = super.prepareOutputDir();
		if (result != 0) {
			return result;
		}
		ASlog.infoMsg("umeshare appList size =" + appList.size());

		//逐个备份。
		int rst = 8193;
		for (int i = 0; i < appList.size(); i++) {
			// Cancellation is checked before each app. The flag is cleared so a later run starts
			// fresh, and apps already backed up are left in place.
			if (true == cancelled) {
				cancelled = false;
				rst = 8195;
				return rst;
			}
			try {
				BackupAppInfo ai = appList.get(i);
				String packName = ai.getPackageName();
				ASlog.infoMsg("umeshare apk pkg =" + packName);
				sdcardPath.getSectionKeys(packName);
				// The apk is backed up unless skipExistingApk is on and isCheckSd reports the
				// package.
				boolean backupApk = !(skipExistingApk && sdcardPath.isCheckSd(packName));
				ASlog.infoMsg("umeshare applicationsBackupWithoutApk pkg =" + packName);
				// useNewBackupMode chooses backupApp, which receives the backupApk flag; otherwise
				// only app data is backed up.
				if (useNewBackupMode) {
					AppsAction.getInstance().backupApp(ai, this, backupApk);
				} else {
					AppsAction.getInstance().backupAppDataOnly(ai, this);
				}
				
			} catch (Exception e) {
				ASlog.errorMsg("umeshare backup pro exception");
				rst = 8194;
				return rst;
			}
		}
		return rst;
	}

	private int backupAppList() {
		ASlog.debugTagged("AppBackupComposer", "compose_Backupmmi");
		this.reportFinished();
		for (int i = 0; i < appList.size(); i++) {
				if (true == cancelled) {
					cancelled = false;
					return 8195;
				}
				
				try {
					BackupAppInfo info = appList.get(i);
					AppsAction.getInstance().backupApplication(info, this);
				} catch (Exception e) {
					ASlog.errorMsg("backup pro exception");
					return 8194;
				}
			}
		return 8193;
	}


	@Override
	public int prepareOutputDir() {
		if (!parameterMode) {
			return backupAppsFromPath();
		} else {
			return backupAppList();
		}
	}

	/**
	 * If getAppInfos returns null, listSize stays 0 and appList ends up empty with startTime 0. A
	 * null selectedPackages means every package is considered.
	 */
	private void loadAppsList() {
		appList.clear();
		List<BackupAppInfo> apkInfoTemp = appsInfoLoader.getAppInfos(getContext(), false, false);
		
		int listSize = 0; 
		if( null != apkInfoTemp ){
			listSize = apkInfoTemp.size();
			ASlog.debugTagged("AppBackupComposer", "loadAppsList apkInfoTemp:" + apkInfoTemp.size());
		}
		
		int totalSize = 0;
		for (int i = 0; i < listSize; i++) {
			// Cancelling here only stops loading; the flag stays set, so the backup loop will see
			// it too.
			if (cancelled) {
				break;
			}

			String packageName = apkInfoTemp.get(i).getPackageName();
			// selectedPackages为null时处理全部应用，否则只处理其中的应用
			if (null == this.selectedPackages || this.selectedPackages.contains(packageName)) {
				// Packages that fail isBackupData are marked GRAY_LIST and left out of appList.
				// Only the kept apps add their size, so two kept apps of 10 and 20 give a
				// startTime of 30.
				if (!sdcardPath.isBackupData(packageName)) {
					apkInfoTemp.get(i).setStrategy(XmlParseUtils.StrategyEnum.GRAY_LIST);
				} else {
					totalSize += apkInfoTemp.get(i).getFileSize();
					appList.add(apkInfoTemp.get(i));
					ASlog.debugTagged("AppBackupComposer", "loadAppsList with data:" + appList.size());
				}
			}
		}
		startTime = totalSize;
	}

	
}
