/*
 * Backs up and restores one app's data for a single CpItem, with a Composer whose setup runs in
 * the constructor through an immediate isRemote() call. In backup mode, backup() has AppsAction
 * write a data-only archive and records it as a new sub-file of the item. In restore mode, the
 * constructor reads package details from the item's first sub-file into backupAppInfo. restore()
 * then installs that APK through RootWraper and, with root, unpacks the data archive named by the
 * last sub-file into the app's data directory and resets its owner. Errors reach the user as text
 * stored with item.setPath.
 */
package com.braranor.weshare.cpnew.itemwrap;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.braranor.backup.application.AppsAction;
import com.braranor.backup.application.BackupAppInfo;
import com.braranor.backup.common.PathInfo;
import com.braranor.backup.composer.BackupComposer;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.ui.BackupProxy;
import com.braranor.base.R;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.IRoot;
import com.braranor.rootmgr.RootWraper;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.util.BuildConfigHelper;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.SubFile;
import com.braranor.weshare.cpnew.util.ApkInstallResultUtil;
import com.util.PlatformInfo;

import java.io.File;

public class CpItemWXAppWrap extends CpItemWrap {

	private PackageManager packageManager;
	/**
	 * Set only in restore mode, by loadApkInfo, and left null if the first sub-file's name does
	 * not end in "apk"; restore() reads it directly.
	 */
	private BackupAppInfo backupAppInfo;
	private Composer composer;

	private ProgCb progressCallback;
	private final String logTag = "CpItemWXAppWrap";
	
	/**
	 * bBackUp picks the Composer variant: backup mode gets a BackupComposer, restore mode a plain
	 * Composer that also parses the APK.
	 */
	public CpItemWXAppWrap(final Context context, CpItem item, final String dirPath, boolean bBackUp) {
		super(item);

		if (bBackUp) {
			composer = new BackupComposer(context) {
				
				@Override
				public boolean isRemote() {
					this.dataType = DataType.APPS_WX;
					// Normalises the directory to end in a separator, so "/sdcard/x" becomes
					// "/sdcard/x/" and later names can be appended directly.
					outPath = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
					return false;
				}
				
				@Override
				public int prepareOutputDir() {
					// Passes on the parent's nonzero code; otherwise 8193, the only value backup()
					// treats as success.
					int ret = super.prepareOutputDir();
					if (ret != 0) {
						return ret;
					}
					return 8193;
				}
				
				@Override
				public String getSubFolder() {
					return "App";
				}
			};
		} else {
			composer = new Composer(context) {
				
				@Override
				public boolean isRemote() {
					dataType = DataType.APPS_WX;
					outPath = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
					// packageManager must be set before loadApkInfo, which uses it; get(0)
					// requires the item to hold at least one sub-file.
					packageManager = context.getPackageManager();
					loadApkInfo(item.getSubFiles().get(0));
					item.setAppInfo(backupAppInfo);
					return false;
				}
				
				@Override
				public int prepareOutputDir() {
					return 8193;
				}
				
				@Override
				public String getSubFolder() {
					return "App";
				}
			};
		}
		// The overrides do their setup inside isRemote(), so this call fills dataType, outPath
		// and, for restore, the app info before backup() or restore() can run.
		composer.isRemote();
	}
	
	/**
	 * Returns 0 when the package is not installed; restoreAppDataWithRoot reads 0 as "not found".
	 */
	private int getPackageUid(Context context, String pkg){
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = pm.getPackageInfo(pkg, 16384);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if (info == null) { 
			return 0;
		}
		
		return info.applicationInfo.uid;
	}
	
	/**
	 * Returns 0 for a package that is not installed, so installApk treats any positive value as
	 * "already present".
	 */
	private int getInstalledVersionCode(Context context, String packName) {
		int ret = 0;
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		try {
            info = pm.getPackageInfo(packName, 0);
            ret = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ASlog.debugTagged(logTag, "umeshare wx getVersionCode "+ packName + " not install");
        }
		return ret;
	}
	
