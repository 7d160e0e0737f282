/*
 * Deletes the user's selected backup types from cloud object storage and keeps the local backup
 * history in step. startDelete builds the storage service off the main thread and then runs
 * multiDelete, which walks selectTypeList by deleteIndex and sends up to 1000 object keys per
 * request. Each completion callback removes the matching history items, adjusts counts, sizes and
 * system-data counters, saves the history and starts the next batch. deleteData and its callback
 * do the same one object at a time. Progress reaches the caller through a Handler message, and the
 * final success or any failure is posted as a DeleteEvent on EventBus.
 */
package com.talletia.cloud.backup.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.braranor.log.ASlog;
import com.braranor.weshare.cpnew.CpType;
import com.talletia.cloud.backup.module.aliOss.OssService;
import com.talletia.cloud.backup.module.aliOss.utils.OssConfig;
import com.talletia.cloud.backup.module.event.DeleteEvent;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryItem;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryList;
import com.talletia.cloud.backup.ui.entity.CloudSelectType;
import com.talletia.cloud.utils.BackupHistoryHelper;
import com.talletia.cloud.utils.CloudBackupUtils;
import com.talletia.cloud.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class DeleteCloudBackupData {
    private static final String TAG = "DeleteCloudBackupData";
    private static final int REFRESH = 1;
    private Context context;
    private OssService ossService;
    /**
     * Receives per-type count updates; set by startDelete and called only from the handler.
     */
    updateDeleteListener listener;
    /**
     * Ordered types to delete; it must hold at least one entry, because the delete loops read
     * get(deleteIndex) before checking the size, and the last entry decides when deletion is
     * finished.
     */
    ArrayList<CloudSelectType> selectTypeList = new ArrayList<>();
    /**
     * Shared history model that both callbacks change in place and save through
     * BackupHistoryHelper.updateMap.
     */
    CloudBackupHistoryList historyList;
    /**
     * Position in selectTypeList of the type being deleted; startDelete resets it to 0 and
     * afterwards it is only incremented, so finished types are never revisited.
     */
    int deleteIndex = 0;
    /**
     * Key passed to OssService.create and to the app store JSON lookup in deleteData.
     */
    private String ossKey;
    /**
     * Set by cancel and checked before each next batch and after the service is built; a request
     * already in flight still completes and updates the history.
     */
    boolean cancelled = false;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates this object, and listener callbacks run there. REFRESH messages carry the type in
     * obj and the new remaining count in arg1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ASlog.debugTagged(TAG,"handleMessage msg.what:"+msg.what);
            switch (msg.what) {
                case REFRESH:
                    if(null!=listener){
                        listener.onUpdate(msg.obj.toString(),msg.arg1);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };


    /**
     * Only stores references; no network work starts until startDelete.
     */
    public DeleteCloudBackupData(Context context, ArrayList<CloudSelectType> selectTypeList, CloudBackupHistoryList historyList) {
        this.context = context;
        this.selectTypeList = selectTypeList;
        this.historyList = historyList;
    }

    /**
     * Handles the result of the single-object request from deleteData. apkSize is the
     * apkOnStoreSize that deleteData passed to deleteObject, and the item dropped is index 0 of
     * the current type, the same item deleteData sent. On success it lowers total storage, count
     * and size, sends a REFRESH, saves the history, then either posts the success event or deletes
     * the next object.
     */
    private OssService.OnDeleteServerCompleteListener onDeleteCompleteListener =
            new OssService.OnDeleteServerCompleteListener() {

                @Override
                public void onComplete(DeleteEvent result, int DeleteIndex, int apkSize, String key) {
                    ASlog.debugTagged(TAG, "onEventMainThread result:" + result.isDeleted());
                    // A failed delete posts the failure event and ends the chain, leaving
                    // deleteIndex and the history unchanged.
                    if (!result.isDeleted()) {
                        EventBus.getDefault().post(result);
                        ASlog.debugTagged(TAG, "DataDelete() data delete failed");
                        return;
                    }
                    String type=selectTypeList.get(deleteIndex).getPrimaryType();
                    int count;
                    long size;
                    historyList.updateLastBackupTimeAndStorage(new Date(System.currentTimeMillis()), -historyList.getTypeitemList(type).get(0).getSize());
                    ASlog.debugTagged(TAG,"getTypeitemList.size:"+historyList.getTypeitemList(type).size());
                    // An app store item stands for apkSize entries in the count, so a type count
                    // of 12 with a store list of 5 apps becomes 7 after it is deleted.
                    count = historyList.getTypeCount(type) - apkSize;
                    size= historyList.getTypeSize(type)-historyList.getTypeitemList(type).get(0).getSize();
                    if("systemData".equals(selectTypeList.get(deleteIndex).getPrimaryType())){
                        // Several history items can share one system file name, and this map
                        // counts them. While more than one remains, apkSize is added back so the
                        // shown count stays the same and the counter drops by one. Deleting the
                        // last one removes the name from both the map and historySystemFile.
                        int MapsSize=historyList.historySystemTypeCountMap.get(CloudBackupUtils.getSystemFileNameByKey(key));
                        if(MapsSize>1){
                            count=count+apkSize;
                            MapsSize=MapsSize-1;
                            historyList.historySystemTypeCountMap.put(CloudBackupUtils.getSystemFileNameByKey(key),MapsSize);
                        }else {
                            historyList.historySystemTypeCountMap.remove(CloudBackupUtils.getSystemFileNameByKey(key));
                            historyList.historySystemFile.remove(CloudBackupUtils.getSystemFileNameByKey(key));
                        }
                    }
                    // Deleting the app store list object also clears the cached list and its key.
                    if("apkOnAppStore".equals(CloudBackupUtils.getLastStringByKey(key))){
                        historyList.setJsonArray(null);
                        historyList.setApkOnStoreFileKey(null);
                    }
                    if (handler!=null){
                        Message message=Message.obtain();
                        message.what=REFRESH;
                        message.obj=type;
                        message.arg1=count;
                        handler.sendMessage(message);
                    }
                    // The item is removed only after count and size were computed, because those
                    // reads use get(0).
                    historyList.updateCountAndSize(type, count, size);
                    historyList.getTypeitemList(type).remove(0);
                    ASlog.debugTagged(TAG,"getTypeitemList.size:"+historyList.getTypeitemList(type).size());
                    BackupHistoryHelper.updateMap(historyList);
                    ASlog.debugTagged(TAG,"DeleteIndex:"+deleteIndex+" selectTypeList.size()-1:"+selectTypeList.size()+"  getHistoryList.getTypeitemList(selectTypeList.get(selectTypeList.size()-1)).size():"+ historyList.getTypeitemList(selectTypeList.get(selectTypeList.size()-1).getPrimaryType()).size());
                    // Finishes only when the last selected type is also done; otherwise deleteData
                    // skips ahead to the next non-empty type.
                    if (deleteIndex == selectTypeList.size() -1 && isTypeFinished(selectTypeList.get(selectTypeList.size() - 1))) {
                        ASlog.debugTagged(TAG, "DataDelete() data delete finished");
                        EventBus.getDefault().post(result);
                        return;
                    }
                    if (!cancelled) {
                        deleteData();
                    }
                }
            };

    /**
     * Handles one batch from multiDelete. The returned keys are matched against item paths of the
     * current type to find which history items to drop.
     */
    private OssService.OnMultiDeleteServerCompleteListener onMultiDeleteCompleteListener =
            new OssService.OnMultiDeleteServerCompleteListener() {
                @Override
                public void onComplete(DeleteEvent result, List<String> keys) {
                    ASlog.debugTagged(TAG, "onServerCompleteDelete result:" + result.isDeleted());
                    if (!result.isDeleted()) {
                        EventBus.getDefault().post(result);
                        ASlog.debugTagged(TAG, "onServerCompleteDelete delete failed");
                        return;
                    }
                    String type=selectTypeList.get(deleteIndex).getPrimaryType();
                    List<CloudBackupHistoryItem> matchedItems = new ArrayList<>();
                    for (int i=0;i<historyList.getTypeitemList(type).size();i++){
                        for (int j=0;j<keys.size();j++){
                            if (keys.get(j).equals(historyList.getTypeitemList(type).get(i).getPath())){
                                matchedItems.add(historyList.getTypeitemList(type).get(i));
                            }
                        }
                    }
                    long size=0;
                    int mapsSize = matchedItems.size();
                    // Starts from the type count minus one per matched item, then each item below
                    // may correct it.
                    int count = historyList.getTypeCount(type) - mapsSize;
                    for (CloudBackupHistoryItem cloudBackupHistoryItem : matchedItems) {
                        if(cloudBackupHistoryItem!=null){
                            size=size+cloudBackupHistoryItem.getSize();
                            String key = cloudBackupHistoryItem.getPath();
                            if("systemData".equals(type)){
                                // Same shared-file counter as the single delete. With the counter
                                // at 2, the item is matched but the count gets its 1 back and the
                                // counter becomes 1.
                                int MapsSize=historyList.historySystemTypeCountMap.get(CloudBackupUtils.getSystemFileNameByKey(key));
                                if(MapsSize>1){
                                    count=count+1;
                                    MapsSize=MapsSize-1;
                                    historyList.historySystemTypeCountMap.put(CloudBackupUtils.getSystemFileNameByKey(key),MapsSize);
                                }else {
                                    historyList.historySystemTypeCountMap.remove(CloudBackupUtils.getSystemFileNameByKey(key));
                                    historyList.historySystemFile.remove(CloudBackupUtils.getSystemFileNameByKey(key));
                                }
                            }
                            if("apkOnAppStore".equals(CloudBackupUtils.getLastStringByKey(key))){
                                JSONArray jsonArray = historyList.getApkOnStoreFilejsonArray();
                                // The store list object counts as all of its apps, so the count
                                // loses jsonArray.length() in total: minus the length, plus the 1
                                // already taken for the match. With 5 apps and a count of 20
                                // before the batch, it ends at 15.
                                if((jsonArray!=null)&&(jsonArray.length()>0)){
                                    count = count - jsonArray.length();
                                    count+=1;
                                }
                                historyList.setJsonArray(null);
                                historyList.setApkOnStoreFileKey(null);
                            }
                            historyList.getTypeitemList(type).remove(cloudBackupHistoryItem);
                        }
                    }
                    // Total storage drops by the summed size of the matched items, and the type's
                    // size becomes its old size minus that sum.
                    historyList.updateLastBackupTimeAndStorage(new Date(System.currentTimeMillis()), -size);
                    ASlog.debugTagged(TAG,"onServerCompleteDelete deleted total size:"+size);
                    size=historyList.getTypeSize(type)-size;
                    if (handler!=null){
                        Message message=Message.obtain();
                        message.what=REFRESH;
                        message.obj=type;
                        message.arg1=count;
                        handler.sendMessage(message);
                    }
                    historyList.updateCountAndSize(type, count, size);
                    ASlog.debugTagged(TAG,"onServerCompleteDelete type:"+type+"getTypeitemList.size:"+historyList.getTypeitemList(type).size());
                    BackupHistoryHelper.updateMap(historyList);
                    ASlog.debugTagged(TAG, "onServerCompleteDelete DeleteIndex:" + deleteIndex + " selectTypeList.size:" + selectTypeList.size() + " last selectType data size:" + historyList.getTypeitemList(selectTypeList.get(selectTypeList.size() - 1).getPrimaryType()).size());
                    // Here the last type must be empty, unlike in isTypeFinished. A system type
                    // left with only unselected sub types goes back through multiDelete instead,
                    // and its loop then posts the success event.
                    if (deleteIndex == selectTypeList.size() - 1 && historyList.getTypeitemList(selectTypeList.get(selectTypeList.size()-1).getPrimaryType()).size() == 0) {
                        ASlog.debugTagged(TAG, "onServerCompleteDelete delete finish");
                        EventBus.getDefault().post(result);
                    }else if (!cancelled) {
                        multiDelete();
                    }
                }
            };

    /**
     * A type is finished when its item list is empty, and a non-system type that still has items
     * is not finished. A system type is finished once no remaining item path contains the folder
     * name of any selected sub type, so items of unselected sub types stay in the cloud. Sub type
     * strings must parse as integers, and with null sub types a non-empty system type counts as
     * finished.
     */
    private boolean isTypeFinished(CloudSelectType type) {
        if (historyList.getTypeitemList(type.getPrimaryType()).size() == 0) {
            return true;
        }
        if (!"systemData".equals(type.getPrimaryType())) {
            return false;
        }
        if ((historyList.getTypeitemList(type.getPrimaryType()).size() > 0)) {
            // System data is finished once no remaining item belongs to a selected sub type
            for(int i=0;i<historyList.getTypeitemList(type.getPrimaryType()).size();i++){
                CloudBackupHistoryItem item = historyList.getTypeitemList(type.getPrimaryType()).get(i);
                if ("systemData".equals(type.getPrimaryType())) {
                    if (type.getSubTypes() != null) {
                        for (int j = 0; j < type.getSubTypes().size(); j++) {
                            int dataType = Integer.valueOf(type.getSubTypes().get(j));
                            if (item.getPath().contains(CloudBackupUtils.getFolderNameByDataType(CpType.getDataType(dataType)))) {
                                return false;
                            }
                        }
                    }
                }
            }
            return true;
        }else {
            return false;
        }
    }

    /**
     * Deletes the first item of the current type as a single object. The loop skips types whose
     * item list is null or empty and posts success once it reaches the last index. For an app
     * store item the count weight is the length of the app list read with ossKey, otherwise 1.
     * Both the weight and deleteIndex travel with the request and come back in
     * onDeleteCompleteListener. With no service, as after cancel, nothing is sent.
     */
    public void deleteData() {
        ASlog.debugTagged(TAG, "DataDelete DeleteIndex:" + deleteIndex + " selectTypeList.get(DeleteIndex):" + selectTypeList.get(deleteIndex) + " selectTypeList.size():" + selectTypeList.size());
        while (historyList.getTypeitemList(selectTypeList.get(deleteIndex).getPrimaryType()) == null || historyList.getTypeitemList(selectTypeList.get(deleteIndex).getPrimaryType()).size() == 0) {
            if(deleteIndex >= selectTypeList.size() - 1){
                ASlog.debugTagged(TAG, "DataDelete() data delete finished");
                EventBus.getDefault().post(new DeleteEvent(true));
                return;
            }
            ASlog.debugTagged(TAG, "DeleteIndex:++" + deleteIndex);
            deleteIndex++;
        }
        if (historyList.getTypeitemList(selectTypeList.get(deleteIndex).getPrimaryType()).size() > 0) {
            ASlog.debugTagged(TAG, "DataDelete getKey:" + historyList.getTypeitemList(selectTypeList.get(deleteIndex).getPrimaryType()).get(0).getPath());
            CloudBackupHistoryItem item=historyList.getTypeitemList(selectTypeList.get(deleteIndex).getPrimaryType()).get(0);
            int apkOnStoreSize = 1;
            if (item.isAppStoreApk()) {
                JSONArray jsonArray = historyList.getApkOnStoreFilejsonArray(context, ossKey);
                if ((jsonArray != null) && (jsonArray.length() > 0)) {
                    apkOnStoreSize = jsonArray.length();
                }
            }
            if (ossService != null) {
                ossService.deleteObject(item.getPath(), onDeleteCompleteListener, deleteIndex, apkOnStoreSize);
            }
            return;
        } else {
            return ;
        }
    }

    /**
     * Progress callback: type is the primary type, and count is the number of entries left after
     * the latest deletion.
     */
    public interface updateDeleteListener {
        void onUpdate(String type, int count);
    }

    /**
     * Dropping the service makes any later deleteData or multiDelete send nothing, and the flag
     * stops the completion callbacks from starting another batch.
     */
    public void cancel() {
        cancelled = true;
        if (ossService != null) {
            ossService = null;
        }
    }

    /**
     * Resets deleteIndex so a reused instance starts from the first type, and records the current
     * time under the upload_time preference before any deletion runs.
     */
    public void startDelete(updateDeleteListener listener,final String ossKey) {
        ASlog.debugTagged(TAG, "init");
        this.listener=listener;
        deleteIndex=0;
        this.ossKey=ossKey;
        PreferenceUtils.setLongPreference(context, "upload_time", System.currentTimeMillis());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A cancel that arrives while the service is being built discards the service
                // here, so no batch is sent.
                if (cancelled) {
                    ossService = null;
                    return;
                }
                    multiDelete();
            }
            @Override
            protected Void doInBackground(Void... params) {
                // The service is built on a pool thread, and onPostExecute runs only after this
                // returns, so multiDelete always sees ossService already set.
                ossService = OssService.create(context,
                        OssConfig.getBackupConfig().getOssEndpoint(),
                        OssConfig.getBackupConfig().getBucketName(),
                        ossKey);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends one batch delete for the current type. The loop moves past types that have no item
     * list or are already finished, and posts the success event when it reaches the last index.
     * Each completion callback calls this again, so a type with more than 1000 keys is deleted
     * over several rounds until isTypeFinished holds.
     */
    public void multiDelete() {
        while (historyList.getTypeitemList(selectTypeList.get(deleteIndex).getPrimaryType())==null || isTypeFinished(selectTypeList.get(deleteIndex))) {
            if (deleteIndex >= selectTypeList.size() - 1) {
                ASlog.debugTagged(TAG, "multiDeleteData() delete finished");
                EventBus.getDefault().post(new DeleteEvent(true));
                return;
            }
            ASlog.debugTagged(TAG, "multiDeleteData DeleteIndex:++" + deleteIndex);
            deleteIndex++;
        }if(historyList.getTypeitemList(selectTypeList.get(deleteIndex).getPrimaryType()).size()>0){
            ASlog.debugTagged(TAG,"multiDeleteData type:"+String.valueOf(selectTypeList.get(deleteIndex))+",size:"+historyList.getTypeitemList(selectTypeList.get(deleteIndex).getPrimaryType()).size());
            ArrayList<String> deleteObjectKeyList = new ArrayList<>();
            for(int i=0;i<historyList.getTypeitemList(selectTypeList.get(deleteIndex).getPrimaryType()).size();i++) {
                CloudBackupHistoryItem item = historyList.getTypeitemList(selectTypeList.get(deleteIndex).getPrimaryType()).get(i);
                // For system data only items under a selected sub type's folder are sent; items of
                // other sub types stay, which is what isTypeFinished checks.
                if ("systemData".equals(selectTypeList.get(deleteIndex).getPrimaryType())) {
                    if (selectTypeList.get(deleteIndex).getSubTypes() != null) {
                        for (int j = 0; j < selectTypeList.get(deleteIndex).getSubTypes().size(); j++) {
                            int dataType = Integer.valueOf(selectTypeList.get(deleteIndex).getSubTypes().get(j));
                            if (item.getPath().contains(CloudBackupUtils.getFolderNameByDataType(CpType.getDataType(dataType)))) {
                                deleteObjectKeyList.add(item.getPath());
                            }
                        }
                    }
                } else {
                    deleteObjectKeyList.add(item.getPath());
                }
                // Delete in batches of at most 1000 keys
                if (deleteObjectKeyList.size() >= 1000) {
                    break;
                }
            }
            // When the service is null nothing is sent and no callback follows, so the chain ends
            // here.
            if (ossService != null) {
                ASlog.debugTagged(TAG, "multiDeleteData deleteObjectKeyList size:" + deleteObjectKeyList.size());
                ossService.deleteMultipleObjects(deleteObjectKeyList, onMultiDeleteCompleteListener, deleteIndex);
            }
            return;
        }else return;
    }
}
