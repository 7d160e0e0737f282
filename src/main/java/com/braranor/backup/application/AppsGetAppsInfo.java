/*
 * Builds BackupAppInfo records for installed packages from PackageManager. shouldInclude holds the
 * shared filter: it keeps the caller's own package only on request, drops a few named packages,
 * and leaves out system, persistent, factory-test and test-only apps. loadAppInfos, reached
 * through getAppInfos, adds the isAllowed, strategy and odex filters and reads each app's minimum
 * SDK. It caches the result in appInfos until a reload is requested. listInstalledApps builds a
 * fresh list on every call and filters only when its firstOnly argument is true.
 */
package com.braranor.backup.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.braranor.backup.utils.FiterAppsIntance;
import com.braranor.backup.utils.WeixinIncluder;
import com.braranor.log.ASlog;
import com.braranor.share.sdk.provide.ASappProvider;
import com.braranor.weshare.cpnew.util.ApkUtil;
import com.util.XmlParseUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class AppsGetAppsInfo {
    private static final String TAG = "AppsGetAppsInfo";

    /**
     * Cache returned by loadAppInfos; each rebuild replaces it with a new list, so callers that
     * hold the old list keep the old contents.
     */
    private ArrayList<BackupAppInfo> appInfos = new ArrayList<BackupAppInfo>();

    private List<String> packageNames = new ArrayList<String>();

    /**
     * Set after a full rebuild; while it is true and reload is false, loadAppInfos does not query
     * PackageManager at all.
     */
    private boolean loaded = false;

    /**
     * When true, the rebuild loop stops after the first app it accepts; it starts out false.
     */
    private boolean firstOnly = false;

    /**
     * Returns false for null info or a null applicationInfo. The caller's own package returns
     * includeSelf before any flag test. Three fixed names are always dropped, and two more only
     * when filterPreset is true. Any other package passes only when none of the system,
     * persistent, factory-test and test-only flags is set, e.g. FLAG_SYSTEM alone gives false.
     */
    public static boolean shouldInclude(Context context,
                                        PackageInfo packageInfo, boolean includeSelf,
                                        boolean filterPreset) {
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return false;
        }

        String pn = packageInfo.packageName;
        if (pn != null) {
            if (pn.equals(context.getPackageName())) {
                return includeSelf;
            }

            // filter out specific packages
            if (pn.equals("com.talletia.backup.mmi")) {
                return false;
            }

            if (pn.equals("com.braranor.appservice")) {
                return false;
            }

            if (pn.equals("talletia.com.cn.usermanual")) {
                return false;
            }

            if (filterPreset && pn.equals("cn.dradaria.notepad.preset")) {
                return false;
            }

            if (filterPreset && pn.equals("cuuca.sendfiles.Activity")) {
                return false;
            }
        }

        int flags = packageInfo.applicationInfo.flags;
        if (!packageInfo.packageName.equals(context.getPackageName())) {
            // exclude system, persistent, factory-test and test-only apps
            if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || (flags & ApplicationInfo.FLAG_PERSISTENT) != 0
                    || (flags & ApplicationInfo.FLAG_FACTORY_TEST) != 0
                    || (flags & ApplicationInfo.FLAG_TEST_ONLY) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Synchronized so concurrent callers cannot rebuild the shared list at the same time. Once a
     * list has been loaded, it is returned as is without reload.
     */
    private synchronized ArrayList<BackupAppInfo> loadAppInfos(Context context,
                                                               boolean readMiniSdkVersion, boolean remoteAble, boolean reload,
                                                               boolean includeSelf) {

        // Rebuilds when nothing has been loaded yet or the caller asks for a reload; otherwise the
        // cached list is returned as is.
        if (appInfos == null || !loaded || reload) {
            appInfos = new ArrayList<BackupAppInfo>();
            BackupAppInfo appInfo = null;
            List<PackageInfo> packages = null;
            int size = 0;
            long startTime = System.currentTimeMillis();
            PackageManager pm = context.getPackageManager();
            packages = pm.getInstalledPackages(0);
            FiterAppsIntance.getInstance(context);

            if (packages != null) {
                size = packages.size();
            }
            long endLoadTime = System.currentTimeMillis();
            // Strategies are loaded before the loop, because the loop looks up each package in
            // XmlParseUtils.strategies.
            XmlParseUtils.loadStrategies();
            ASlog.debugTagged(TAG, "drl read app size=" + size + " load time=" + (endLoadTime - startTime));
            for (int i = 0; i < size; i++) {
                PackageInfo tmpInfo = packages.get(i);

                // Packages for which isAllowed returns true are skipped. The single fixed package
                // below is checked only when isAllowed is false and WeixinIncluder is enabled.
                if (FiterAppsIntance.getInstance(context).isAllowed(tmpInfo.packageName)) {
                    continue;
                } else if (WeixinIncluder.isEnabled()) {
                    if ("com.tencent.mm".equalsIgnoreCase(tmpInfo.packageName)) {
                        continue;
                    }
                }

                if (!shouldInclude(context, tmpInfo, includeSelf, false)) {
                    continue;
                }
                XmlParseUtils.StrategyEnum strategy = XmlParseUtils.strategies
                        .get(tmpInfo.packageName);
                // Only these two strategies hide an app; a package with no entry gets null and
                // stays in the list.
                if (strategy == XmlParseUtils.StrategyEnum.BLACK_LIST_NO_DISPLAY
                        || strategy == XmlParseUtils.StrategyEnum.GMS_APP_LIST_NO_DISPLAY) {
                    ASlog.debugTagged(TAG, "  control_strategy app packageName ="
                            + tmpInfo.packageName + "," + strategy);
                    continue;
                }
                String apkPath = tmpInfo.applicationInfo.publicSourceDir;
                // Apps that have an odex file alongside their APK are left out.
                if (ASappProvider.hasOdexFile(apkPath) || ASappProvider.hasArmOdex(apkPath)) {
                    ASlog.debugTagged(TAG, "5 umeshare dex filter! info.path == " + apkPath);
                    continue;
                }

                // Becomes a fixed-size view of the array when split APKs exist; an empty array
                // still gives an empty list, and the size check below leaves the field unset in
                // that case.
                List<String> splitSourceDirs = new ArrayList<>();
                String[] splitPublicSourceDirs = tmpInfo.applicationInfo.splitPublicSourceDirs;
                if (splitPublicSourceDirs != null) {
                    splitSourceDirs = Arrays.asList(splitPublicSourceDirs);
                }

                appInfo = new BackupAppInfo();
                appInfo.setAppName(tmpInfo.applicationInfo.loadLabel(
                        context.getPackageManager()).toString());

                appInfo.setDataDir(tmpInfo.applicationInfo.dataDir);
                appInfo.setPackageName(tmpInfo.packageName);

                String sourceDir = tmpInfo.applicationInfo.publicSourceDir;
                appInfo.setApkPath(sourceDir);
                appInfo.setSourceDir(sourceDir);
                if (splitSourceDirs != null && splitSourceDirs.size() > 0) {
                    appInfo.setSplitApkPaths(splitSourceDirs);
                }

                appInfo.setUid(tmpInfo.applicationInfo.uid);
                appInfo.setVersionName(tmpInfo.versionName);
                appInfo.setVersionCode(tmpInfo.versionCode);
                if (readMiniSdkVersion) {
                    // Starts from targetSdkVersion, so a failed read falls back to that value; a
                    // minimum SDK read by ApkUtil is stored through setTargetSdkVersion.
                    int miniSdkVersion = tmpInfo.applicationInfo.targetSdkVersion;
                    try {
                        miniSdkVersion = ApkUtil.getMinSdkVersion(tmpInfo);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ASlog.errorWithThrowable(TAG, "getMiniSdk error", e);
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                        ASlog.errorWithThrowable(TAG, "getMiniSdk error", e);
                    }
                    appInfo.setTargetSdkVersion(miniSdkVersion);
                }
                // The size covers only the base APK at publicSourceDir, not split APKs or data.
                if (!TextUtils.isEmpty(sourceDir)) {
                    File file = new File(sourceDir);
                    appInfo.setFileSize(file.length());
                }
                appInfos.add(appInfo);
                if (firstOnly) {
                    break;
                }
            }
            ASlog.debugTagged(TAG, "drl read app end load time="
                    + (System.currentTimeMillis() - endLoadTime));
            // Set only after the loop, so an exception partway through leaves loaded false and the
            // next call rebuilds.
            loaded = true;
        }
        return appInfos;
    }

    /**
     * With firstOnly false, every installed package is returned without filtering. With true,
     * packages for which isAllowed is true are dropped, and shouldInclude is applied without the
     * own package and with preset filtering. Always queries PackageManager and never reads or
     * writes the cache.
     */
    public ArrayList<BackupAppInfo> listInstalledApps(Context context,
                                                      boolean firstOnly) {
        BackupAppInfo appInfo = null;
        ArrayList<BackupAppInfo> ret = new ArrayList<BackupAppInfo>();
        List<PackageInfo> packages = null;

        PackageManager pm = context.getPackageManager();
        packages = pm.getInstalledPackages(0);

        int size = 0;
        if (packages != null) {
            size = packages.size();
        }

        for (int i = 0; i < size; i++) {
            PackageInfo tmpInfo = packages.get(i);
            if (firstOnly
                    && FiterAppsIntance.getInstance(context).isAllowed(
                    tmpInfo.packageName)) {
                ASlog.debugTagged(TAG, " 1 drl read app packageName ="
                        + tmpInfo.packageName);
                continue;
            }
            if (!firstOnly || shouldInclude(context, tmpInfo, false, true)) {
                appInfo = new BackupAppInfo();
                appInfo.setAppName(tmpInfo.applicationInfo.loadLabel(
                        context.getPackageManager()).toString());
                appInfo.setDataDir(tmpInfo.applicationInfo.dataDir);

                appInfo.setPackageName(tmpInfo.packageName);
                String sourceDir = tmpInfo.applicationInfo.publicSourceDir;
                appInfo.setApkPath(sourceDir);
                appInfo.setSourceDir(sourceDir);

                appInfo.setUid(tmpInfo.applicationInfo.uid);
                appInfo.setVersionName(tmpInfo.versionName);
                appInfo.setVersionCode(tmpInfo.versionCode);
                List<String> splitSourceDirs = new ArrayList<String>();//add apk for split install
                String[] apkList = tmpInfo.applicationInfo.splitPublicSourceDirs;
                // An empty split array is stored as null, and a missing array leaves splitApkPaths
                // at its default null, so hasSplitApks treats both cases the same way.
                if (apkList!=null) {
                    splitSourceDirs = Arrays.asList(apkList);
                    if (splitSourceDirs.size()<=0) {
                        splitSourceDirs = null;
                    }
                    appInfo.setSplitApkPaths(splitSourceDirs);
                }
                if (!TextUtils.isEmpty(sourceDir)) {
                    File file = new File(sourceDir);
                    appInfo.setFileSize(file.length());
                }
                ret.add(appInfo);
            }
        }
        return ret;
    }

    /**
     * Always reads the minimum SDK version; a cached list is returned unless reload is true.
     */
    public ArrayList<BackupAppInfo> getAppInfos(Context context,
                                                boolean reload, boolean includeSelf) {
        boolean remoteAble = true;
        return loadAppInfos(context, true, remoteAble, reload, includeSelf);
    }
}
