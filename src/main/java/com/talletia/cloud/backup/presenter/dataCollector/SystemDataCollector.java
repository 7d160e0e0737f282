/*
 * Estimates what system data needs backing up, with one SelFileItem per DataType such as SMS, MMS,
 * PHONEBOOK, CALLHISTORY, CALENDAR, ALARM, LAUNCHER, WIFI, BLOCK and SETTINGS. A thread-pool task
 * first builds those SelFileItems in initItems. initPhoneData then turns each one into a
 * CPFileItem, keeping it when shouldCollect accepts it and its estimated size is positive.
 * needSpace is adjusted for every accepted type except a single-entry Wi-Fi item: it adds the
 * estimate and subtracts the server size found under that type's folder name. getSelFileItemList
 * later returns the SelFileItems behind the kept items.
 */
package com.talletia.cloud.backup.presenter.dataCollector;

import android.content.Context;
import android.os.AsyncTask;

import com.braranor.backup.composer.DataType;
import com.braranor.backup.composer.launcher.LauncherInstance;
import com.braranor.base.Helper;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.RootWraper;
import com.braranor.weshare.activity.select.CPFileItem;
import com.braranor.weshare.cpnew.basedata.SelFileItem;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryItem;
import com.talletia.cloud.utils.CloudBackupType;
import com.talletia.cloud.utils.CloudBackupUtils;
import com.talletia.cloud.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemDataCollector extends BaseDataCollector {
    /**
     * initItems fills this list and initPhoneData reads it; because the field is final, every run
     * reuses the same list, which initItems clears first.
     */
    public final ArrayList<SelFileItem> selFileItems = new ArrayList<>();


    public SystemDataCollector(Context context, CollectCallback collectCallback) {
        super(context, collectCallback);
    }


    /**
     * A type needs backup when its current count differs from the stored count, or when the
     * current time is past the stored next-backup time. Example: stored count 120, current count
     * 120 and a future next time give false, while a current count of 121 gives true. When nothing
     * is stored, both values default to 0, so the result is always true.
     */
    private boolean needsBackup(int nowCount, DataType dataType) {
        long nextTime;
        String countKey = null;
        String nextKey = null;

        switch (dataType) {
            case SMS:
                countKey = "sms_count";
                nextKey = "sms_next_backup_time";
                break;
            case MMS:
                countKey = "mms_count";
                nextKey = "mms_next_backup_time";
                break;
            case PHONEBOOK:
                countKey = "phonebook_count";
                nextKey = "phonebook_next_backup_time";
                break;
            case CALLHISTORY:
                countKey = "callhistory_count";
                nextKey = "callhistory_next_backup_time";
                break;
            case CALENDAR:
                countKey = "calendar_count";
                nextKey = "calendar_next_backup_time";
                break;
            case WIFI:
                countKey = "wifi_count";
                nextKey = "wifi_next_backup_time";
                break;
            case BLOCK:
                countKey = "block_count";
                nextKey = "block_next_backup_time";
                break;
            // Each type that initItems adds and that reaches this method through shouldCollect has
            // a case above, so this class never reaches the default branch.
            default:
                break;
        }
        int count = PreferenceUtils.getIntPreference(context, countKey, 0);
        nextTime = PreferenceUtils.getLongPreference(context, nextKey, 0);
        if (nowCount != count) {
            return true;
        }
        return System.currentTimeMillis() > nextTime;
    }

    private void initPhoneData() {
        // Clearing first makes each run rebuild items from selFileItems.
        items.clear();
        for (SelFileItem item : selFileItems) {
            if (item.dataType == DataType.LAUNCHER) {
                // The launcher is marked as handled before any filtering, so this happens even
                // when its item is dropped later for a non-positive size.
                LauncherInstance.getInstance().setHandled(true);
            }
            CPFileItem mItem = new CPFileItem();
            mItem.name = item.title;
            mItem.itemCount = item.iconRes;
            mItem.extra = item;
            // The count is read once and used for fileType, for the change check and for the size
            // estimate.
            int iCount = item.getItemCount();
            mItem.fileType = iCount;
            // A skipped type adds nothing to items and nothing to needSpace.
            if (!shouldCollect(iCount, item.dataType)) {
                continue;
            }

            long size = item.estimateSize(iCount);
            ASlog.debugTagged("SystemDataCollector", "getSelSize-dtype:"+item.dataType+"--size:"+size+"--num:"+iCount);
            mItem.size = size;
            if (size > 0) {
                if (item.dataType == DataType.WIFI) {
                    // This continue also skips the needSpace update below, so a single-entry Wi-Fi
                    // item adds no space.
                    if (iCount == 1) {
                        //默认Wi-Fi和热点项备份，隐藏掉只有一个 Wifi热点；
                        continue;
                    }
                }
                items.add(mItem);
            }

            // A type with no folder name subtracts nothing, so its whole estimate counts.
            String folderName = CloudBackupUtils.getFolderNameByDataType(item.dataType);
            needSpace += size;
            if (folderName != null) {
                long backedupSize = getBackedUpSize(folderName);
                // Example: a 40,000-byte SMS estimate with 25,000 bytes of server entries under
                // its folder adds 15,000. An accepted type with an estimate of 0 but existing
                // server data lowers needSpace.
                needSpace -= backedupSize;
            }
            ASlog.debugTagged("SystemDataCollector", "drla initPhoneData mItem.name=" + mItem.name + ",mFileItems size=" + items.size()+"--folder:"+folderName);

        }
    }

    private boolean shouldCollect(int nowCount, DataType dataType) {
        // These three types bypass the count and time check and are always accepted.
        if (DataType.SETTINGS == dataType || DataType.LAUNCHER == dataType || DataType.ALARM == dataType) {
            return true;
        }
        return needsBackup(nowCount, dataType);
    }

    @Override
    public void startCollect() {
        ASlog.debugTagged("SystemDataCollector", "createCollectTask SystemCollectTask");
        collectTask = new SystemCollectTask();
        synchronized (this) {
            collectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public long getItemSize(String sName) {
        // Returns the size of the first item with that name, or 0 when none matches, including a
        // type that initPhoneData dropped.
        for (CPFileItem item : items) {
            if (sName.equals(item.name)) {
                return item.size;
            }
        }
        return 0;
    }

    /**
     * File item size =0的选项，不加入到sel item 列表
     **/
    public List<SelFileItem> getSelFileItemList() {
        List<SelFileItem> selItems = new ArrayList<>(items.size());
        for (CPFileItem mItem : items) {
            if (mItem.size > 0 && mItem.extra instanceof SelFileItem) {
                SelFileItem item = (SelFileItem) mItem.extra;
                ASlog.debugTagged("SystemDataCollector", "getSelFileItemList:" + item.dataType);
                selItems.add(item);
            }
        }
        // The order follows items, which in turn follows the order in which initItems adds types.
        return selItems;
    }

    /**
     * Sums the sizes of server entries whose relative path contains the folder name; a null or
     * empty server list gives 0.
     */
    protected long getBackedUpSize(String son) {
        if (serverItems == null || serverItems.size() == 0) {
            return 0;
        }
        long size = 0;
        for (CloudBackupHistoryItem item : serverItems) {
            if (item.getRelativePath() != null && item.getRelativePath().contains(son)) {
                size += item.getSize();
            }
        }
        return size;
    }


    protected class SystemCollectTask extends BaseCollectTask {
        @Override
        protected ArrayList<CPFileItem> doInBackground(Void... params) {
            super.doInBackground(params);
            ASlog.debugMsg("SystemCollectTask doInBackground");
            // An exception while building or measuring items is printed and swallowed, so the task
            // still returns items, which may be partial or empty.
            try {
                initItems(context, CloudBackupUtils.getCloudCachePath(context));
                initPhoneData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return items;
        }
    }

    /**
     * The order of the adds sets the order of items and of getSelFileItemList. Only SETTINGS uses
     * the external cache path; every other type uses sFolder. The context parameter goes to each
     * SelFileItem, while titles and the external path come from the collector's own context.
     */
    public void initItems(Context context, String sFolder) {
        selFileItems.clear();
        String sExternalFolder = CloudBackupUtils.getExternalCloudCachePath(this.context);
        SelFileItem msgItem = new SelFileItem(context, DataType.SMS, null, sFolder, true);
        selFileItems.add(msgItem);
        SelFileItem mmsItem = new SelFileItem(context, DataType.MMS, null, sFolder, true);
        selFileItems.add(mmsItem);
        SelFileItem pbItem = new SelFileItem(context, DataType.PHONEBOOK, null, sFolder, true);
        selFileItems.add(pbItem);
        // Call history is added unless the device is a tablet that Helper reports as lacking
        // voice-call support.
        if (!Helper.isTablet() || Helper.isTabletSupportVoiceCall()) {
            SelFileItem callItem = new SelFileItem(context, DataType.CALLHISTORY, null, sFolder, true);
            selFileItems.add(callItem);
        }

        // Calendar, alarm and block items are each left out when their code (40, 50 or 152) is
        // present in CloudBackupType.SYS_DELETED_TYPE.
        if (!CloudBackupType.SYS_DELETED_TYPE.contains(40)) {
            SelFileItem calItem = new SelFileItem(context, DataType.CALENDAR, null, sFolder, true);
            selFileItems.add(calItem);
        }
        if (!CloudBackupType.SYS_DELETED_TYPE.contains(50)) {
            SelFileItem alarmItem = new SelFileItem(context, DataType.ALARM, null, sFolder, true);
            selFileItems.add(alarmItem);
        }
        SelFileItem launcherItem = new SelFileItem(context, DataType.LAUNCHER, null, sFolder, true);
        // Launcher, Wi-Fi and block items have their titles replaced with string resources.
        launcherItem.title = this.context.getString(R.string.desk_layout);
        selFileItems.add(launcherItem);


        // A Wi-Fi item is added only when there is valid root access and Wi-Fi is supported.
        if (RootWraper.hasValidRoot(context) && SelFileItem.isWifiSupported(context)) {
            SelFileItem wificonfItem = new SelFileItem(context, DataType.WIFI, null, sFolder, true);
            wificonfItem.title = this.context.getString(R.string.wifi_and_hotspot);
            selFileItems.add(wificonfItem);
        }
        if (!CloudBackupType.SYS_DELETED_TYPE.contains(152)) {
            SelFileItem block = new SelFileItem(context, DataType.BLOCK, null, sFolder, true);
            block.title = this.context.getString(R.string.Sel_Block);
            selFileItems.add(block);
        }
        SelFileItem settingsItem = new SelFileItem(context, DataType.SETTINGS, null, sExternalFolder, true);
        selFileItems.add(settingsItem);
        ASlog.debugTagged("SystemDataCollector", "drla SelFileItem initItems 222 sSelFileItems size =" + selFileItems.size());
    }

    @Override
    public String getType() {
        return "systemData";
    }
}
