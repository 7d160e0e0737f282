/*
 * Runs a cloud restore: startEngine checks account info, builds a progress top item and hands the
 * item list to a CDownloadManager, which passes items back through localRestoreCallback. Each item
 * handed over becomes a CRestoreTask run on AsyncTask's serial executor, so restores execute one
 * at a time in submission order, and extra tasks wait in pendingTasks once the running list is
 * full. When a task ends it calls onItemProcessed, which adds progress, drops finished tasks,
 * starts pending ones and posts a status event. The tasks and pendingTasks lists are changed only
 * while holding this engine's monitor.
 */
package com.talletia.cloud.backup.module.engine.restore;

import android.content.Context;
import android.os.AsyncTask;

import com.braranor.log.ASlog;
import com.braranor.weshare.cpnew.evt.EvtCpItemStChanged;
import com.braranor.weshare.cpnew.queue.CpQueue;
import com.talletia.cloud.backup.module.CloudBackupService;
import com.talletia.cloud.backup.module.engine.base.BaseCloudEngine;
import com.talletia.cloud.backup.module.engine.base.LocalProcessCallback;
import com.talletia.cloud.backup.module.engine.restore.download.CDownloadManager;
import com.talletia.cloud.backup.module.engine.restore.download.CRestoreTask;
import com.talletia.cloud.backup.module.entity.CloudTopItem;
import com.talletia.cloud.backup.module.entity.CloudTransItem;
import com.talletia.cloud.utils.CloudBackupConst;
import com.talletia.cloud.utils.CloudBackupUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 云还原引擎
 */

public class CloudRestoreEngine extends BaseCloudEngine implements LocalProcessCallback {
    /**
     * Static, so it is shared across engine instances; it is set to true as soon as the first item
     * is handed over for restore.
     */
    public static boolean restoring;
    /**
     * Limit on the running-task list; items that arrive while the list already holds more than
     * this wait in pendingTasks.
     */
    private int maxTasks = 100;//同时执行的任务数
    private int dirCount = 0;
    private int finishedCount = 0;

    private ArrayList<CRestoreTask> tasks = new ArrayList<>();
    private ArrayList<CRestoreTask> pendingTasks = new ArrayList<>();
    private CDownloadManager downloadManager;
    private CpQueue queue = new CpQueue();


    /**
     * The download manager receives this hook in the constructor. List changes lock the engine
     * because onItemProcessed and cancelTasks change the same lists from task threads.
     */
    private LocalRestoreCallback localRestoreCallback = new LocalRestoreCallback() {
        @Override
        public void onRestoreItem(CloudTransItem transItem) {

            restoring = true;
            CRestoreTask cRestoreTask = new CRestoreTask(transItem, context);
            cRestoreTask.setCallback(CloudRestoreEngine.this);
            synchronized (CloudRestoreEngine.this) {
                if (tasks.size() <= maxTasks) {
                    cRestoreTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    tasks.add(cRestoreTask);
                } else {
                    pendingTasks.add(cRestoreTask);
                }
            }
            ASlog.debugTagged("CloudRestoreEngine", "localRestoreCallback add CRestoreTask:"+transItem.getItemType());
        }
    };

    public CloudRestoreEngine(Context context) {
        super(context);
        downloadManager = new CDownloadManager(context);
        downloadManager.setLocalRestoreCallback(localRestoreCallback);
    }

    /**
     * Each running task is marked stopped before it is cancelled, so a composer it has already
     * created also sees the cancellation. Pending tasks never started and are simply dropped.
     */
    private synchronized void cancelTasks() {
        for (int i = 0; i < tasks.size(); i++) {
            tasks.get(i).setStopped(true);
            tasks.get(i).cancel(true);
        }
        tasks.clear();
        pendingTasks.clear();
    }

    private void reset() {
        dirCount = 0;
        finishedCount = 0;
        cancelTasks();
    }

    /**
     * Starts with reset so tasks from a previous run are cancelled before the new download begins;
     * dirCount is used only for the log line below.
     */
    private void countDirItems(List<CloudTransItem> transItems) {

        reset();
        for (int i = 0; i < transItems.size(); i++) {
            if (transItems.get(i).getParent().getType() == 1) {
                dirCount++;
            }
        }
        if (dirCount > 0) {
           ASlog.debugTagged("CloudRestoreEngine", "deleteDirRecursion");
        }
    }


    private void startDownload(List<CloudTransItem> dataList) {
        downloadManager.setLocalTag(accountPath);
        downloadManager.setToken(accountKey);
        downloadManager.setSendItems(null, dataList, topItem);

        downloadManager.startTrans();
    }

    /**
     * Called by each CRestoreTask from its background thread after success or failure. The calling
     * task is still running at this point, so it stays in the list until a later call prunes it.
     * Progress grows by the item's sub-file count: an item with 3 sub files advances the top item
     * by 3.
     */
    @Override
    public synchronized void onItemProcessed(CloudTransItem transItem) {
        finishedCount++;

        ASlog.debugTagged("CloudRestoreEngine", "onProcessEnd -toExecuteTasks.queueLength():" + queue.size());
        topItem.addProgress(transItem.getSubFiles().size());
        ASlog.debugTagged("CloudRestoreEngine", "cpTopItem.addRunIndexTrans:" + transItem.getSubFiles().size());
        // Walks backwards so that removing by index does not skip the element that shifts into the
        // freed slot.
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (tasks.get(i).getStatus() == AsyncTask.Status.FINISHED) {
                tasks.remove(i);
            }
        }
        while (tasks.size() <= maxTasks && !pendingTasks.isEmpty()) {
            CRestoreTask next = pendingTasks.remove(0);
            next.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            tasks.add(next);
        }
        EventBus.getDefault().post(new EvtCpItemStChanged(null, 0));

    }


    @Override
    public void cancel() {
        super.cancel();
        reset();
        downloadManager.cancel();
        ASlog.debugTagged("CloudRestoreEngine", "cancel");
    }

    @Override
    public void destroy() {
        super.destroy();
        ASlog.debugTagged("CloudRestoreEngine", "destroy");
        downloadManager.destroy();
        reset();
        cancelTasks();
    }


    /**
     * Without account info the service is stopped and the method returns before the wake lock is
     * taken or any download starts. The top item is sized from the number of transfer items and
     * the caller's count.
     */
    @Override
    public void startEngine(List<CloudTransItem> transItems, int count) {
        super.startEngine(transItems, count);
        if (!CloudBackupUtils.hasAccountInfo(accountName, deviceId)) {
            CloudBackupService.stopBackupService(context);
            ASlog.debugTagged("CloudRestoreEngine", "startCloudBackup no hasAccountInfo return");
            return;
        }

        setTransItems(transItems);
        setTopItem(new CloudTopItem(transItems.size(), count, 0));
        acquireWakeLock();
        countDirItems(transItems);
        startDownload(transItems);
    }

    public void pause() {
        if (downloadManager != null) {
            downloadManager.resumeIfAllowed();
        }
    }

    public void setNetworkType(CloudBackupConst.NETWORK_TYPE networkType) {
        downloadManager.setAllowedNetwork(networkType);
    }

    public interface LocalRestoreCallback{
        void onRestoreItem(CloudTransItem transItem);
    }


}
