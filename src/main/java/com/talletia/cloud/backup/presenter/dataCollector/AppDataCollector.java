/*
 * Collects the installed apps that still need a cloud backup. doInBackground runs on a pool
 * thread: it lists installed apps and keeps only those whose package is not on the server at the
 * same or a higher version code. queryAppStore then sends those package names to AppStoreAccesser,
 * and constructItems turns the reply into items. Apps the store returned are folded into one item;
 * the other apps get one item each, but only when the reply's Boolean is false. Afterwards, count,
 * totalSize and needSpace are set, and the base task's onPostExecute calls finishCollect.
 */
package com.talletia.cloud.backup.presenter.dataCollector;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.braranor.backup.application.AppsGetAppsInfo;
import com.braranor.backup.application.BackupAppInfo;
import com.braranor.backup.utils.WeixinIncluder;
import com.braranor.httpd.utils.FileSizeUtil;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.braranor.weshare.activity.select.CPFileItem;
import com.talletia.cloud.backup.presenter.AppStoreAccesser;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryItem;
import com.talletia.cloud.utils.CloudBackupUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app 数据收集
 */
public class AppDataCollector extends BaseDataCollector {

    /**
     * Replaced by a new array on each constructItems call; each entry is an object with appName,
     * pkgName and size.
     */
    private JSONArray appStoreList; //app store拼组的  json字符串 整体作为一个item
    private AppsGetAppsInfo appsInfoLoader; //app收集工具类
    /**
     * Refilled on each doInBackground run with the installed apps that are not already on the
     * server; getAppSize and queryAppStore read it.
     */
    private List<BackupAppInfo> appInfos = new ArrayList<>(); //app收集 安装列表

    public AppDataCollector(Context context, CollectCallback callback) {
        super(context, callback);
    }