	/**
	 * Returns -12 when the parsed archive lacks a path or package name, RootWraper's nonzero code
	 * when that call fails, and 0 otherwise.
	 */
	private int installApk(BackupAppInfo appinfo, Context context) {
		ASlog.errorTagged(logTag, "wx apk_Path: " + appinfo.getApkPath() );
		if (appinfo.getApkPath() == null) {
			item.setPath(context.getString(R.string.cp_pkg_parse_error)); 
			return -12;
		} 
		String apk_packageName = appinfo.getPackageName();
		ASlog.errorTagged(logTag, "wx apk_packageName: " + apk_packageName);
		if (apk_packageName == null) {
			item.setPath(context.getString(R.string.cp_pkg_parse_error)); 
			return -12;
		}
		int apk_versionCode = appinfo.getVersionCode();

		int installedVersion = getInstalledVersionCode(context, apk_packageName); 
		// When the installed copy is the same or a newer version, waits 500 ms before going on.
		if (installedVersion > 0) {
			if (installedVersion >= apk_versionCode) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Installed 5 vs archive 7 (or 9 vs 7) runs the command; equal versions skip it and only
		// stop the app's process.
		if (installedVersion != apk_versionCode) {
			int installRet = RootWraper.runCommand(appinfo.getApkPath());
			if (installRet != 0) {
				ASlog.errorTagged(logTag, "umeshare wx install apk error installRet:" + installRet);
				String errorString = RootWraper.getErrorInfo();
				
				if (errorString != null) {
					// A message that ApkInstallResultUtil maps to a resource shows localized text;
					// any other message is shown raw, cut to 20 characters.
					int resId = ApkInstallResultUtil.toErrorStringRes(errorString, 0);
					if (resId > 0) {
						String errorInfo = context.getString(resId);
						item.setPath(errorInfo);
					} else {
						showError(errorString);
					}
				} else {
					item.setPath(context.getString(R.string.app_install_fail));
				}
				return installRet;
			}
		} else {
			RootWraper.stopProcess(apk_packageName);
		}
		
		return 0;
	}
	
	/**
	 * sourceDir and publicSourceDir point at the archive so loadLabel and loadIcon can read its
	 * resources. If parsing fails, info still keeps path and size but no package name, which
	 * installApk then rejects with -12.
	 */
	private void loadApkInfo(SubFile apk) {
        File temp = new File(apk.getPath());
        if (temp.getName().endsWith("apk")) {
            String apkPath = temp.getAbsolutePath();
            BackupAppInfo info = new BackupAppInfo();
            info.setApkPath(apkPath);
            info.setFileSize(temp.length());
            PackageInfo packageInfo;

            packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
            if (packageInfo != null) {
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                appInfo.sourceDir = apkPath;
                appInfo.publicSourceDir = apkPath;

                info.setPackageName(packageInfo.packageName);

                info.setAppName(appInfo.loadLabel(packageManager).toString());
                info.setVersionCode(packageInfo.versionCode);
                info.setVersionName(packageInfo.versionName);
                info.setIcon(appInfo.loadIcon(packageManager));
                info.setDataDir(appInfo.dataDir);
            }
            backupAppInfo = info;
        }
    }
	
	private void logFlashInfoAfter(CpItem appItem) {
		if (!BuildConfigHelper.isDebug()) {
			return;
		}
		
        ASlog.debugTagged(logTag, "drl printFlashInfo After appwrap ItemTitle =" + appItem.getTitle());
        ASlog.errorTagged(logTag, "drl printFlashInfo After appwrap localAvail =" + ASlocalInfo.getSdAvailableSize() + "\n");
    }
	
	private void logFlashInfoBefore(CpItem appItem) {
		if (!BuildConfigHelper.isDebug()) {
			return;
		}
		
        ASlog.debugTagged(logTag, "drl printFlashInfo wx appwrap ItemTitle =" + appItem.getTitle());
        ASlog.errorTagged(logTag, "drl printFlashInfo wx appwrap TranFileSize =" + appItem.getTotalBytes());
        ASlog.errorTagged(logTag, "drl printFlashInfo wx appwrap BackupItemSize =" + appItem.getTransferred());
        ASlog.errorTagged(logTag, "drl printFlashInfo wx appwrap localAvail =" + ASlocalInfo.getSdAvailableSize());
    }
	
	/**
	 * For libPath "/sdcard/x/a.tar.bak" the lib archive is "/sdcard/x/a.tar.baklib"; it is deleted
	 * after extraction, and the extraction code is returned whatever the delete does.
	 */
	private int releaseAndDeleteLib(String pkgName, String libPath, IRoot root)  {
		String libPathNew = libPath + "lib";
		int decompRet = root.decompressArchive(libPathNew);
		File file = new File(libPathNew);
		if (file.exists()) {
			boolean bDel = file.delete();
			ASlog.infoTagged(logTag, "umeshare wx bDel:" + bDel);
		}
			
		return decompRet;
	}
	
	private int restoreAppData(BackupAppInfo appinfo, Context context, String tarPath) {
		// Packages in problemAppList and a null archive path return 0, so restore() counts them as
		// success without touching data.
		if (AppsAction.problemAppList.contains(appinfo.getPackageName()) || tarPath == null) {
			return 0;
		}
		
		IRoot root = RootWraper.getRoot(context);
		
		int ret = restoreAppDataWithRoot(appinfo, context, root, tarPath);
		ASlog.debugTagged(logTag,  "umeshare wx :restore app data ret:" +ret+" pkg="+appinfo.getPackageName()
                +" errorstring=" +(root.getMessage()));
		// -10 is the uid-missing code from restoreAppDataWithRoot.
		if (ret == -10) {
			showError(context.getString(R.string.app_install_fail));
		} else if (!root.isSuccessful("", ret)) {
			showError(root.getMessage());
		}
		
		return ret;
	}
	
	private int restoreAppDataWithRoot(BackupAppInfo appinfo, Context context, IRoot root, String tarPath) {
		// Without busybox nothing is restored, yet 0 is returned and the caller sees success.
		if (!PlatformInfo.hasBusybox()) {
			ASlog.errorTagged(logTag, "jsmith: not support busybox");
			return 0;
		}
		
		String pkg = appinfo.getPackageName();
		ASlog.errorTagged(logTag, "jsmith   path:" + tarPath);
		
		int uid = getPackageUid(context, pkg);
		if (uid == 0) {
			ASlog.errorTagged(logTag, "umeshare wx pkg uid not found:" + pkg);
			return -10;
		}
		
		String applicationUID = Integer.toString(uid);
		// Stays -1 when no lib directory exists; that value is what the later isSuccessful checks
		// then see.
		int compLibRet = -1;
		
		// Pack the currently installed native libs so they survive the data restore
		String applicationLibDir = PathInfo.getAppDataRoot() + pkg + "/lib";
		File libFile = new File(applicationLibDir);
		
		if (libFile.exists()) {
			compLibRet = root.compressDir(applicationLibDir, tarPath+"lib");
		}
		if (!root.isSuccessful("", compLibRet)) {
			ASlog.errorTagged(logTag, "umeshare wx compress new lib error:" + compLibRet);
		}
		
		// Extracts the data archive over the app's data directory, which replaces the lib
		// directory packed just above.
		int decompRet = root.decompressArchive(tarPath);
		if (!root.isSuccessful("", decompRet)) {
			ASlog.errorTagged(logTag, "umeshare wx decompress data error:" + decompRet);
		}
		
		// Ownership is reset to the app's uid so the app can access the extracted files.
		int ChownRet = root.changeOwner(applicationUID, PathInfo.getAppDataRoot() + pkg);
		if (!root.isSuccessful("", ChownRet)) {
			ASlog.errorTagged(logTag, "umeshare wx chAppUID error:" + ChownRet);
		}
		
		int releaseAndDelLibTarRet = 0;
		// Runs only when the lib pack succeeded; extracting it again puts the installed native
		// libs back over the ones from the data archive.
		if (root.isSuccessful("", compLibRet)) {
			releaseAndDelLibTarRet = releaseAndDeleteLib(pkg, tarPath, root);
			
			// For this one package, a config file in its data directory is also removed after the
			// libs are restored.
			if (pkg.equals("com.tencent.mm")) {
				ASlog.debugTagged(logTag, "jsmith    : remveResult " + root.removeDir("/data/data/com.tencent.mm/MicroMsg/SdcardInfo.cfg"));
			}
			if (!root.isSuccessful("", releaseAndDelLibTarRet)) {
				ASlog.errorTagged(logTag, "umeshare wx releaseAndDelLibTar error:" + releaseAndDelLibTarRet);
				return releaseAndDelLibTarRet;
			}
		}
		
		// Error precedence: a lib-restore failure has already returned, then a data extraction
		// error, then an ownership error; all passing gives 0.
		ASlog.errorTagged(logTag, "jsmith: the last");
		if (!root.isSuccessful("", decompRet)) {
			return decompRet;
		}
		if (!root.isSuccessful("", ChownRet)) {
			return ChownRet;
		}
		return 0;
	}

	/**
	 * Messages are cut to 20 characters: a 25-character message keeps its first 20.
	 */
	private void showError(String errorStr) {
		if (errorStr.length() > 20) {
			errorStr = errorStr.substring(0, 20);
		}
		item.setPath(errorStr);
	}
	
	@Override
	public boolean backup(ProgCb cb, BackupProxy proxy) {
		ASlog.errorTagged(logTag, "umeshare wx backup begin");
        progressCallback = cb;
        String path = null;
        // On success this is 8193, so the code stays the success value unless the archive step
        // throws.
        int errorCode = composer.prepareOutputDir();
        BackupAppInfo appinfo = item.getAppInfo();
        // The instanceof test also rejects a null app info; then only progress and the code are
        // reported.
        if (appinfo instanceof BackupAppInfo) {
            if (progressCallback != null) {
                progressCallback.onProgress(0, 1);
            }
            // The data archive is written only while item.isPaused() is true.
            if (item.isPaused()) {
                try {
                    String pkg = appinfo.getPackageName();
                    ASlog.debugTagged(logTag, "umeshare wx apk pkg ="+pkg);
                    ASlog.debugTagged(logTag,  "umeshare wx applicationsBackupWithoutApk pkg ="+pkg);
                    AppsAction.getInstance().backupAppDataOnly(appinfo, composer);
                    
                    // With outPath "/sdcard/x/" and package "a.b", the recorded sub-file is
                    // "/sdcard/x/a.b.tar.bak".
                    path = composer.getOutPath() + pkg + ".tar.bak";
                    SubFile subfile = new SubFile(path, true, false);
                    item.addSubFile(subfile);
                    
                    ASlog.errorTagged(logTag, "umeshare wx applicationsBackupWithoutApk end");
                } catch (Exception e) {
                    ASlog.errorTagged(logTag, "umeshare wx backup pro exception");
                    // Any failure in the archive step sets 8194, making backup() return false.
                    errorCode = 8194;
                }
            }
        }
        if (progressCallback != null) {
            progressCallback.onProgress(1, 1);
        }
        // The composer receives the final code whether or not anything was archived.
        composer.reportProgress(errorCode);
        
        ASlog.errorTagged(logTag, "umeshare wx backup end");
        return errorCode == 8193 ? true : false;
	}

	@Override
	public boolean restore(ProgCb cb, BackupProxy proxy) {
		progressCallback = cb;
		boolean result = false;
        String path = null;
        int installTry = 2;
        boolean bInstalled = false;
        // The data archive is the last sub-file and the APK the first, so at least two are needed;
        // with fewer, path stays null and the data step is skipped as a success.
        if (item.getSubFiles().size() >= 2) {
			SubFile subFile = item.getSubFiles().get(item.getSubFiles().size() - 1);
        	path = subFile.getPath();
        	ASlog.debugTagged(logTag, "umeshare wx restore tarPath =" + path);
        }
        
        BackupAppInfo appinfo = backupAppInfo;
        logFlashInfoBefore(item);
        try {
            // A failed install is retried once; a failed data restore is not retried
            while (true) {
                if (progressCallback != null) {
                    progressCallback.onProgress(0, 1);
                }
                // A successful install sets installTry to 0, so the check below decrements it to
                // -1 and ends the loop even if the data restore fails.
                if (installApk(appinfo, composer.getContext()) == 0) {
                    installTry = 0;
                    
                    try {
                    	// Waits 300 ms between the install and the data restore.
                    	Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                    
                    if (restoreAppData(appinfo, composer.getContext(), path) == 0) {
                        bInstalled = true;
                    }
                }
                logFlashInfoAfter(item);
                // After a failed install, installTry goes 2 to 1 and the loop repeats after 500
                // ms; a second failure takes it to 0 and ends with false.
                if (bInstalled || --installTry <= 0) {
                	result = bInstalled;
                	break;
                }
                
                ASlog.errorTagged(logTag, "umeshare wx printFlashInfo install again:" + appinfo.getApkPath());
                try {
                	Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
        } catch (Exception e) {
            // Any exception ends the loop with false, but progress still reaches 1 of 1 below.
            e.printStackTrace();
            result = false;
            ASlog.errorTagged(logTag, "umeshare wx printFlashInfo restore pro exception");
        }
        if (progressCallback != null) {
            progressCallback.onProgress(1, 1);
        }
        return result;
	}

}
