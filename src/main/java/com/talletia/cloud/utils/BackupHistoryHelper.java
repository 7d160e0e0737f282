/*
 * Keeps a process-wide cache of backup history records keyed by device id, together with three
 * storage totals, and persists them as preference entries. The static initializer first loads the
 * saved JSON list and totals, then passes the list to init, which rebuilds the device-id map from
 * it. updateMap and checkDataempty keep the map, the shared list and the per-device update
 * timestamps in step as records change. saveDataToLocal writes the list and totals back; clearAll
 * resets them and saves the reset state at once.
 */
package com.talletia.cloud.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braranor.log.ASlog;
import com.braranor.util.ApplicationHelper;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BackupHistoryHelper {
    private static final String TAG = "BackupHistoryHelper";
    private static final String KEY_TOTAL_SIZE = "KEY_TOTAL_SIZE";
    private static final String KEY_PDS_USED_SIZE = "KEY_PDS_USED_SIZE";
    private static final String KEY_USED_SIZE = "KEY_USED_SIZE";
    /**
     * 5 * 1024 * 1024 * 1024 = 5368709120, used whenever the totals are reset.
     */
    private static final long DEFAULT_TOTAL_STORAGE = 5L * 1024L * 1024L * 1024L;
    private static long TOTAL_STORAGE = DEFAULT_TOTAL_STORAGE;
    private static long PDS_USED_STORAGE = 0;
    private static long USED_STORAGE = 0;
    /**
     * Shared list, also reachable through getAllCloudBackupHistoryList; null until a non-empty
     * list is loaded or passed to init.
     */
    public static ArrayList<CloudBackupHistoryList> mList = null;
    private static final String KEY_BACKUP_HISTORY_LIST = "key_backup_history_list";

    /**
     * Time of the last insert or update for each device id, taken from System.currentTimeMillis.
     */
    public static Map<String, Long> updateTime = new HashMap<String, Long>();
    public static Map<String, CloudBackupHistoryList> mInstanceMap = new HashMap<>();

    /**
     * Stores the record under its device id and stamps the current time. If the record's summed
     * sizes are zero or less, it then drops that device from the shared list and the map, but the
     * timestamp stays.
     */
    public static void updateMap(CloudBackupHistoryList mCloudBackupHistoryList){
        if(mInstanceMap.get(mCloudBackupHistoryList.getDeviceid())!= null){
            mInstanceMap.replace(mCloudBackupHistoryList.getDeviceid(),mCloudBackupHistoryList);
        }else {
            mInstanceMap.put(mCloudBackupHistoryList.getDeviceid(),mCloudBackupHistoryList);
        }
        if(updateTime.get(mCloudBackupHistoryList.getDeviceid()) != null){
            updateTime.replace(mCloudBackupHistoryList.getDeviceid(),System.currentTimeMillis());
        }else {
            updateTime.put(mCloudBackupHistoryList.getDeviceid(),System.currentTimeMillis());
        }
        if(getTotalDataSize(mCloudBackupHistoryList) <= 0){
            if (mList != null) {
                mList.removeIf(item -> item.getDeviceid().equals(mCloudBackupHistoryList.getDeviceid()));
            }
            mInstanceMap.remove(mCloudBackupHistoryList.getDeviceid());
        }
    }

    /**
     * Adds the sizes only for the types listed in BACKUP_TYPES, counting a missing entry as 0. For
     * example, picture 300 and video 200 with nothing else give 500; sizes stored under other keys
     * are ignored.
     */
    private static long getTotalDataSize(CloudBackupHistoryList mCloudBackupHistoryList){
        long result = 0;
        for (String type : CloudBackupType.BACKUP_TYPES) {
            if(mCloudBackupHistoryList.historyTypeSizeMap.get(type) != null){
                result = result + mCloudBackupHistoryList.historyTypeSizeMap.get(type);
            }
        }
        return result;
    }
    /**
     * The device id must be in mInstanceMap because the lookup is dereferenced directly. Returns
     * false at the first type whose history list is non-empty; otherwise it forgets the device in
     * both maps and returns true.
     */
    public static boolean checkDataempty(String deviceid){
        for(int i=0 ; i<CloudBackupType.BACKUP_TYPES.length ; i++){
                if(mInstanceMap.get(deviceid).historyTypeMap.get(CloudBackupType.BACKUP_TYPES[i])!= null && mInstanceMap.get(deviceid).historyTypeMap.get(CloudBackupType.BACKUP_TYPES[i]).size() > 0){
                    return  false;
                }
        }
        mInstanceMap.remove(deviceid);
        updateTime.remove(deviceid);
        return true;
    }
    public static CloudBackupHistoryList getCurrentDeviceData(Context context,String deviceId){

        return mInstanceMap.get(deviceId);
    }

    /**
     * A null or empty list leaves all state as it was. Otherwise the list becomes the shared list
     * and the map is rebuilt; if two records share a device id, the later one wins. Existing
     * timestamps are overwritten but never cleared.
     */
    public static void init(ArrayList<CloudBackupHistoryList> list) {
        if (list != null && list.size() > 0) {
            mList = list;
            mInstanceMap.clear();
            for(int i=0 ; i < list.size() ; i++){
                mInstanceMap.put(list.get(i).getDeviceid(),list.get(i));
                updateTime.put(list.get(i).getDeviceid(), System.currentTimeMillis());
            }
        }
    }

    public static ArrayList<CloudBackupHistoryList> getAllCloudBackupHistoryList() {
        return mList;
    }

    private static void loadDataFromLocal() {
        try {
            String backupHistoryList = PreferenceUtils.getStringPreference(ApplicationHelper
                    .getContext(), KEY_BACKUP_HISTORY_LIST, "");
            // Gson returns null for the empty default string, so with nothing saved mList stays
            // null.
            mList = new Gson().fromJson(backupHistoryList, new TypeToken<ArrayList<CloudBackupHistoryList>>() {
            }.getType());
            // The default here is 0, not DEFAULT_TOTAL_STORAGE, so a missing saved total reads as
            // 0.
            TOTAL_STORAGE = PreferenceUtils.getLongPreference(ApplicationHelper.getContext(), KEY_TOTAL_SIZE, 0);
            PDS_USED_STORAGE = PreferenceUtils.getLongPreference(ApplicationHelper.getContext(), KEY_PDS_USED_SIZE, 0);
            USED_STORAGE = PreferenceUtils.getLongPreference(ApplicationHelper.getContext(), KEY_USED_SIZE, 0);
        } catch (Exception e) {
            ASlog.e(TAG, "loadDataFromLocal failed", e);
        }
    }

    public static void saveDataToLocal() {
        try {
            PreferenceUtils.setStringPreference(ApplicationHelper.getContext(), KEY_BACKUP_HISTORY_LIST,
                    new Gson().toJson(mList));
            PreferenceUtils.setLongPreference(ApplicationHelper.getContext(), KEY_TOTAL_SIZE, TOTAL_STORAGE);
            PreferenceUtils.setLongPreference(ApplicationHelper.getContext(), KEY_PDS_USED_SIZE, PDS_USED_STORAGE);
            PreferenceUtils.setLongPreference(ApplicationHelper.getContext(), KEY_USED_SIZE, USED_STORAGE);
        } catch (Exception e) {
            ASlog.e(TAG, "saveDataToLocal failed", e);
        }
    }

    /**
     * Resets the totals, the list and the device map, then saves that state at once; updateTime is
     * not cleared.
     */
    public static void clearAll() {
        TOTAL_STORAGE = DEFAULT_TOTAL_STORAGE;
        PDS_USED_STORAGE = 0;
        USED_STORAGE = 0;
        mList = null;
        mInstanceMap.clear();
        saveDataToLocal();
    }

    public static long getTotalStorage() {
        return TOTAL_STORAGE;
    }

    public static long getUsedStorage() {
        ASlog.d(TAG, "getUsedStorage USED_STORAGE=" + USED_STORAGE
                + ",PDS_USED_STORAGE=" + PDS_USED_STORAGE);
        // Reports cloud-backup usage plus the other usage figure, e.g. 1000 + 200 = 1200.
        return USED_STORAGE + PDS_USED_STORAGE;
    }

    public static long getCloudBackupUsedStorage() {
        return USED_STORAGE;
    }

    public static void setTotalStorage(long totalStorage) {
        ASlog.d(TAG, "setTotalStorage totalStorage=" + totalStorage);
        // Zero or negative values are ignored, so the previous total is kept.
        if (totalStorage > 0) {
            TOTAL_STORAGE = totalStorage;
        }
    }

    public static void setPdsStorage(long pdsStorage) {
        ASlog.d(TAG, "setPdsStorage pdsStorage=" + pdsStorage);
        PDS_USED_STORAGE = pdsStorage;
    }

    public static void setCloudBackupUsedStorage(long usedStorage) {
        ASlog.d(TAG, "setCloudBackupUsedStorage usedStorage=" + usedStorage);
        USED_STORAGE = usedStorage;
    }

    public static long getPdsStorage() {
        ASlog.d(TAG, "getPdsStorage PDS_USED_STORAGE=" + PDS_USED_STORAGE);
        return PDS_USED_STORAGE;
    }

    static {
        loadDataFromLocal();
        init(mList);
    }
}
