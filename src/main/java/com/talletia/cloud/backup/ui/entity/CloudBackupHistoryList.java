/*
 * Aggregates the cloud backup history of one device: item lists per data type with matching count
 * and size totals, a tally per system file, the latest backup time and the total storage used.
 * addCloudBackupHistoryItem is the incremental path and updates all of these together.
 * setHistoryList and updateCountAndSize overwrite a type's totals directly. Instances sort newest
 * first by last backup time. The list of app-store apks can be set directly or loaded from its
 * file key.
 */
package com.talletia.cloud.backup.ui.entity;

import android.content.Context;
import android.text.TextUtils;

import com.talletia.cloud.utils.CloudBackupType;
import com.talletia.cloud.utils.CloudBackupUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * 备份历史详情
 */
public class CloudBackupHistoryList implements Comparable<CloudBackupHistoryList> {

    //所有历史记录
    public Map<String, ArrayList<CloudBackupHistoryItem>> historyTypeMap = new HashMap<>();
    /**
     * Per-type item totals; they can differ from the list sizes because callers add an explicit
     * num and repeated system files add no count.
     */
    public Map<String, Integer> historyTypeCountMap = new HashMap<>();
    public Map<String, Long> historyTypeSizeMap = new HashMap<>();

    // 每个系统单元
    public Map<String, Integer> historySystemTypeCountMap = new HashMap<>();
    public Map<String, Long> historySystemTypeSizeMap = new HashMap<>();
    /**
     * Distinct system file keys, in first-seen order.
     */
    public ArrayList<String> historySystemFile = new ArrayList<>();
    public String apkOnStoreFileKey;
    /**
     * Starts as an empty array, so the lazy load in getApkOnStoreFilejsonArray(Context, String)
     * only runs after setJsonArray(null).
     */
    public JSONArray apkOnStoreFilejsonArray = new JSONArray();
    private String DeviceID;

    private Date lastBackupTime;

    /**
     * Starts at the constructor's value; addCloudBackupHistoryItem and
     * updateLastBackupTimeAndStorage add to it.
     */
    private long usedStorage;

    /**
     * 是否为完整信息
     */
    private boolean isComplete;

    private String deviceInfo;

    private String configFileKey;

    /**
     * lastBackupTime is still null here, so the given time is always stored.
     */
    public CloudBackupHistoryList(String deviceId, Date backupTime, long storage) {
        this.DeviceID = deviceId;
        if (this.lastBackupTime == null || backupTime.after(this.lastBackupTime)) {
            this.lastBackupTime = backupTime;
        }
        this.usedStorage = storage;
    }

    /**
     * Searches historySystemFile linearly; empty entries never match.
     */
    private boolean checkSaveFile(String fileName) {
        for (int i = 0; i < historySystemFile.size(); i++) {
            if (!TextUtils.isEmpty(historySystemFile.get(i))
                && historySystemFile.get(i).equals(fileName)) {
                return true;
            }
        }
        return false;

    }

    /**
     * Appends the item to its type list, adds num to the type count, and adds size to both the
     * type size and usedStorage. The device id is overwritten on each call. The backup time is
     * kept only when it is later than the stored one.
     */
    public void addCloudBackupHistoryItem(String type, CloudBackupHistoryItem item, String deviceId,
        Date backupTime, long size, int num) {
        //add type and corresponding item to the map
        ArrayList<CloudBackupHistoryItem> historyList = null;
        if (historyTypeMap.get(type) == null) {
            historyList = new ArrayList<>();
        } else {
            historyList = historyTypeMap.get(type);
        }
        historyList.add(item);
        historyTypeMap.put(type, historyList);

        //add count and size information
        int count = 0;
        long totalSize = 0;
        if (historyTypeCountMap.get(type) != null) {
            count = historyTypeCountMap.get(type);
        }
        if (historyTypeSizeMap.get(type) != null) {
            totalSize = historyTypeSizeMap.get(type);
        }
        historyTypeCountMap.put(type, count + num);
        historyTypeSizeMap.put(type, totalSize + size);
        this.DeviceID = deviceId;

        if (this.lastBackupTime == null || backupTime.after(this.lastBackupTime)) {
            this.lastBackupTime = backupTime;
        }

        this.usedStorage += size;

        // A system file key seen before resets the type count to its previous value, so repeats
        // add size but no count. The first item for a key with num 1 raises the count from 0 to 1;
        // a second item for that key puts it back to 1.
        if ("systemData".equals(type)) {

            //同一系统文件只计数一次
            String key = CloudBackupUtils.getSystemFileNameByKey(item.getPath());
            int itemCount = addSystemFileCount(key, size);

            if (itemCount > 1) {
                historyTypeCountMap.put(type, count);
            }
        }
    }

    /**
     * 统计系统文件数量
     *
     * @param key  文件名字
     * @param size 文件大小
     * @return 该文件的累计数量
     */
    public int addSystemFileCount(String key, long size) {
        // Records the key once, then raises its count by one and adds size; the first call for a
        // key returns 1.
        if (checkSaveFile(key) == false) {
            historySystemFile.add(key);
        }

        int count = 0;
        long totalSize = 0;
        if (historySystemTypeCountMap.get(key) != null) {
            count = historySystemTypeCountMap.get(key);
        }
        if (historySystemTypeSizeMap.get(key) != null) {
            totalSize = historySystemTypeSizeMap.get(key);
        }
        count++;
        historySystemTypeCountMap.put(key, count);
        historySystemTypeSizeMap.put(key, totalSize + size);
        return count;
    }

