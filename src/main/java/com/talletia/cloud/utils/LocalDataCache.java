/*
 * Keeps one process-wide cache of how many items and bytes each backup data type would need. A
 * CloudBackupDataCollector fills it by reporting back through onCollectFinish. startCollectInfo
 * runs one collection at a time. Each per-type result goes into dataCacheMap, system data is also
 * broken down by CP code in sysDataCacheMap, and registered listeners hear about each type and
 * then the final completion. getTotalNeedSize adds up the cached sizes of the selected backup
 * types and persists that sum, so a new process can still report the last total before any
 * collection has run.
 */
package com.talletia.cloud.utils;

import android.content.Context;
import android.os.Build;

import com.braranor.backup.composer.DataType;
import com.braranor.log.ASlog;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.cpnew.CpType;
import com.braranor.weshare.cpnew.basedata.SelFileItem;
import com.talletia.cloud.autoBackup.AutoBackupUtils;
import com.talletia.cloud.backup.presenter.dataCollector.CloudBackupDataCollector;
import com.talletia.cloud.backup.presenter.dataCollector.CollectCallback;
import com.talletia.cloud.backup.presenter.dataCollector.NotepadDataCollector;
import com.talletia.cloud.backup.presenter.dataCollector.SystemDataCollector;
import com.talletia.cloud.backup.ui.entity.CloudSelectType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地数据缓存
 */

public class LocalDataCache implements CollectCallback {
    private static final String TAG = "LocalDataCache";
    /**
     * Created lazily under the class lock in getInstance; the constructor reads the persisted
     * total, so the first call reads preferences.
     */
    private static LocalDataCache instance;
    private Context mContext;
    private CloudBackupDataCollector mCloudBackupDataCollector;

    //数据类型--大小信息map
    private Map<String, SizeInfo> dataCacheMap = new HashMap<>();
    //监听者集合
    private ArrayList<OnLocalDataCacheListener> listeners = new ArrayList<>();
    //正在收集中的标记
    private boolean isCollecting = false;
    //系统数据类型--收集的结果信息
    private Map<Integer,SizeInfo> sysDataCacheMap = new HashMap<>();

    /**
     * Preference key for the last computed total, read at construction and written by
     * saveDataToLocal.
     */
    private static final String KEY_NEED_BACKUP_SIZE = "KEY_NEED_BACKUP_SIZE";
    /**
     * Fallback total that getTotalNeedSize returns while dataCacheMap is still empty.
     */
    private long totalNeedSize = 0L;
    /**
     * Becomes true on the first collector callback; only setReload changes it otherwise.
     */
    private boolean reloaded = false;

    public static LocalDataCache getInstance(){
        synchronized (LocalDataCache.class) {
            if (instance == null) {
                instance = new LocalDataCache();
            }
            return instance;
        }
    }

    //数据类型--大小对应信息
    public static class SizeInfo{
        public int count;
        public long size;

        public SizeInfo(){}

        public SizeInfo(int count, long size) {
            this.count = count;
            this.size = size;
        }
    }

    private LocalDataCache() {
        mContext = ApplicationHelper.getContext();
        loadDataFromLocal();
    }

