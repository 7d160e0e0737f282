/*
 * Holds the state that each per-type collector shares: the collected items, the server history and
 * the counters. restartCollect checks that no live task is running, clears items and calls the
 * subclass startCollect. The task's doInBackground marks collecting, and onPostExecute calls
 * finishCollect, which clears the flag, may recompute the totals from items, and reports the type
 * to the callback. cancelCollect stops the task and empties items.
 */
package com.talletia.cloud.backup.presenter.dataCollector;

import android.content.Context;
import android.os.AsyncTask;

import com.braranor.log.ASlog;
import com.braranor.weshare.activity.select.CPFileItem;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryItem;
import com.talletia.cloud.utils.CloudBackupType;

import java.io.File;
import java.util.ArrayList;

/**
 * 云备份数据收集抽象类
 */
public abstract class BaseDataCollector implements DataCollectInterface {

    protected ArrayList<CPFileItem> items;  //收集的数据列表
    protected boolean isCollecting = false; // 是否正在收集
    protected ArrayList<CloudBackupHistoryItem> serverItems; // 在服务器上的备份记录
    protected CollectCallback callback;    //收集回调
    protected BaseCollectTask collectTask;
    protected long totalSize = 0L;
    protected int count = 0;
    protected long needSpace = 0L;
    /**
     * getType is called while the base part is built, before the subclass constructor body runs;
     * this works because the overrides shown return constant strings.
     */
    protected String type = getType();
    protected Context context;

    public BaseDataCollector(Context context, CollectCallback callback) {
        this.callback = callback;
        items = new ArrayList<>();
        this.context = context.getApplicationContext();
    }

    /**
     * Blocks a new start only when a task exists, is not cancelled, and isCollecting is set.
     * Because the flag is set inside doInBackground, a task that is queued but not yet running
     * does not block a new start.
     */
    private boolean canStartCollect() {
        boolean canDo = true;
        if ((collectTask != null && !collectTask.isCancelled() && isCollecting)) {
            canDo = false;
        }
        ASlog.log("collectTask:" + collectTask + "--isCollecting:" + this.isCollecting +
            "--can:" + canDo);
        return canDo;
    }

    //取消数据收集
    public void cancelCollect() {
        ASlog.log("isCollecting:" + isCollecting);

        // After cancel, AsyncTask skips onPostExecute, so finishCollect does not run and no
        // callback is sent for this type.
        if (collectTask != null && !collectTask.isCancelled()) { // 正在进行收集操作，主动取消收集,应对极端情况下的情况系列
            collectTask.cancel(true);
        }
        items.clear();
        isCollecting = false;
    }

    protected long sumItemSize(ArrayList<CPFileItem> items) {
        long total = 0L;
        for (int i = 0; i < items.size(); i++) {
            total = total + items.get(i).size;
        }
        return total;
    }

    /**
     * Returns the first record whose relative path equals path; path must be non-null.
     */
    protected CloudBackupHistoryItem findServerItem(String path) {

        if (serverItems != null && serverItems.size() != 0) {
            for (CloudBackupHistoryItem item : serverItems) {
                //包名相同|路径
                if (path.equals(item.getRelativePath())) {
                    return item;
                }
            }
        }
        return null;
    }

    // 根据服务器上的数据判断是否是否备份过 这种全部备份
    protected boolean isFileOnServer(String path, long size) {
        if (serverItems != null && serverItems.size() != 0) {
            //复制一份再遍历，防止遍历时列表被修改
            ArrayList<CloudBackupHistoryItem> server = new ArrayList<>();
            server.addAll(serverItems);
            for (CloudBackupHistoryItem item : server) {
                //包名相同|路径
                if (path.equals(item.getRelativePath())) {
                    if (size == item.getSize()) {
                        return true;
                    } else {
                        ASlog.warn("BaseDataCollector",
                            "isFileOnServer path equal but size not in:" + size + "--server:" + item
                                .getSize());
                        return false;
                    }
                }
            }
        }
        return false;
    }

    // 根据服务器上的数据判断是否是否备份过 这种增量备份
    protected boolean isFileModified(String path) {
        if (serverItems != null && serverItems.size() != 0) {
            for (CloudBackupHistoryItem item : serverItems) {
                File f = new File(path);
                //路径相同时，判断修改时间
                if (path.equals(item.getRelativePath()) && f.lastModified() > item.getBackupTime().getTime()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * For types that are not sized on their own, count and totalSize come from items, and
     * needSpace equals totalSize only for incremental types. finishAll is always sent as false;
     * the receiver works out the real value.
     */
    public void finishCollect() {
        isCollecting = false;
        if (!CloudBackupType.needComputeSizeIndependently(type)) {
            totalSize = sumItemSize(items);
            count = items.size();
            if (CloudBackupType.needIncreamentBackup(type)) {
                needSpace = totalSize;
            }
        }
        if (callback != null) {
            callback.onCollectFinish(type, count, totalSize, false, needSpace);
        }
        ASlog.log("CollectTask finish type:" + type + "--count:" + count + "--size:" +
            totalSize + "--needSpace:" + needSpace + "--listSize:" + items.size());
    }

    public void restartCollect() {
        ASlog.log("collectTask:" + collectTask);
        if (canStartCollect()) {
            if (items != null) {
                ASlog.log("mFileItems size:" + items.size());
                items.clear();
            }
            startCollect();
        }
    }

    public int getCount() {
        return count;
    }

    public long getSize() {
        return totalSize;
    }

    public ArrayList<CPFileItem> getItems() {
        return items;
    }

    /**
     * Keeps the given list itself, which the collection loops read later.
     */
    public void setServerHistory(ArrayList<CloudBackupHistoryItem> mHistoryList) {
        this.serverItems = mHistoryList;
    }

    protected abstract class BaseCollectTask extends
        AsyncTask<Void, Void, ArrayList<CPFileItem>> {

        @Override
        protected ArrayList<CPFileItem> doInBackground(Void... unused) {
            isCollecting = true;
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CPFileItem> results) {
            super.onPostExecute(results);
            finishCollect();
        }
    }

}
