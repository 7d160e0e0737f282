/*
 * Coordinates one cloud backup run. startEngine checks account info and stores the items and a
 * CloudTopItem. It then splits the items into those without sub files, which need local packaging,
 * and those with sub files, which are sent as they are. Both lists go to CUploadManager, which is
 * started before a CBackupTask is launched with the manager's process callback as its per-item
 * callback. cancel and destroy tear down the task and the manager, and destroy also records
 * per-type counts and next backup times in preferences; context, transItems, the account fields
 * and engineStarted come from BaseCloudEngine.
 */
package com.talletia.cloud.backup.module.engine.backup;

import android.content.Context;
import android.os.AsyncTask;

import com.braranor.log.ASlog;
import com.talletia.cloud.autoBackup.AutoBackupUtils;
import com.talletia.cloud.backup.module.CloudBackupService;
import com.talletia.cloud.backup.module.engine.backup.upload.CUploadManager;
import com.talletia.cloud.backup.module.engine.base.BaseCloudEngine;
import com.talletia.cloud.backup.module.entity.CloudTopItem;
import com.talletia.cloud.backup.module.entity.CloudTransItem;
import com.talletia.cloud.utils.CloudBackupConst;
import com.talletia.cloud.utils.CloudBackupUtils;
import com.talletia.cloud.utils.PreferenceUtils;
import com.talletia.cloud.utils.ZCloudSpaceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CloudBackupEngine extends BaseCloudEngine {
    private CUploadManager uploadManager;
    private CBackupTask backupTask;
    private ArrayList<CloudTransItem> needBackupItems;
    private ArrayList<CloudTransItem> sendImmediatelyItems;

    public CloudBackupEngine(Context context) {
        super(context);
        uploadManager = new CUploadManager(context);
    }

    /**
     * 发送项目分类：备份和立即发送
     */
    private void classifySendItems() {
        // The lists are replaced on every run, so a task still running keeps its own lists; destroy
        // nulls them.
        needBackupItems = new ArrayList<CloudTransItem>();
        sendImmediatelyItems = new ArrayList<CloudTransItem>();
        for (int i = 0; i < transItems.size(); i++) {
            CloudTransItem item = transItems.get(i);
            if (item.getSubFiles().isEmpty()) {
                needBackupItems.add(item);
            } else {
                sendImmediatelyItems.add(item);
            }
        }
        ASlog.debugTagged("CloudBackupEngine", "classifySendItems-needBackups:" + needBackupItems.size()
                + "--sendImmediately:" + sendImmediatelyItems.size());
    }

    private void startBackupTask() {
        // Nothing is packaged when every item already has sub files, and no task is created in
        // that case.
        if (needBackupItems.size() > 0) {
            ASlog.debugTagged("CloudBackupEngine", "backupTask:" + backupTask);
            // Only AsyncTask cancellation is used on the previous task; its own canceled flag and
            // callback are left as they were.
            if (backupTask != null && !backupTask.isCancelled()) {
                backupTask.cancel(true);
            }
            backupTask = new CBackupTask(context, needBackupItems);
            backupTask.setCallback(uploadManager.getProcessCallback());
            synchronized (this) {
                // The serial executor runs tasks one at a time process-wide, so a new task starts
                // only after earlier serial tasks finish.
                backupTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    }

    private void prepareAndStartBackup() {
        // The upload manager receives both lists and starts before the task runs, so items the
        // task reports go to a manager that already holds them.
        configureUploadManager();
        startBackupTask();
    }

    private void configureUploadManager() {
        uploadManager.setLocalTag(accountPath);
        uploadManager.setToken(accountKey);
        uploadManager.setSendItems(needBackupItems, sendImmediatelyItems, topItem);
        uploadManager.startTrans();
    }

    private void updateBackupPreferences() {
        if (transItems == null || transItems.size() == 0) {
            return;
        }
        for (CloudTransItem item : this.transItems) {
            String countKey = null;
            String nextTimeKey = null;
            // Only items under the systemData parent with state 210 are recorded, and types 80, 70
            // and 50 are excluded; types with no case in the switch leave countKey null and are
            // skipped.
            if ("systemData".equals(item.getParent().getTypeStr())
                && item.getState() == 210
                && item.getItemType() != 80
                && item.getItemType() != 70
                && item.getItemType() != 50) {
                switch (item.getItemType()) {
                    case 152:
                        countKey = "block_count";
                        nextTimeKey = "block_next_backup_time";
                        break;
                    case 10:
                        countKey = "phonebook_count";
                        nextTimeKey = "phonebook_next_backup_time";
                        break;
                    case 30:
                        countKey = "callhistory_count";
                        nextTimeKey = "callhistory_next_backup_time";
                        break;
                    case 20:
                        countKey = "sms_count";
                        nextTimeKey = "sms_next_backup_time";
                        break;
                    case 21:
                        countKey = "mms_count";
                        nextTimeKey = "mms_next_backup_time";
                        break;
                    case 40:
                        countKey = "calendar_count";
                        nextTimeKey = "calendar_next_backup_time";
                        break;
                    case 60:
                        countKey = "wifi_count";
                        nextTimeKey = "wifi_next_backup_time";
                        break;
                    default:
                        break;
                }
                if (countKey != null) {
                    PreferenceUtils.setIntPreference(context, countKey, item.getItemNum());
                    // The next backup time is local midnight at the start of the following day: a
                    // run at 15:30 stores 00:00:00.000 of the next day, and add rolls over month
                    // and year ends.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    long day = calendar.getTimeInMillis();
                    PreferenceUtils.setLongPreference(context, nextTimeKey, day);
                }
            }

        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // The callback is cleared first so that items finished afterwards no longer reach the
        // upload manager. setCanceled then stops the loop and the running composer, and
        // cancel(true) marks the AsyncTask cancelled.
        if (backupTask != null) {
            backupTask.setCallback(null);
            backupTask.setCanceled(true);
            ASlog.debugTagged("CloudBackupEngine", "cancel setBackupCallback null");
            backupTask.cancel(true);
        }
        if (uploadManager != null) {
            uploadManager.cancel();
        }
    }

    @Override
    public void destroy() {
        // Preferences are written from transItems before super.destroy runs.
        updateBackupPreferences();
        super.destroy();
        uploadManager.destroy();
        if (backupTask != null) {
            backupTask.cancel(true);
        }
        backupTask = null;
        needBackupItems = null;
        sendImmediatelyItems = null;
        new ZCloudSpaceHelper(context).notifyUpdatePdsTotalSize();
    }

    @Override
    public void startEngine(List<CloudTransItem> items, int transType) {
        super.startEngine(items, transType);
        // Without account info the backup service is stopped, and nothing is stored or started.
        if (!CloudBackupUtils.hasAccountInfo(accountName, deviceId)) {
            CloudBackupService.stopBackupService(context);
            ASlog.debugTagged("CloudBackupEngine", "startCloudBackup no hasAccountInfo return");
            return;
        }
        setTransItems(items);
        setTopItem(new CloudTopItem(items.size(), transType, 0));
        // A wake lock is taken only when engineStarted is false; setAutoBackupEnabled(true) sets
        // that flag.
        if (!this.engineStarted) {
            acquireWakeLock();
        }
        classifySendItems();
        prepareAndStartBackup();
    }

    public void cancelOssTransfer() {
        if (uploadManager != null) {
            uploadManager.resumeIfAllowed();
        }
    }

    public void setAutoBackupEnabled(boolean enabled) {
        // One flag drives three things: engineStarted, the stored last-auto-backup value and the
        // upload manager's paused state.
        this.engineStarted = enabled;
        AutoBackupUtils.setLastAutoBackup(context, enabled);
        uploadManager.setPaused(enabled);
    }

    public boolean hasPendingUpload() {
        return this.uploadManager.isNetworkOk(context);
    }

    public void setNetworkType(CloudBackupConst.NETWORK_TYPE type) {
        uploadManager.setAllowedNetwork(type);
    }
}