    /**
     * Only types in BACKUP_TYPES are checked, so a map that holds just other types, or only empty
     * lists, counts as empty.
     */
    public boolean checkDataListEmpty() {
        if (historyTypeMap == null || historyTypeMap.size() == 0) {
            return true;
        }
        for (int i = 0; i < CloudBackupType.BACKUP_TYPES.length; i++) {
            if (historyTypeMap.get(CloudBackupType.BACKUP_TYPES[i]) != null &&
                historyTypeMap.get(CloudBackupType.BACKUP_TYPES[i]).size() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 同时存在旧缓存路径和其他路径的系统数据时，删除旧缓存路径下的记录
     */
    public void deleteDoubleSystemData(Context context) {
        if (historyTypeMap.get("systemData") == null) {
            return;
        }

        ArrayList<CloudBackupHistoryItem> deleteItem = new ArrayList<>();
        ArrayList<CloudBackupHistoryItem> rightItem = new ArrayList<>();
        ArrayList<CloudBackupHistoryItem> systemdatalist =
            historyTypeMap.get("systemData");
        for (CloudBackupHistoryItem item : systemdatalist) {
            if (item.getPath().contains(CloudBackupUtils.getOldCloudCachePath(context))) {
                deleteItem.add(item);
            } else {
                rightItem.add(item);
            }
        }

        if (rightItem.size() > 0 && deleteItem.size() > 0) {
            systemdatalist.removeAll(deleteItem);
        }
    }

    public JSONArray getApkOnStoreFilejsonArray() {
        return apkOnStoreFilejsonArray;
    }

    /**
     * 设置历史数据
     */
    public void setHistoryList(String type, ArrayList<CloudBackupHistoryItem> historyList, int count, long size) {
        if (historyTypeMap.get(type) != null) {
            historyTypeMap.get(type).clear();
        }

        historyTypeMap.put(type, historyList);
        historyTypeCountMap.put(type, count);
        historyTypeSizeMap.put(type, size);
    }

    /**
     * 更新数量和大小
     */
    public void updateCountAndSize(String type, int count, long size) {
        if (count >= 0) {
            historyTypeCountMap.put(type, count);
        }

        if (size >= 0) {
            historyTypeSizeMap.put(type, size);
        }
    }

    /**
     * Unlike addCloudBackupHistoryItem, this replaces the time even when it is earlier, while the
     * size is still added.
     */
    public void updateLastBackupTimeAndStorage(Date backupTime, long size) {
        this.lastBackupTime = backupTime;
        this.usedStorage += size;
    }

    /**
     * Newest first, and null times sort last. Equal times, or two null times, return 0.
     */
    @Override
    public int compareTo(CloudBackupHistoryList another) {
        //按最近备份时间倒序
        if (lastBackupTime == null) {
            return another.lastBackupTime == null ? 0 : 1;
        }

        if (another.lastBackupTime == null) {
            return -1;
        }

        // Comparing the other time against this one reverses the natural order, which puts the
        // newest first.
        return another.lastBackupTime.compareTo(lastBackupTime);
    }

    public JSONArray getApkOnStoreFilejsonArray(Context context, String basePath) {
        // Loads from the file key only when the array is null and a key is set; the loaded array
        // is kept for later calls.
        if (apkOnStoreFilejsonArray == null && !TextUtils.isEmpty(apkOnStoreFileKey)) {

            apkOnStoreFilejsonArray =
                CloudBackupUtils.getApkOnAppStoreJsonArray(context, apkOnStoreFileKey, basePath);
        }

        return apkOnStoreFilejsonArray;
    }

    public Set<String> getAllSystemFileName() {
        // Returns the map's live key set, so later additions show through it.
        if (historySystemTypeCountMap != null && historySystemTypeCountMap.keySet() != null) {
            return historySystemTypeCountMap.keySet();
        } else {
            return null;
        }
    }

    public String getApkOnStoreFileKey() {
        return apkOnStoreFileKey;
    }

    public String getConfigFileKey() {
        return configFileKey;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getDeviceid() {
        return DeviceID;
    }

    public Date getLastBackupTime() {
        return lastBackupTime;
    }

    /**
     * An unknown key gives zero; getSystemFileSize, getTypeCount and getTypeSize behave the same
     * way.
     */
    public int getSystemFileCount(String key) {
        if (historySystemTypeCountMap.get(key) != null) {
            return historySystemTypeCountMap.get(key);
        }
        return 0;
    }

    public long getSystemFileSize(String key) {
        if (historySystemTypeSizeMap.get(key) != null) {
            return historySystemTypeSizeMap.get(key);

        }

        return 0;

    }

    public int getTypeCount(String type) {
        return historyTypeCountMap.get(type) == null ? 0 : historyTypeCountMap.get(type);
    }

    public long getTypeSize(String type) {
        return historyTypeSizeMap.get(type) == null ? 0 : historyTypeSizeMap.get(type);
    }

    public ArrayList<CloudBackupHistoryItem> getTypeitemList(String type) {
        // Returns null, not an empty list, for a type with no list.
        return historyTypeMap.get(type) == null ? null : historyTypeMap.get(type);
    }

    public long getUsedStorage() {
        return usedStorage;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setApkOnStoreFileKey(String apkOnStoreFileKey) {
        this.apkOnStoreFileKey = apkOnStoreFileKey;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public void setConfigFileKey(String configFileKey) {
        this.configFileKey = configFileKey;
    }

    public void  setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void  setJsonArray(JSONArray jsonArray) {
        apkOnStoreFilejsonArray = jsonArray;
    }
}