    private void init(){
        dataCacheMap.put("picture",new SizeInfo());
        dataCacheMap.put("video",new SizeInfo());
        dataCacheMap.put("audio",new SizeInfo());
        dataCacheMap.put("doc",new SizeInfo());
        // Notes are tracked only on Android 12 (API 31, VERSION_CODES.S) and later.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
            dataCacheMap.put("notes",new SizeInfo());
        }
        dataCacheMap.put("app",new SizeInfo());
        dataCacheMap.put("systemData",new SizeInfo());

    }

    //从本地读取缓存数据
    private void loadDataFromLocal() {
        try {
            // Any read failure, such as stored text that does not parse as a long, leaves
            // totalNeedSize at 0.
            totalNeedSize = PreferenceUtils.getLongPreference(ApplicationHelper.getContext(),
                    KEY_NEED_BACKUP_SIZE,0);
        } catch (Exception e) {
            ASlog.errorWithThrowable(TAG,"loadDataFromLocal failed",e);
        }
    }

    public void addListener(OnLocalDataCacheListener listener){
        // Duplicates are ignored, so a listener registered twice is still called once per event.
        if(listener != null && !listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    //根据类型获取空间需求信息
    public long getNeedSizeByType(String type){
        // Unknown or not-yet-collected types count as 0 bytes, so getTotalNeedSize can add them
        // without a null check.
        if(dataCacheMap.get(type) != null){
            return dataCacheMap.get(type).size;
        }else{
            return 0L;
        }
    }

    //通过类型获取空间需求信息
    public SizeInfo getSizeInfoByType(String type){
        if(dataCacheMap.get(type) == null) {
            return null;
        }else {
            return dataCacheMap.get(type);
        }
    }

    //通过类型码获取系统数据详情
    public SizeInfo getSysDataSizeInfoByType(int cpCode){
        if(sysDataCacheMap.get(cpCode) != null) {
            return sysDataCacheMap.get(cpCode);
        }else {
            return null;
        }
    }

    //获取总需求空间
    public long getTotalNeedSize() {
        long totalNeedSize = 0L;
        String types = "";
        // The switch state decides which stored selection string is read: getBackupTypes when on,
        // getAutoBackupType when off.
        if(AutoBackupUtils.isSwitchState(mContext)){
            types =  AutoBackupUtils.getBackupTypes(mContext.getApplicationContext());
        }else {
            types = AutoBackupUtils.getAutoBackupType(mContext.getApplicationContext());
        }
        if(!"".equals(types)) {
            for (int i = 0; i < CloudBackupType.BACKUP_TYPES.length; i++) {
                // Matching is by substring, so a type counts when its name appears anywhere in the
                // selection. For example, a selection holding picture (100 bytes) and video (50
                // bytes) gives 150.
                if (types.contains(CloudBackupType.BACKUP_TYPES[i])) {
                    totalNeedSize += getNeedSizeByType(CloudBackupType.BACKUP_TYPES[i]);
                }
            }
        }
        // An empty map means no collection has reported yet, so the total persisted by an earlier
        // run is returned instead of 0; otherwise the fresh sum is saved for next time.
        if (dataCacheMap.size() > 0) {
            saveDataToLocal(totalNeedSize);
        } else {
            return this.totalNeedSize;
        }
        return totalNeedSize;
    }

    @Override
    public void onCollectFinish(String type,int allCount, long allSize, boolean isAllFinish,long queryTime) {
        setReload(true);
        // For notes with items, the stored count becomes the notes composer's error count. That
        // count is also persisted under NOTES_BACKUP_COUNT and the composer is marked finished,
        // while the size still comes from allSize.
        if ("notes".equals(type) && allCount != 0) {
            int notesCount;
            SelFileItem selFileItem = ((NotepadDataCollector)mCloudBackupDataCollector.getDataCollector("notes")).getSelFileItem();
            if (selFileItem == null) {
                notesCount = 0;
            } else {
                notesCount = selFileItem.composer.getErrorCount();
                selFileItem.composer.markFinished();
            }
            PreferenceUtils.setIntPreference(mContext, PreferenceUtils.NOTES_BACKUP_COUNT,notesCount);
            dataCacheMap.put(type,new SizeInfo(notesCount, allSize));
        } else {
            dataCacheMap.put(type,new SizeInfo(allCount, allSize));
        }

        // The system-data collector's item list is copied and re-keyed by CP code, which replaces
        // any breakdown from an earlier run.
        if("systemData".equals(type)) {
            SystemDataCollector systemDataCollector = (SystemDataCollector) mCloudBackupDataCollector.getDataCollector("systemData");
            ArrayList<SelFileItem> selFileItemList = new ArrayList<>();
            selFileItemList.addAll(systemDataCollector.getSelFileItemList());
            sysDataCacheMap.clear();
            for (int i = 0; selFileItemList.size() > 0 && i < selFileItemList.size(); i++) {
                SelFileItem selFileItem = selFileItemList.get(i);
                int count = selFileItem.getItemCount();
                // Wi-Fi items are stored with one less than their reported count, and the size is
                // estimated for that reduced count; for example, 5 reported networks are stored as
                // 4.
                if(selFileItem.dataType == DataType.WIFI){
                    sysDataCacheMap.put(CpType.getCode(selFileItem.dataType), new SizeInfo(count-1, selFileItem.estimateSize(count-1)));
                }else {
                    sysDataCacheMap.put(CpType.getCode(selFileItem.dataType), new SizeInfo(count, selFileItem.estimateSize(count)));
                }
            }
        }

        // The final callback fires only onAllFinish, not onFinish for its own type. It then clears
        // isCollecting so startCollectInfo can run again.
        if(isAllFinish){
            ASlog.debugTagged(TAG,"onCollectFinish allFinish");
            if(listeners.size() > 0) {
                for(OnLocalDataCacheListener listener:listeners){
                    listener.onAllFinish();
                }
            }
            isCollecting = false;
        }else {
            if(listeners.size() > 0) {
                for(OnLocalDataCacheListener listener:listeners){
                    listener.onFinish(type,allCount,allSize);
                }
            }
        }
    }

    /**
     * Failures are only logged; the in-memory totalNeedSize field is not touched here.
     */
    public void saveDataToLocal(long totalNeedSize) {
        try {
             PreferenceUtils.setLongPreference(ApplicationHelper.getContext(),
                     KEY_NEED_BACKUP_SIZE,totalNeedSize);
        } catch (Exception e) {
            ASlog.errorWithThrowable(TAG,"saveDataToLocal failed",e);
        }
    }

    public void startCollectInfo(String deviceId) {
        // A call while a collection is running is ignored, not queued.
        if(isCollecting)
            return;
        // The collector is built once, over every type in CloudBackupType.BACKUP_TYPES, and is
        // reused by later collections with this cache as its callback.
        if(mCloudBackupDataCollector == null){
            ArrayList<CloudSelectType> collectTypes = CloudBackupUtils.getListFromStringArray(CloudBackupType.BACKUP_TYPES,mContext);
            mCloudBackupDataCollector = new CloudBackupDataCollector(mContext,false,collectTypes);
            mCloudBackupDataCollector.setCallback(this);
        }
        isCollecting = true;
        ASlog.debugTagged(TAG, "startCollectInfo");
        // The device's backup history is reloaded on every run, before startAll.
        mCloudBackupDataCollector.setHistoryList(BackupHistoryHelper.getCurrentDeviceData(mContext, deviceId));
        mCloudBackupDataCollector.startAll();
    }

    public CloudBackupDataCollector getCloudBackupDataCollector(){
        return mCloudBackupDataCollector;
    }

    public boolean getReloaded() {
        return reloaded;
    }

    public boolean isCollecting(){
        return isCollecting;
    }

    public interface OnLocalDataCacheListener{
        void onFinish(String type, int count, long size);
        void onAllFinish();
    }

    public void removeListener(OnLocalDataCacheListener listener){
        if(listener == null)
            return;
        listeners.remove(listener);
    }

    public void setReload(boolean reloaded) {
        this.reloaded = reloaded;
    }
}
