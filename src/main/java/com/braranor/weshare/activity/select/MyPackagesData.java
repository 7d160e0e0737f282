/*
 * Singleton that builds the JSON list of installed apps offered for transfer, and also holds
 * settings and the peer's uploaded package JSON. getInstalledPackagesJson walks every installed
 * package, filters system and internal ones through shouldInclude and skips apps whose APK has
 * odex files. Each remaining app becomes a MyPackageInfo with label, package name, uid, version
 * name, version code and, when requested, target SDK. Three fixed input-method packages are then
 * added if installed, and Gson serializes the list; an empty list yields null rather than an empty
 * JSON array.
 */
package com.braranor.weshare.activity.select;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.braranor.backup.application.MyPackageInfo;
import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlinkNodeInfo;
import com.braranor.share.sdk.provide.ASappProvider;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.cpnew.util.ApkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class MyPackagesData {
    private static MyPackagesData instance = null;

    private String tag = "MyPackagesData";
    private String basePath;
    private int resultCount = 0;
    private int sortType;
    private int mode = 0;
    private ASlinkNodeInfo linkNodeInfo;
    /** Installed-package JSON the peer uploaded (/recvdata/app). */
    private String remoteAppsResult;

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRemotePackagesDataJson(String json) {
        this.remoteAppsResult = json;
    }

    public String getRemoteAppsResult() {
        return remoteAppsResult;
    }

    public void setLinkNodeInfo(ASlinkNodeInfo linkNodeInfo) {
        this.linkNodeInfo = linkNodeInfo;
    }

    /**
     * 是否需要展示此包名的应用
     */
    private boolean shouldInclude(Context context, PackageInfo packageInfo, boolean showSelf) {
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return false;
        }
        int flags = packageInfo.applicationInfo.flags;
        // A package flagged system, persistent, factory-test or test-only is hidden unless it is
        // one of the two named packages. This app itself skips this branch and is decided by
        // showSelf below.
        if (!packageInfo.packageName.equals(context.getPackageName()) &&
                ((flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
                        (flags & ApplicationInfo.FLAG_PERSISTENT) != 0 ||
                        (flags & ApplicationInfo.FLAG_FACTORY_TEST) != 0 ||
                        (flags & ApplicationInfo.FLAG_TEST_ONLY) != 0)) {
            boolean isGMSpackage = "com.android.vending".equalsIgnoreCase(packageInfo.packageName) || "com.talletia.mifavor.miboard".equalsIgnoreCase
                    (packageInfo.packageName);
            return isGMSpackage;
        } else {
            // Ordinary packages are shown, except for this app when showSelf is false and three
            // named internal packages.
            String packName = packageInfo.packageName;
            if (packName != null) {
                if (packName.equals(context.getPackageName())) {
                    return showSelf;
                }
                if (packName.equals("com.talletia.backup.mmi")) {
                    return false;
                }
                if (packName.equals("com.braranor.appservice")) {
                    return false;
                }
                if (packName.equals("talletia.com.cn.usermanual")) {
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * True only when none of the four flags tested in shouldInclude is set.
     */
    private boolean isUserApp(PackageInfo pInfo) {
        if (pInfo != null && pInfo.applicationInfo != null){
            int flags = pInfo.applicationInfo.flags;
            return (flags & ApplicationInfo.FLAG_SYSTEM) == 0 &&
                    (flags & ApplicationInfo.FLAG_PERSISTENT) == 0 &&
                    (flags & ApplicationInfo.FLAG_FACTORY_TEST) == 0 &&
                    (flags & ApplicationInfo.FLAG_TEST_ONLY) == 0;
        }
        return false;
    }

    private MyPackageInfo queryPackageInfo(Context context, String packageName) {
        ASlog.debug(tag, "checkPackageIsExist packageName=" + packageName);
        MyPackageInfo info = null;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A missing package throws NameNotFoundException and leaves packageInfo null, so the
        // method returns null.
        if (packageInfo == null) {
            ASlog.debug(tag, "checkPackageIsExist packageInfo == null");
            return info;
        }
        info = new MyPackageInfo();
        info.setTitle(packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
        info.setPath(packageInfo.packageName);
        // The size slot receives the app's uid, not a byte count, matching the records built in
        // listInstalledPackagesJson.
        info.setSize(packageInfo.applicationInfo.uid);
        info.setSummary(packageInfo.versionName);
        info.setVersionCode(packageInfo.versionCode);
        return info;
    }

    private String listInstalledPackagesJson(Context context, boolean showVersion,
                                             boolean showSelf) {
        List<MyPackageInfo> list = new ArrayList<>();
        long time = System.currentTimeMillis();
        String json = null;
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> lstPackageInfo = packageManager.getInstalledPackages(0);
        int size = lstPackageInfo != null ? lstPackageInfo.size() : 0;
        for (int i = 0; i < size; i++) {
            PackageInfo packageInfo = lstPackageInfo.get(i);
            if (!shouldInclude(context, packageInfo, showSelf)) {
                continue;
            }
            String sourceAPK = packageInfo.applicationInfo.publicSourceDir;

            // Packages whose public APK path passes either odex check are left out.
            if (ASappProvider.hasOdexFile(sourceAPK) || ASappProvider.hasArmOdex(sourceAPK)) {
                continue;
            }

            MyPackageInfo info = new MyPackageInfo();
            info.setTitle(packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
            info.setPath(packageInfo.packageName);
            info.setSize(packageInfo.applicationInfo.uid);
            info.setSummary(packageInfo.versionName);
            int code = packageInfo.versionCode;
            // A store package that is also a system app gets version code -1; for example, a
            // preinstalled com.android.vending with code 83000000 is reported as -1.
            if ("com.android.vending".equalsIgnoreCase(packageInfo.packageName) && !isUserApp(packageInfo)) {
                code = -1;
            }
            info.setVersionCode(code);
            if (showVersion) {
                // The manifest value read by the package manager is kept if ApkUtil throws while
                // reading the APK.
                int compSdkVer = packageInfo.applicationInfo.targetSdkVersion;
                try {
                    compSdkVer = ApkUtil.getTargetSdkVersion(packageInfo);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                // The target SDK is stored in the sequence field.
                info.setSequence(compSdkVer);
            }
            // Two more packages are dropped only after their record has been built.
            if (!info.getPath().equals("com.talletia.backup.cdsj") && (!info.getPath().equals("org.zx.AuthComp"))) {
                list.add(info);
            }
        }
        //输入法包名，先写死
        String[] imPackageNameArray = {"com.sohu.inputmethod.sogou.zte",
                "com.cootek.smartinputv5.zte", "com.iflytek.inputmethod.zte"};
        // Each package is looked up directly, so input methods hidden by shouldInclude as system
        // apps still appear, and their records carry no target SDK.
        for (String pckName : imPackageNameArray) {
            MyPackageInfo info = queryPackageInfo(context, pckName);
            if (info != null) {
                list.add(info);
            }
        }

        if (!list.isEmpty()) {
            Gson gson = new Gson();
            json = gson.toJson(list);
        }
        return json;
    }

    public static MyPackagesData getInstance() {
        if (instance == null) {
            instance = new MyPackagesData();
        }
        return instance;
    }

    public String getInstalledPackagesJson() {
        // Uses the application context, includes target SDK values and hides this app itself.
        return listInstalledPackagesJson(ApplicationHelper.getContext(), true, false);
    }
}
