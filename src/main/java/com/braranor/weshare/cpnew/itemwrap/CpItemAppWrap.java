/*
 * Wraps one CpItem holding an app so it can be backed up or restored. The constructor picks a
 * backup composer or a restore composer, then calls its isRemote() override once; that override
 * sets the output folder and, in restore mode, reads the apk named by the first sub-file. backup()
 * runs prepareOutputDir, then exports the app's data into a .tar.bak sub-file (plus extra paths
 * for com.tencent.mm) and reports progress in three steps. restore() installs the apk through
 * RootWraper, making at most two attempts. It then unpacks the data archive from the second
 * sub-file, hands ownership to the installed app's uid and re-extracts the app's lib folder. Error
 * text is written into the item's path.
 */
package com.braranor.weshare.cpnew.itemwrap;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.braranor.backup.application.AppsAction;
import com.braranor.backup.application.BackupAppInfo;
import com.braranor.backup.common.PathInfo;
import com.braranor.backup.composer.BackupComposer;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.ui.BackupProxy;
import com.braranor.backup.utils.BackupSdcardPath;
import com.braranor.backup.utils.WeixinIncluder;
import com.braranor.base.R;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.IRoot;
import com.braranor.rootmgr.RootWraper;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.SubFile;
import com.braranor.weshare.cpnew.util.ApkInstallResultUtil;
import com.util.PlatformInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CpItemAppWrap extends CpItemWrap {
    private final String logTag = "CpItemAppWrap";
    /**
     * Backup or restore composer chosen in the constructor; backup() reads its output path and
     * reports through it, and restore() takes its Context.
     */
    private Composer composer;
    /**
     * Parsed from the apk by loadApkInfo in restore mode; it stays null if the first sub-file's
     * name does not end in apk, and restore() installs from it.
     */
    private BackupAppInfo appInfo;
    /**
     * Assigned inside the restore composer's isRemote() just before loadApkInfo needs it; never
     * set in backup mode.
     */
    private PackageManager packageManager;
    private ProgCb progCb;
    private boolean isBackup;

    /**
     * Set only in backup mode; backup() reads section paths and the sdcard check for the package
     * through it.
     */
    private BackupSdcardPath sdcardPath;

    public CpItemAppWrap(Context context ,CpItem item,DataType dataType ,String path,boolean isBackupMode) {
        super(item);

        isBackup = isBackupMode;

        // Backup mode keeps BackupComposer's own preparation and only fixes the data type, output
        // folder and sub-folder name.
        if(isBackupMode){
            sdcardPath = BackupSdcardPath.getInstance(context);
            composer = new BackupComposer(context) {
                @Override
                public boolean isRemote() {
                    // isRemote() serves as the setup step run by the constructor: it fixes the
                    // data type to APPS and makes outPath end with exactly one separator, so
                    // "/sd/out" becomes "/sd/out/" and a file name can be appended directly.
                    this.dataType = DataType.APPS;
                    if (path.endsWith(File.separator)) {
                        outPath = path;
                    } else {
                        outPath = path + File.separator;
                    }
                    return false;
                }

                @Override
                public int prepareOutputDir() {
                    // A zero result from the base class becomes 8193, the only value backup()
                    // counts as success; any nonzero code is passed back unchanged.
                    int ret = super.prepareOutputDir();
                    if (ret != 0)
                        return ret;
                    // 直接返回正确
                    return 8193;
                }

                @Override
                public String getSubFolder() {
                    return "App";
                }
            };
        } else {
            // Restore mode: isRemote() parses the item's first sub-file, so the item must have at
            // least one sub-file or get(0) throws.
            composer = new Composer(context) {
                @Override
                public boolean isRemote() {
                    this.dataType = DataType.APPS;
                    if (path.endsWith(File.separator)) {
                        outPath = path;
                    } else {
                        outPath = path + File.separator;
                    }
                    // packageManager must be assigned before loadApkInfo runs, because it parses
                    // the archive with this manager.
                    packageManager = this.context.getPackageManager();
                    loadApkInfo(item.getSubFiles().get(0));
                    fillAppInfo(item, appInfo);
                    return false;
                }

                // Copies the item's existing package name and version code over the parsed values.
                // When the item reports split apks, it collects every sub-file whose path ends in
                // .apk, the first one included, as the split list. Finally it stores the parsed
                // info back on the item.
                private void fillAppInfo(CpItem item, BackupAppInfo appInfo) {
                    if (item.getAppInfo() != null) {
                        appInfo.setPackageName(item.getAppInfo().getPackageName());
                        appInfo.setVersionCode(item.getAppInfo().getVersionCode());
                        if (item.getAppInfo().hasSplitApks()) {
                            List<String> splitApks = new ArrayList<>();
                            for (SubFile sub : item.getSubFiles()) {
                                if (sub.getPath().endsWith(".apk")) {
                                    splitApks.add(sub.getPath());
                                }
                            }
                            appInfo.setSplitApkPaths(splitApks);
                        }
                    }
                    item.setAppInfo(appInfo);
                }

                // Restoring needs no output directory, so the success value 8193 is returned
                // straight away.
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

        // Runs the setup held in the chosen isRemote() override; its boolean result is ignored.
        composer.isRemote();
    }


    //获取app的uid
    private int getPackageUid(Context context, String  packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packageName, 16384);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null)
            return 0;
        return info.applicationInfo.uid;
    }


    /**
     * A result of 0 means the package is not installed; installApp installs whenever this value
     * differs from the apk's version code.
     */
    private int getInstalledVersionCode(Context context, String packageName){
        PackageManager pm = context.getPackageManager();
        try{
        PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
        return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex){
            ASlog.debugTagged(logTag, "umeshare getVersionCode " + packageName + " not install");
            return 0;
        }
    }

    /**
     * Installs the apk unless the same version code is already installed. Returns 0 on success or
     * when the install is skipped, -12 when the apk path or package name is missing, and otherwise
     * the root installer's nonzero code. The text meant for display goes into the item's path.
     */
    private int installApp(BackupAppInfo appInfo,Context context) {
        ASlog.errorTagged(logTag, "apk_Path: "+ appInfo.getApkPath());
        String apkPath = appInfo.getApkPath();
        if (apkPath == null)
        {
            item.setPath(context.getString(R.string.cp_pkg_parse_error));
            return -12; //表示解析apk出错
        }
        // When the archive could not be parsed and the item supplied no package name, the name is
        // null here, so this also catches unparsable apks.
        String packagename = appInfo.getPackageName();
        ASlog.errorTagged(logTag, "apk_packageName: "+packagename);
        if(packagename == null)
        {
            item.setPath(context.getString(R.string.cp_pkg_parse_error));
            return -12; //表示 解析包名 出错
        }
        int installRes;//安装结果

        int apk_version = appInfo.getVersionCode();
        int installedvcode = getInstalledVersionCode(context, packagename);
        // A newer installed version is only logged; the install is still attempted, and the
        // installer's result decides the outcome.
        if(installedvcode > 0) {
            if(installedvcode > apk_version) {
                ASlog.errorTagged(logTag, "umeshare apk will installed error: " + appInfo.getPackageName());
            }
        }
        // Example: installed 0 (absent) and apk 12 differ, so the apk is installed; installed 12
        // and apk 12 match, so nothing is installed and only the app's process is stopped.
        if (installedvcode != apk_version) {
            // Split apks are installed together from the paths gathered by fillAppInfo; the check
            // reads the field appInfo, which restore() also passes in as the parameter.
            if (this.appInfo.hasSplitApks()) {
                installRes = RootWraper.runCommands(appInfo.getSplitApkPaths());
            } else {
                installRes = RootWraper.runCommand(appInfo.getApkPath());

            }

            if(installRes != 0)
            {
                ASlog.errorTagged(logTag, "umeshare install apk error installRet:" + installRes);
                // Message order: a known installer error maps to a string resource; an unmapped
                // message is shown as its first 20 characters; with no message at all, the version
                // comparison chooses the downgrade text or the generic failure text.
                String errMsg = RootWraper.getErrorInfo();
                if(errMsg != null){
                    int errId = ApkInstallResultUtil.toErrorStringRes(errMsg,0);
                    if (errId > 0) {
                        String errStr = context.getString(errId);
                        item.setPath(errStr);
                    } else {
                        showTruncatedError(errMsg);
                    }
                }
                else{
                    if(installedvcode > apk_version){

                        item.setPath(context.getString(R.string.VERSION_DOWNGRADE));
                    }
                    else {
                        item.setPath(context.getString(R.string.app_install_fail));
                    }
                }
                return installRes;
            }
        }
        else
        {
            // The same version is already present, so the running app is stopped before restore()
            // goes on to restore its data.
            RootWraper.stopProcess(packagename);
        }
        return 0;
    }

    /**
     * 方法功能：加载应用apk的信息
     * @param sub
     */
    private void loadApkInfo(SubFile sub) {
        File file = new File(sub.getPath());
        // Only a name ending in apk is parsed; otherwise this.appInfo keeps its earlier value,
        // which is null when called from the constructor.
        if (file.getName().endsWith("apk")) {
            String apkPath = file.getAbsolutePath();
            BackupAppInfo appInfo = new BackupAppInfo();
            appInfo.setApkPath(apkPath);
            appInfo.setFileSize(file.length());
            // If parsing fails, info is null and the object keeps only the path and size;
            // installApp then returns -12 unless fillAppInfo copies a package name from the item.
            PackageInfo info = packageManager.getPackageArchiveInfo(apkPath, 0);

            if (info != null) {
                ApplicationInfo appInfo2 = info.applicationInfo;
                // The archive is not installed, so sourceDir and publicSourceDir must point at it
                // for loadLabel and loadIcon to read its resources.
                appInfo2.sourceDir = apkPath;
                appInfo2.publicSourceDir = apkPath;

                appInfo.setPackageName(info.packageName);
                appInfo.setAppName(appInfo2.loadLabel(packageManager).toString());
                appInfo.setVersionCode(info.versionCode);
                appInfo.setVersionName(info.versionName);
                appInfo.setIcon(appInfo2.loadIcon(packageManager));
                appInfo.setDataDir(appInfo2.dataDir);
            }

            this.appInfo = appInfo;
        }
    }

    /**
     * Extracts the lib archive that doRestoreAppData saved at dataPath plus "lib" (for example
     * "/sd/x/com.a.tar.bak" gives "/sd/x/com.a.tar.baklib"), then deletes that file. The extract
     * result is returned regardless of whether the delete succeeded; the delete result is only
     * logged.
     */
    private int releaseAndDelLib(String pkg, String dataPath, IRoot root) {

        String libPath = dataPath + "lib";
        int resultRet = root.decompressArchive(libPath); // 解压
        File libDir = new File(libPath);
        if(libDir.exists())
        {
            ASlog.infoTagged(logTag, "umeshare bDel:" + libDir.delete());
        }
        return resultRet;
    }

    /**
     * Skips the data for packages in AppsAction.problemAppList, or when there is no data path, and
     * returns 0 so restore() still counts the app as restored. Otherwise it runs doRestoreAppData
     * and turns -10, or any result root rejects, into a short message on the item.
     */
    private int restoreAppData(BackupAppInfo appInfo,Context context,String dataPath) {
        if (!AppsAction.problemAppList.contains(appInfo.getPackageName()) && dataPath != null) {
            IRoot root = RootWraper.getRoot(context);
            int result = doRestoreAppData(appInfo,context, root, dataPath);
            ASlog.debugTagged(logTag, "umeshare:restore app data ret:" + result + " pkg="
                    + appInfo.getPackageName() + " errorstring=" + root.getMessage());
            if (result == -10) {
                showTruncatedError(context.getString(R.string.app_install_fail));
            } else if (!root.isSuccessful("", result)) {
                showTruncatedError(root.getMessage());
            }
            return result;
        }
        ASlog.debugTagged(logTag, "JKP umeshare: not restore data of " + appInfo.getPackageName());
        return 0;
    }

    /**
     * Restores the data archive at path into the installed app. Without busybox it returns 0 and
     * does nothing; it returns -10 when the package has no uid. Otherwise it returns the code of
     * the first failing step, checked in this order: lib re-extract, data unpack, owner change. It
     * returns 0 when all succeed.
     */
    private int doRestoreAppData(BackupAppInfo appInfo, Context context, IRoot root, String path) {
        if(!PlatformInfo.hasBusybox()) {
            ASlog.errorTagged(logTag, "liming: not support busybox");
            return 0;
        }

        String pkg = appInfo.getPackageName();
        ASlog.errorTagged(logTag, "liming   path:" + path);
        int uid = getPackageUid(context, pkg);
        if (uid == 0) {  //安装后获取不到uid
            ASlog.errorTagged(logTag, "umeshare pkg uid not found:" + pkg);
            return -10;
        }
        String uidStr = Integer.toString(uid);
        String appDataPath = path;
        // libRet stays -1 when the installed app has no lib folder; the later re-extract runs only
        // if root.isSuccessful accepts the compress result.
        int libRet = -1;
        String addLibPath = PathInfo.getAppDataRoot() + pkg + "/lib";
            File dirlibtmp = new File(addLibPath);
            if (dirlibtmp.exists()) {
                // The installed app's lib folder is archived before the data archive is unpacked
                // and extracted again after it, so the installed lib contents are what remain in
                // place.
                libRet = root.compressDir(addLibPath, appDataPath + "lib");//压缩lib为tar
            }
            if (!root.isSuccessful("", libRet))
                ASlog.errorTagged(logTag, "umeshare compress new lib error:" + libRet);

        int resultRet = root.decompressArchive(appDataPath); // 解压
        if (!root.isSuccessful("", resultRet))
            ASlog.errorTagged(logTag, "umeshare decompress data error:" + resultRet);
        // The unpack result is saved here because resultRet is reused for the owner change just
        // below.
        int decompressRet = resultRet;

        resultRet = root.changeOwner(uidStr, PathInfo.getAppDataRoot() + pkg);  //为文件重新设置用户
        if (!root.isSuccessful("", resultRet))
        {
            ASlog.errorTagged(logTag, "umeshare chAppUID error:" + resultRet);
        }

        if (root.isSuccessful("", libRet)){
                int nresultRet = releaseAndDelLib(pkg, appDataPath, root);

                if(pkg.equals("com.tencent.mm")){
                    ASlog.debugTagged(logTag, "liming    : remveResult "
                            + root.removeDir("/data/data/com.tencent.mm/MicroMsg/SdcardInfo.cfg"));
                }
                if (!root.isSuccessful("", nresultRet)) {
                    ASlog.errorTagged(logTag, "umeshare releaseAndDelLibTar error:" + nresultRet);
                    return nresultRet;
                }

        }
        ASlog.errorTagged(logTag, "liming: the last");
        if (!root.isSuccessful("", decompressRet))
            return decompressRet;
        if (!root.isSuccessful("", resultRet))
            return resultRet;
        return 0;
    }

    /**
     * Keeps at most the first 20 characters, so a 35-character message becomes its first 20, and
     * stores the result as the item's path, where this class keeps its error text.
     */
    private void showTruncatedError(String errMsg) {
        if (errMsg.length() > 20) {
            errMsg = errMsg.substring(0, 20);
        }
        item.setPath(errMsg);
    }

    /**
     * Backs up one app in steps reported as 0 to 3 of 3. It runs prepareOutputDir first; then,
     * only when the item has a BackupAppInfo and isPaused() is true, it backs up the app's data.
     * Returns true only when the result is 8193; an exception in the data step sets 8194 and so
     * yields false, but progress still reaches 3 of 3.
     */
    @Override
    public boolean backup(ProgCb cb, BackupProxy proxy) {
        progCb = cb;
        int ret = composer.prepareOutputDir();
        BackupAppInfo info = item.getAppInfo();
        // instanceof is also false for a null info, so an item without app info goes straight to
        // the final report.
        if( info instanceof BackupAppInfo )
        {
            if( progCb != null)
            {
                progCb.onProgress(0,3);
            }

            if(item.isPaused()) {
                try {
                    String pkg = info.getPackageName();
                    ASlog.debugTagged(logTag, "umeshare apk pkg =" + pkg);
                    // Section paths are read before the data backup but are added as sub-files
                    // only for com.tencent.mm, flagged differently from the data archive.
                    List<String> appSectionPaths = sdcardPath.getSectionKeys(pkg);
                    sdcardPath.isCheckSd(pkg);//检查了sdcard的路径
                    ASlog.debugTagged(logTag, "umeshare applicationsBackupWithoutApk pkg =" + pkg);
                    AppsAction.getInstance().backupAppDataOnly(info,composer);
                    String outPutDir = composer.getOutPath();
                    // The archive path is outPath plus package name plus .tar.bak, for example
                    // "/sd/out/com.a.tar.bak"; restore() takes its data archive from the second
                    // sub-file.
                    item.addSubFile(new SubFile(outPutDir + pkg + ".tar.bak", true, false));
                    if (progCb != null) {
                        progCb.onProgress(1, 3);
                    }

                    if(TextUtils.equals(info.getPackageName(),"com.tencent.mm")) {

                        WeixinIncluder.addWeixinFiles(sdcardPath, item);   // wechat system files

                        if (appSectionPaths != null) {
                            for (String thePath : appSectionPaths) {
                                item.addSubFile(new SubFile(thePath, false, true));
                            }
                        }
                    }

                    if(progCb != null)
                    {
                        progCb.onProgress(2,3);
                    }
                }catch (Exception e)
                {
                    ASlog.errorWithThrowable(logTag, "umeshare backup pro exception", e);
                    ret = 8194;
                }
            }
        }
        if(progCb != null)
        {
            progCb.onProgress(3,3);
        }
        composer.reportProgress(ret);
        return ret == 8193;
    }

    /**
     * Installs the apk and then restores its data, retrying only the install. With maxAttempts at
     * 2, a failed install leaves 1 after the decrement and is retried after 500 ms; a second
     * failure leaves 0 and stops. A successful install sets maxAttempts to 0, so a failed data
     * restore drops it to -1 and is not retried. Any exception ends the loop with false.
     */
    @Override
    public boolean restore(ProgCb cb, BackupProxy proxy) {
        progCb = cb;
        String appDataPath = null;
        // Without a second sub-file, appDataPath stays null, and restoreAppData then skips the
        // data and returns 0.
        if(item.getSubFiles().size() >= 2)
        {
            appDataPath = item.getSubFiles().get(1).getPath();
        }
        //获取apk和对应的信息文件结构
        BackupAppInfo file = appInfo;
        boolean bInstalled = false;
        int maxAttempts = 2;
        do {
            if(progCb != null)
            {
                progCb.onProgress(0,3);
            }

            try{
               int installResult = installApp(file, composer.getContext());  //安装应用
               if(installResult == 0)
               {
                   if(file.getPackageName().equals("com.tencent.mm"))
                   {
                       WeixinIncluder.ensureSdcardDir();
                   }
                   try
                   {
                       Thread.sleep(300);
                   } catch (InterruptedException e) {
                       e.printStackTrace();
                   }
                   if(progCb != null)
                   {
                       progCb.onProgress(1,3);
                   }

                   int ret = restoreAppData(file, composer.getContext(),appDataPath);  //先安装app，然后restore数据
                   bInstalled = (ret == 0);
                   maxAttempts = 0;
               }
            }catch(Exception e)
            {
                e.printStackTrace();
                ASlog.errorTagged(logTag, "umeshare restore pro exception");
                // This break skips the 2 of 3 report, but the final 3 of 3 still runs.
                break;
            }
            if(progCb != null)
            {
                progCb.onProgress(2,3);
            }

            if (!bInstalled && --maxAttempts > 0) {
                ASlog.errorTagged(logTag, "umeshare printFlashInfo install again:" + file.getApkPath());
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        } while (true);

        if(progCb != null)
        {
            progCb.onProgress(3,3);
        }

        return bInstalled;
    }
}
