/*
 * Restores apps from a BackupParameter list or from the apk files in the outPath folder. isRemote
 * fills appList from the folder only when the list is empty. prepareOutputDir restores each entry
 * through AppsAction.restoreApplication, reads that app's result back from getExtra, and reports a
 * Bundle with the package name after each one. It returns 8193 unless some app's result differed,
 * in which case it returns the last result that differed.
 */
package com.braranor.backup.composer.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.braranor.backup.application.AppsAction;
import com.braranor.backup.application.BackupAppInfo;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.ui.data.EvtNotifyRestoreCancel;
import com.braranor.backup.ui.engine.BackupParameter;
import com.braranor.log.ASlog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AppRestoreComposer extends Composer {
	PackageManager packageManager;
	private String backupDir;
	private List<BackupAppInfo> appList = new ArrayList<BackupAppInfo>();

	public AppRestoreComposer(Context context, String path) {
		super(context);
		setOutPath(path);
		dataType = DataType.APPS;
		packageManager = context.getPackageManager();
		// backupDir is captured after setOutPath. Only this constructor sets it, so in parameter
		// mode loadAppsFromDir returns at once.
		backupDir = outPath;
		
	}

	public AppRestoreComposer(Context context, BackupParameter backupParam) {
		super(context);
		packageManager = context.getPackageManager();
		// If the value is null, appList stays empty and this constructor does not set dataType.
		if (backupParam.getValue() != null) {
			appList = (List<BackupAppInfo>) backupParam.getValue();
            dataType = DataType.APPS;
        }
	}
	
	@Override
	public boolean isRemote() {
		if(appList.size() == 0){
		      loadAppsFromDir();
		}
		errorCount = appList.size();

		return true;
	}

	@Override
	public String getSubFolder() {
		return "App";
	}

	@Override
	public int prepareOutputDir() {

        this.reportFinished();
		int ret = 8193;
		int rst;
		for (int i = 0; i < appList.size(); i++) {
			// Taking the entry before try ensures its package name can still be reported even when
			// the restore throws.
			BackupAppInfo appInfo = appList.get(i);    //必须放到try的外面，不然一旦有exception，则不执行reportbundle
			// On cancel, the flag is cleared, EvtNotifyRestoreCancel is posted on the default
			// EventBus, and 8195 is returned without reporting this app.
			if (cancelled) {
                cancelled = false;
                EventBus.getDefault().post(new EvtNotifyRestoreCancel());
			    return 8195;
            }
			// On an exception, setExtra(8194) makes the getExtra read below see a failure for this
			// app. Otherwise the read uses whatever the extra holds after restoreApplication, and
			// the cast requires it to be an Integer.
			try {
				AppsAction.getInstance().restoreApplication(appInfo, this);
			} catch (Exception e) {
				e.printStackTrace();
				ASlog.errorTagged("AppRestoreComposer", "umeshare restore pro exception");
				rst = 8194;
	            setExtra(rst);
			}
            rst = ((Integer) getExtra()).intValue();
            // Failures do not stop the loop. For example, results of 8193, 8194 and 8193 return
            // 8194.
            if (rst != 8193) {
                ret = rst;
            }
            Bundle bundle = new Bundle();
            bundle.putString("pkg", appInfo.getPackageName());
            reportBundle(bundle);
		}
		return ret;
	}

    private void loadAppsFromDir() {
        if (backupDir == null) {
            return;
        }
        File backupDirectory = new File(backupDir);
        if (!backupDirectory.exists()) {
            return;
        }

        if (backupDirectory.isDirectory()) {
            // Any name ending in "apk" is accepted. An entry is added even when
            // getPackageArchiveInfo returns null, in which case only its path and size are set.
            for (File file : backupDirectory.listFiles()) {
                if (file.getName().endsWith("apk")) {
                    String apkFile = file.getAbsolutePath();
                    BackupAppInfo info = new BackupAppInfo();
                    info.setApkPath(apkFile);
					info.setFileSize(file.length());
                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFile, 0);
                    if (packageInfo != null) {
                        ApplicationInfo appInfo = packageInfo.applicationInfo;
                        // Pointing sourceDir and publicSourceDir at the archive lets loadLabel and
                        // loadIcon read the resources of an app that is not installed.
                        appInfo.sourceDir = apkFile;
                        appInfo.publicSourceDir = apkFile;
                        info.setPackageName(packageInfo.packageName);
                        info.setAppName(appInfo.loadLabel(packageManager).toString());
                        info.setVersionCode(packageInfo.versionCode);
                        info.setVersionName(packageInfo.versionName);
						info.setIcon(appInfo.loadIcon(packageManager));
                        info.setDataDir(appInfo.dataDir);
                    }
                    appList.add(info);
                }
            }
        }
    }

	@Override
	public int getErrorCount() {
		// This returns the current list size, which isRemote also copies into errorCount.
		return appList.size();
	}

}