    @Override
    public void startCollect() {
        // A new task is made on each start because an AsyncTask instance can be executed only
        // once.
        collectTask = new AppCollectTask();
        synchronized (this) {
            //多线程并发，使用Executor来执行任务
            collectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public String getType() {
        return "app";
    }

    /**
     * Returns the first server record with the same package but a different app name or version
     * code; an exact match is skipped and the search goes on. For example, server "a" v3 and local
     * "a" v5 with the same name returns the server record. The result is null when appName is
     * null, when there is no history, or when nothing differs. pkgName must be non-null.
     */
    private CloudBackupHistoryItem findServerItem(String pkgName, String appName,
        int versionCode) {
        if (appName == null) {
            return null;
        }

        if (this.serverItems != null) {
            for (CloudBackupHistoryItem item : serverItems) {
                if (item.getAppInfo() == null) {
                    continue;
                }
                String pkg = item.getAppInfo().getPackageName();
                String name = item.getAppInfo().getAppName();
                int versionCodeOnServer = item.getAppInfo().getVersionCode();

                //根据包名来判断是否在云上
                if (pkgName.equals(pkg)) {
                    ASlog.debug("AppDataCollector",
                        "isFileOnServer-server pkg:" + pkg + "--local pkgName:" + pkgName
                            + "--server code:" + versionCodeOnServer + "--local code:"
                            + versionCode);
                    if (appName.equals(name) && versionCodeOnServer == versionCode) {
                        continue;
                    }
                    //app 包名相同，但是名字或版本不同
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * True when any server record for the package has a version code at least the local one. For
     * example, local 4 and server 5 gives true, so the app is dropped; local 6 and server 5 gives
     * false, so the app is kept. With no history, every app is kept.
     */
    private boolean isAppOnServer(String pkgName, int versionCode) {

        if (this.serverItems != null) {
            for (CloudBackupHistoryItem item : serverItems) {
                if (item.getAppInfo() == null) {
                    continue;
                }
                String pkg = item.getAppInfo().getPackageName();
                int versionCodeOnServer = item.getAppInfo().getVersionCode();

                //根据包名来判断是否在云上
                if (pkgName.equals(pkg)) {
                    //包名相同并且本地版本号不高于服务器上的版本号，视为已在云上
                    if (versionCode <= versionCodeOnServer) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 拼装appstore的json
     */
    private void addAppToStoreList(String appName, String pkgName, long size) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appName", appName);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("size", size);
            ASlog.debug("AppDataCollector",
                "addAppToStoreList-appName:" + appName + "--pkgName:" + pkgName + "--size:"
                    + size);
            appStoreList.put(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ASlog.warn("AppDataCollector", "addAppToStoreList-Exception");
        }
    }


    //拼接apk路径及拆分apk路径，以,,隔开
    private String buildAppIdentifier(BackupAppInfo apk) {
        CloudBackupUtils.getCloudCachePath(context);
        RootFileWrapper.createRootFile(context);
        apk.getPackageName();
        String idString = apk.getApkPath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (apk.getSplitApkPaths() != null && apk.getSplitApkPaths().size() > 0) {
                StringBuffer sf = new StringBuffer(apk.getApkPath());
                for (int j = 0; j < apk.getSplitApkPaths().size(); j++) {
                    sf.append(",,");
                    sf.append(apk.getSplitApkPaths().get(j));
                }
                idString = sf.toString();
            } else {
                idString = apk.getApkPath();
            }
        }
        return idString;
    }

    /**
     * Returns the size of the first app in appInfos with this package. It returns 0 for a null
     * package or no match, so apps removed as already on the server count as 0.
     */
    private long getAppSize(String pkg) {
        if (pkg == null) {
            return 0L;
        }
        for (BackupAppInfo appInfo : appInfos) {
            if (pkg.equals(appInfo.getPackageName())) {
                return appInfo.getFileSize();
            }
        }
        return 0L;
    }

    protected class AppCollectTask extends BaseCollectTask {

        /**
         * The flag is the first value of the store reply. When it is true, only the store apps
         * become items. The JSONException catch leaves count and totalSize unchanged, and items
         * may be only partly filled.
         */
        private void constructItems(boolean isWifi, JSONArray data) {
            ASlog.debug("AppDataCollector", "constructItems-queryException:" + isWifi);
            try {
                long localTotal = 0L;
                int localCount = 0;
                int num = 0;
                appStoreList = new JSONArray();
                ArrayList<String> addedApp = new ArrayList<>();
                if (data != null) {
                    ASlog.debug("AppDataCollector",
                        "constructItems-data len:" + data.length());
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject appsJson = (JSONObject) data.get(i);
                        ASlog.debug("AppDataCollector",
                            "constructItems-data i=" + i + ",data:" + appsJson.toString());
                        String pkgName = appsJson.getString("Identifier");
                        // The size used is the larger of the store size and the local size. For
                        // example, local 30000000 and store 25000000 gives 30000000.
                        long sizeInAppstore = FileSizeUtil.parseSize(appsJson.getString("Size"));
                        long sizeInAPP = getAppSize(pkgName);
                        addAppToStoreList(appsJson.getString("Appname"), pkgName,
                            sizeInAPP > sizeInAppstore ? sizeInAPP : sizeInAppstore);
                        //存储在appstore 中的应用的包名 假如云备份列表，后面如果本地安装列表中存在，则不温计算到列表中
                        addedApp.add(pkgName);
                    }
                }

                // All store apps become a single item. Its tags hold the JSON array, and fileType
                // holds the number of apps. count grows by that number, while the size added is
                // the byte length of the JSON text, not the apps' sizes.
                if (appStoreList != null && appStoreList.length() > 0) {
                    CPFileItem item = new CPFileItem();
                    // Parsing the text again gives the item its own array, separate from
                    // appStoreList.
                    item.tags = new JSONArray(appStoreList.toString());
                    item.fileType = appStoreList.length();
                    localCount += appStoreList.length();
                    localTotal += appStoreList.toString().getBytes().length;
                    items.add(item);
                    ASlog.debug("AppDataCollector",
                        "constructItems apkOnAppStore countJson:" + localCount + "--size:"
                            + localTotal);
                }

                if (!isWifi) {
                    for (BackupAppInfo apk : appInfos) {
                        if (!addedApp.contains(apk.getPackageName())) {
                            CPFileItem item = new CPFileItem();
                            // The name has the form "appName#versionCode", thumbnailPath carries
                            // the package name, and path carries the APK identifier from
                            // buildAppIdentifier.
                            item.name = apk.getAppName() + "#" + apk.getVersionCode();
                            item.fileType = 1;
                            item.thumbnailPath = apk.getPackageName();
                            item.size = apk.getFileSize();

                            item.path = buildAppIdentifier(apk);
                            //拼组 apk完整的路径，用于云备份时备份，方便在UI层查询
                            localCount += 1;
                            localTotal += item.size;
                            num++;

                            CloudBackupHistoryItem itemServer = findServerItem(apk.getPackageName(),
                                apk.getAppName(),
                                apk.getVersionCode());
                            // A server copy exists with another name or version. Its path goes
                            // into note, and its size is taken off needSpace, so that an item of
                            // 50 units replacing 40 on the server adds a net 10 once totalSize is
                            // added below.
                            if (itemServer != null) {
                                String isApkOnServerButNameDiffer = itemServer.getPath();
                                item.note = isApkOnServerButNameDiffer;
                                needSpace -= itemServer.getSize();
                                ASlog.debug("AppDataCollector",
                                    "constructItems isApkOnServerButNameDiffer:"
                                        + isApkOnServerButNameDiffer);
                            }
                            ASlog.debug("AppDataCollector",
                                "constructItems apk.getAppname:" + item.name + "--pkg:"
                                    + item.thumbnailPath);
                            items.add(item);
                        }
                    }
                }
                ASlog.debug("AppDataCollector", "constructItems countApk :" + num);
                // The totals are written only here, after both loops, from the local counters.
                count = localCount;
                totalSize = localTotal;
                // This adds to the current needSpace and does not reset it, so the reductions made
                // above are kept.
                needSpace += totalSize;
            } catch (JSONException e) {
                ASlog.warn("AppDataCollector", "JSONException");
            }
        }

        /**
         * Gathers the package names of appInfos, from a copy taken before the loop, and asks the
         * store about them. It passes the reply to constructItems and returns the reply's Boolean;
         * it returns false only when appInfos is null.
         */
        private boolean queryAppStore() {
            if (appInfos == null) {
                return false;
            }
            ArrayList<String> idlist = new ArrayList<>(appInfos.size());
            //复制一份再遍历，防止遍历时列表被修改
            ArrayList<BackupAppInfo> tmpInfos = new ArrayList<>();
            tmpInfos.addAll(appInfos);
            for (BackupAppInfo appInfo : tmpInfos) {
                idlist.add(appInfo.getPackageName());
            }
            Pair<Boolean, JSONArray> result = AppStoreAccesser.queryOnAppStore(idlist);
            constructItems(result.first, result.second);
            return result.first;
        }


        /**
         * The order matters. super sets isCollecting; WeixinIncluder is disabled before the app
         * list is read; appInfos is cleared so a restart does not add to the old results. The
         * loader is made once and reused. The cast requires that listInstalledApps returns an
         * ArrayList. The items list returned here is the shared field that the base onPostExecute
         * totals.
         */
        @Override
        protected ArrayList<CPFileItem> doInBackground(Void... unused) {
            super.doInBackground(unused);
            WeixinIncluder.setEnabled(false);
            appInfos.clear();
            if (appsInfoLoader == null) {
                appsInfoLoader = new AppsGetAppsInfo();
            }
            List<BackupAppInfo> apksInfo = appsInfoLoader.listInstalledApps(context, true);
            ArrayList<BackupAppInfo> backupAppInfos = (ArrayList<BackupAppInfo>) apksInfo;
            ASlog.debug("AppDataCollector", "gai.getAppsDetailInfo:" + backupAppInfos.size());
            for (BackupAppInfo appInfo : backupAppInfos) {
                // To avoid adding those apps which are already backed up.
                if (isAppOnServer(appInfo.getPackageName(), appInfo.getVersionCode())) {
                    ASlog.debug("AppDataCollector", "isFileOnServer:" + appInfo.getPackageName());
                } else {
                    appInfos.add(appInfo);
                }
            }

            ASlog.debug("AppDataCollector",
                "after remove server backupAppInfos:" + appInfos.size() + "--server size:"
                    + (serverItems != null ? serverItems.size() : 0));

            queryAppStore();
            return items;
        }
    }
}
