/*
 * Loads the cloud backup history for one base path from an object storage bucket, groups it into
 * per-backup lists and reports the result to registered listeners on the main thread. initConfig
 * must run first to supply the context, base path and token. initServer then creates the storage
 * client on a background thread and requests the first listing page, and itemDataListener feeds
 * each page into handleListResult, which keeps paging until the next marker is empty.
 * buildHistoryLists groups the accumulated items by first path segment and drops entries without
 * data or config; it then optionally reads each config file via loadConfigInfo, and
 * completeGetData stores the lists through BackupHistoryHelper and posts the outcome to the
 * handler. mLoading guards against overlapping loads, and historyItems, historyLists, dataKeys and
 * mMarker are instance state shared across these steps.
 */
package com.talletia.cloud.backup.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.braranor.log.ASlog;
import com.talletia.cloud.backup.module.aliOss.OssService;
import com.talletia.cloud.backup.module.aliOss.utils.OssConfig;
import com.talletia.cloud.backup.module.event.DeleteEvent;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryItem;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryList;
import com.talletia.cloud.utils.BackupHistoryHelper;
import com.talletia.cloud.utils.CloudBackupUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDataFromCloud {
    private static final String TAG = GetDataFromCloud.class.getSimpleName();

    /**
     * Every listed file of one load, accumulated across all listing pages; initServer replaces it
     * with an empty list before the first page is requested.
     */
    private ArrayList<CloudBackupHistoryItem> historyItems = new ArrayList<>();
    /**
     * Grouped result of the last completed load; buildHistoryLists clears and refills it in place,
     * and this same instance is handed to listeners, so a listener holding it sees the next load's
     * contents.
     */
    private ArrayList<CloudBackupHistoryList> historyLists = new ArrayList<>();
    private OssService mOssService;
    private Context mContext;
    private String mBasePath;
    private String mToken;
    /**
     * Paging cursor taken from the previous listing page; initServer resets it to empty so the
     * first request starts at the beginning of the prefix.
     */
    private String mMarker;
    /**
     * First path segments in order of first appearance during buildHistoryLists; a key's position
     * here equals the position of its group in the list being built.
     */
    private ArrayList<String> dataKeys = new ArrayList<>();
    /**
     * Set by initServer; when true and at least one history list survives filtering, config files
     * are downloaded before completion is reported.
     */
    private boolean needLoadConfigInfo = false;

    private static GetDataFromCloud instance = null;

    /**
     * Lazily creates the single shared instance; synchronized so two threads calling at once
     * cannot create two instances.
     */
    public static synchronized GetDataFromCloud getInstance() {
        if (instance == null) {
            instance = new GetDataFromCloud();
        }
        return instance;
    }

    /**
     * Null and duplicate listeners are ignored on add, so each registered listener is called at
     * most once per message.
     */
    ArrayList<OnGetDataCompleteListener> listeners = new ArrayList<>();

    public void addOnGetDataCompleteListener(OnGetDataCompleteListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void notifyListeners(boolean complete, ArrayList<CloudBackupHistoryList> list, long size) {
        for (OnGetDataCompleteListener listener : listeners) {
            if (listener != null) {
                listener.onDataComplete(complete, list, size);
            }
        }
    }

    public void removeOnGetDataCompleteListener(OnGetDataCompleteListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * True from initServer until completeGetData, a failed listing page or cancelTask; initServer
     * returns at once while it is set.
     */
    private boolean mLoading = false;

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * Sums getUsedStorage over the current historyLists; returns 0 when there are no lists.
     */
    public long getTotalUsedStorage() {
        long size = 0;
        for (int i = 0; i < historyLists.size(); i++) {
            size += historyLists.get(i).getUsedStorage();
        }
        return size;
    }

    public interface OnGetDataCompleteListener {
        void onDataComplete(boolean complete, ArrayList<CloudBackupHistoryList> list, long usedStorage);
    }

    /**
     * Bound to the main looper, so listeners are always called on the main thread: what 0 reports
     * failure with a null list and size 0, what 1 reports success with historyLists and its total
     * used storage.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ASlog.d(TAG, "handleMessage msg.what:" + msg.what);
            switch (msg.what) {
                case 0: {
                    notifyListeners(false, null, 0);
                    break;
                }
                case 1: {
                    notifyListeners(true, historyLists, getTotalUsedStorage());
                    break;
                }
                default:
                    super.handleMessage(msg);
            }

        }
    };
    /**
     * Delete results are only logged; nothing else changes after stale config files are removed.
     */
    private OssService.OnDeleteServerCompleteListener deleteListener = new OssService.OnDeleteServerCompleteListener() {
        @Override
        public void onComplete(DeleteEvent result, int index, int totalCount, String key) {
            ASlog.d(TAG, "onEventMainThread result:" + result.isDeleted());

        }
    };
    /**
     * Receives each listing page; a failed page ends the load by clearing mLoading and posting
     * failure, without building lists from pages already read.
     */
    private OssService.OnGetItemDataCompleteListener itemDataListener = new OssService.OnGetItemDataCompleteListener() {
        @Override
        public void onComplete(boolean complete, ListObjectsResult listObjectsResult) {
            ASlog.d(TAG, "onBackitemDataList Success:" + complete);
            if (complete) {
                handleListResult(listObjectsResult);
            } else {
                mLoading = false;
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * 处理列表页结果，含有 marker 则继续拉取下一页，否则进行数据处理, 并将结果传递回调
     */
    public void handleListResult(ListObjectsResult result) {
        // Read before the loop so the next request, if any, continues where this page ended.
        mMarker = result.getNextMarker();
        for (int i = 0; i < result.getObjectSummaries().size(); i++) {
            CloudBackupHistoryItem item = new CloudBackupHistoryItem(result.getObjectSummaries().get(i).getKey(),
                    result.getObjectSummaries().get(i).getLastModified());
            item.setType(item.getSecondPathSegment());
            item.setSize(result.getObjectSummaries().get(i).getSize());
            if (!item.getPath().endsWith("/")) {   //若后缀非‘/’结尾，视为文件。
                historyItems.add(item);
            }
        }
        // A null or empty marker means the last page has been read; otherwise the next page is
        // requested and this method runs again from the listener, so grouping happens once, with
        // the items of all pages.
        if (mMarker != null && !"".equals(mMarker)) {
            loadDataFromServer();
        } else {
            buildHistoryLists();
        }
    }

    /**
     * Only stores the values; they take effect on the next initServer call, whose background task
     * reads them.
     */
    public void initConfig(Context context, String basePath, String uploadToken) {
        ASlog.d(TAG, "initConfig ");
        mContext = context;
        mBasePath = basePath;
        mToken = uploadToken;
    }

    public void initServer(boolean needLoadConfigInfo) {
        // A null or empty token is logged as it is; any other token is masked.
        ASlog.d(TAG, "initSever mToken:" + (TextUtils.isEmpty(mToken) ? mToken : "***") + ",isLoading:" + mLoading);
        if (mLoading) {
            return;
        }
        // Cancels any listing still in flight; this must come before the flag is set, since
        // cancelTask itself clears mLoading.
        cancelTask();
        mLoading = true;
        // Each load starts with an empty item list and an empty marker so items from an earlier
        // load are not mixed in.
        historyItems = new ArrayList<>();
        mMarker = "";
        this.needLoadConfigInfo = needLoadConfigInfo;
        synchronized (this) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    ASlog.d(TAG, "doInBackground  OssService.initOSS");
                    // The storage client is rebuilt on every load with the current token, then the
                    // first page is requested from the same background thread.
                    mOssService = OssService.create(mContext, OssConfig.getBackupConfig().getOssEndpoint(),
                            OssConfig.getBackupConfig().getBucketName(), mToken);
                    loadDataFromServer();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    ASlog.d(TAG, "onPostExecute");
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        ASlog.d(TAG, "initSever asyncktask execute");
    }

    public void destroy() {
        ASlog.d(TAG, "destory ");
        cancelTask();
    }

    /**
     * Groups the collected items into one CloudBackupHistoryList per first path segment, keeps
     * only non-empty groups that have a config file key, then either loads config contents or
     * completes directly. Example: items under A/apps, B/config and A/config give two groups, A
     * holding apps and config and B holding config only, ordered A then B by first appearance.
     */
    protected Object buildHistoryLists(Object... params) {
        long startTime = System.currentTimeMillis();
        ASlog.d(TAG, "ReadDataTask start" + ", DataKey.size(): " + historyItems.size());
        // dataKeys must start empty so indexOfDataKey hands out indices 0, 1, 2 in the same order
        // that groups are appended to list.
        if (dataKeys != null && dataKeys.size() > 0) {
            dataKeys.clear();
        }
        /*获取到显示的数据,并赋值显示*/
        ArrayList<CloudBackupHistoryList> list = new ArrayList<>();
        for (int i = 0; i < historyItems.size(); i++) {
            // indexOfDataKey registers an unseen key at the next index, so a result beyond the
            // last list position means a new group. Example: segments A, B, A give indices 0, 1,
            // 0; the first two add groups (list size 0, then 1) and the third sees size 2 and
            // reuses group 0.
            if ((list.size() - 1) < indexOfDataKey(historyItems.get(i).getFirstPathSegment())) {
                list.add(new CloudBackupHistoryList(historyItems.get(i).getFirstPathSegment(),
                        historyItems.get(i).getBackupTime(), 0L));
            }
            if (historyItems.get(i).isAppStoreApk()) {
                list.get(indexOfDataKey(historyItems.get(i).getFirstPathSegment())).setApkOnStoreFileKey(historyItems.get(i).getPath());
            }

            list.get(indexOfDataKey(historyItems.get(i).getFirstPathSegment())).addCloudBackupHistoryItem(
                    historyItems.get(i).getSecondPathSegment(),
                    historyItems.get(i), historyItems.get(i).getFirstPathSegment(),
                    historyItems.get(i).getBackupTime(), historyItems.get(i).getSize(), 1);
            // An item whose second segment is exactly config supplies the group's config key;
            // groups without one are dropped further down.
            if (historyItems.get(i).getSecondPathSegment().equals("config")) {
                ASlog.d(TAG, "DataKey.get(i).getTypeByKey():" + historyItems.get(i).getSecondPathSegment() +
                        " DataKey.get(i).getKey():" + CloudBackupUtils.encryptDeviceId(historyItems.get(i).getPath()));
                list.get(indexOfDataKey(historyItems.get(i).getFirstPathSegment()))
                        .setConfigFileKey(historyItems.get(i).getPath());
            }
        }

        ArrayList<String> rotteConfigList = new ArrayList<>();
        // Cleared rather than replaced, so the instance already handed to listeners is refilled.
        historyLists.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).checkDataListEmpty()) {
                /* 收集空条目中的config和config_confirm文件，待删除 */
                if(list.get(i).historyTypeMap!=null){
                    // Only the first config and the first config_confirm item of an empty group
                    // are collected for deletion.
                    if(list.get(i).historyTypeMap.get("config") != null) {
                        ArrayList<CloudBackupHistoryItem> configArray = list.get(i).historyTypeMap.get("config");
                        rotteConfigList.add(configArray.get(0).getPath());
                    }
                    if(list.get(i).historyTypeMap.get("config_confirm") != null) {
                        ArrayList<CloudBackupHistoryItem> configConfirmArray = list.get(i).historyTypeMap.get("config_confirm");
                        rotteConfigList.add(configConfirmArray.get(0).getPath());
                    }
                }
            } else {
                /* 去除config未配置的条目 */
                if (list.get(i).getConfigFileKey() != null && !list.get(i).getConfigFileKey().isEmpty()) {
                    historyLists.add(list.get(i));
                }
            }
            // Runs for every grouped entry, including those not kept in historyLists.
            list.get(i).deleteDoubleSystemData(mContext);
        }

        // loadConfigInfo runs on the current thread and calls completeGetData itself, so each
        // branch completes the load exactly once.
        if (historyLists.size() > 0 && needLoadConfigInfo) {
            loadConfigInfo();   /* 进行config文件读取 */
        } else {
            completeGetData();
        }

        // Deletion starts only after completion has been posted, so listeners do not wait for it.
        if(!rotteConfigList.isEmpty()) {
            deleteServerFiles(rotteConfigList); /* 删除脏数据 */
        }

        long endTime = System.currentTimeMillis();
        ASlog.d(TAG, "ReadDataTask end" + ", time:" + (endTime - startTime));
        return null;
    }

    /**
     * The lists and their total size are handed to BackupHistoryHelper and saving is requested
     * before success is posted; mLoading is cleared after posting.
     */
    private void completeGetData() {
        ASlog.d(TAG, "CompleteGetData ");
        BackupHistoryHelper.init(historyLists);
        BackupHistoryHelper.setCloudBackupUsedStorage(getTotalUsedStorage());
        BackupHistoryHelper.saveDataToLocal();
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessage(msg);
        }
        mLoading = false;
    }

    /**
     * Stops a listing in progress if a storage client exists, and clears mLoading; initServer and
     * destroy both go through here.
     */
    private void cancelTask() {
        ASlog.d(TAG, "cancelTask ");
        if (mOssService != null) {
            mOssService.cancelListTask();
        }
        mLoading = false;
    }

    /**
     * Returns the position of key in dataKeys, appending the key first when it is absent, so every
     * call also registers the key. Example: with dataKeys [A], key B is not found, index becomes
     * 1, B is appended and 1 is returned; a later call with A returns 0.
     */
    private int indexOfDataKey(String key) {
        int index = 0;
        if (dataKeys != null && dataKeys.size() > 0) {
            for (index = 0; index < dataKeys.size(); index++) {
                if (dataKeys.get(index).equals(key)) {
                    return index;
                }
            }
            index = dataKeys.size();
        }
        dataKeys.add(key);
        return index;
    }

    /**
     * Starts one delete request per key, passing the key's position and a total count of 1; each
     * result only reaches deleteListener. Nothing is sent when no storage client exists.
     */
    protected Object deleteServerFiles(ArrayList<String> keyList) {
        if (mOssService != null) {
            for (int i = 0; i < keyList.size(); i++) {
                mOssService.deleteObject(keyList.get(i), deleteListener, i, 1);
            }
        }
        return null;
    }

    /**
     * Downloads each kept list's config file and its _confirm companion on the current thread; a
     * list is marked complete only when the config content is non-null and equal to the confirm
     * content. Device info is parsed from the config, and a non-zero note count from the server
     * replaces the grouped notes count. Always ends in completeGetData, even without a storage
     * client.
     */
    protected Object loadConfigInfo(Object... params) {
        long startTime = System.currentTimeMillis();
        ASlog.d(TAG, "LoadingConfigInfoTask start");
        if (mOssService != null) {
            for (int i = 0; i < historyLists.size(); i++) {
                String configKey = historyLists.get(i).getConfigFileKey();
                ASlog.d(TAG, "LoadingConfigInfoTask  i:" + i + " History.get(i).getConfigFileKey():" + CloudBackupUtils.encryptDeviceId(historyLists.get(i).getConfigFileKey()));
                if (!TextUtils.isEmpty(configKey)) {
                    String result = mOssService.getFileContent(configKey, false);
                    String confirmContent = mOssService.getFileContent(configKey + "_confirm", false);
                    ASlog.d(TAG, "config content:" + result);
                    ASlog.d(TAG, "config confirm content:" + confirmContent);
                    if (result != null && result.equals(confirmContent)) {
                        historyLists.get(i).setComplete(true);
                    }
                    ASlog.d(TAG, "resulte:" + result);
                    parseDeviceInfo(i, result);

                    int count;
                    if(historyLists.get(i).getTypeCount("notes") != 0) {
                        /*单独读取笔记数量*/
                        count = mOssService.getNoteAmount(configKey, false);
                        if (count != 0) {
                            historyLists.get(i).historyTypeCountMap.put("notes", count);
                        }
                    }
                }
            }
        }
        long endTime = System.currentTimeMillis();
        ASlog.d(TAG, "LoadingConfigInfoTask end" + ", time:" + (endTime - startTime));
        completeGetData();
        return null;
    }

    /**
     * Sets device info for list i from the config JSON, preferring device_brand_name and falling
     * back to device_name when the brand is missing or empty. Empty or unparsable content leaves
     * the list untouched; if device_name is needed but absent, whatever was read so far, null or
     * empty, is stored. Example: {"device_name":"X"} stores X.
     */
    private void parseDeviceInfo(int i, String result) {
        if (TextUtils.isEmpty(result))
            return;
        JSONObject configObject = null;
        try {
            configObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String deviceInfo = null;
        try {
            if (configObject.has("device_brand_name")) {
                deviceInfo = configObject.getString("device_brand_name");
            }
            if (TextUtils.isEmpty(deviceInfo)) {
                deviceInfo = configObject.getString("device_name");
            }
        } catch (JSONException e) {
            ASlog.e("jsonObject.getString E:", String.valueOf(e));
            e.printStackTrace();
        }
        historyLists.get(i).setDeviceInfo(deviceInfo);
    }

    /**
     * Requests one listing page under mBasePath plus a slash, starting at mMarker; the page
     * arrives through itemDataListener. mOssService must already exist, so this is reached only
     * after initServer's background task has created it; with no base path no request is made.
     */
    protected Object loadDataFromServer(Object... params) {
        long startTime = System.currentTimeMillis();
        ASlog.d(TAG, "DataLoadingTask start");
        if (mBasePath != null) {
            mOssService.listObjects(mMarker, mBasePath + "/", itemDataListener);
        }
        long endTime = System.currentTimeMillis();
        ASlog.d(TAG, "DataLoadingTask end" + ", time:" + (endTime - startTime));
        return null;
    }
}
