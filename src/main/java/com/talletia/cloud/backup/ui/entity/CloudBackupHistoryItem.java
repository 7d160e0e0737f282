/*
 * Describes one backed-up file in the history: its storage path, backup time, size and type.
 * Helpers read path segments and, for app entries, parse package details from the file name. Paths
 * are split on "/", so a leading slash yields an empty first element and the named segments start
 * at index 1.
 */
package com.talletia.cloud.backup.ui.entity;

import com.braranor.log.ASlog;
import com.talletia.cloud.backup.presenter.dataCollector.AppInfoOnServer;

import java.util.Date;

/**
 * 备份历史更多里面某个类型数据的备份详情列表
 */

public class CloudBackupHistoryItem {

    private String type;

    private String path;

    private String relativePath;

    private Date backupTime;

    private long size;

    private AppInfoOnServer appInfo;

    public CloudBackupHistoryItem(String path, Date backupTime) {
        this.path = path;
        this.backupTime = backupTime;
    }

    /**
     * Parses only app entries whose path lacks "apkOnAppStore", splitting the last path segment on
     * "#". Two parts build the info without a version. Three or more pass parts 0 and 2, with part
     * 1 parsed as an integer, so "pkg#12#name" gives ("pkg", "name", 12). A non-numeric version is
     * caught and yields null, as does any other shape. The result is rebuilt on each call.
     */
    public AppInfoOnServer getAppInfo() {
        try {
            if ("app".equals(type) && path != null && !path.contains("apkOnAppStore")) {
                String[] pathList = path.split("/");
                String fileName = pathList[(pathList.length - 1)];
                String[] appInfoList = fileName.split("#");
                if (appInfoList != null && appInfoList.length == 2) {
                    //没有versionCode
                    appInfo = new AppInfoOnServer(appInfoList[0], appInfoList[1]);
                    return appInfo;
                }
                if (appInfoList != null && appInfoList.length >= 3) {
                    //存在versionCode
                    appInfo = new AppInfoOnServer(appInfoList[0], appInfoList[2], Integer.parseInt(appInfoList[1]));
                    return appInfo;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ASlog.errorTagged("CloudBackupHistoryItem", "getAppInfo  Exception");
        }
        return null;
    }

    /**
     * For "/a/b/c" the split is ["", "a", "b", "c"], so index 1 gives "a". Null, empty or
     * single-element paths give an empty string.
     */
    public String getFirstPathSegment() {
        if(path != null && path.length() > 0){
            final String[] splits = path.split("/");
            if(splits.length > 1){
                return splits[1];
            }
        }
        return "";
    }

    /**
     * Drops the first three split elements and rejoins the rest with leading slashes, so
     * "/a/b/c/d" becomes "/c/d". A path with three or fewer elements gives an empty string. The
     * result is cached on the first call, and the path must not be null then.
     */
    public String getRelativePath() {

        if (relativePath != null) {
            return relativePath;
        }
        String[] sources = path.split("/");
        StringBuilder pathBuilder = new StringBuilder();
        for (int i = 3; i < sources.length; i++) {
            pathBuilder.append("/");
            pathBuilder.append(sources[i]);
        }

        relativePath = pathBuilder.toString();
        return relativePath;
    }

    /**
     * Uses the same split as getFirstPathSegment, so "/a/b/c" gives "b".
     */
    public String getSecondPathSegment() {
        if(path != null && path.length() > 0){
            final String[] splits = path.split("/");
            if(splits.length > 2){
                return splits[2];
            }
        }
        return "";
    }

    public Date getBackupTime() {
        return backupTime;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    /**
     * if this item is app's apk stored on app store or not.
     */
    public boolean isAppStoreApk() {
        // Checks the cached relative path rather than the whole path for the app-store suffix.
        return "app".equals(type) && path != null
            && getRelativePath().endsWith("apkOnAppStore");
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

}
