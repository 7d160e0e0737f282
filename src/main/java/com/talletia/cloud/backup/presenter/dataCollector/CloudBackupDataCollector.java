/*
 * Creates one collector per selected primary type, acts as the callback for all of them, and
 * forwards each per-type finish to its own callback. setHistoryList gives each collector its
 * server history, so it is needed before startAll for already-backed-up files to be filtered out.
 * startAll restarts every collector and tracks the types still pending; finishAll becomes true
 * when the last one reports. getCpItems then turns each collector's results into CloudTransItem
 * entries together with a total file count.
 */
package com.talletia.cloud.backup.presenter.dataCollector;

import android.content.Context;
import android.util.Pair;

import com.braranor.log.ASlog;
import com.braranor.weshare.activity.select.CPFileItem;
import com.braranor.weshare.cpnew.CpType;
import com.braranor.weshare.cpnew.basedata.SelFileItem;
import com.talletia.cloud.autoBackup.AutoBackupUtils;
import com.talletia.cloud.backup.module.entity.CloudTransItem;
import com.talletia.cloud.backup.module.entity.CloudTransParentItem;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryItem;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryList;
import com.talletia.cloud.backup.ui.entity.CloudSelectType;
import com.talletia.cloud.utils.CloudBackupStatusHelper;
import com.talletia.cloud.utils.CloudBackupType;
import com.talletia.cloud.utils.CloudBackupUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 云备份数据分发收集管理类
 */
public class CloudBackupDataCollector implements CollectCallback {

    private CollectCallback callback; //数据收集回调
    private ArrayList<CloudSelectType> selectTypes; //选择类型
    // 是否是自动备份,自动备份某些数据不要处理
    private boolean autoBackup = false;

    // 总的大小
    private long totalSize = 0L;
    private long totalNeedSpace = 0L;
    private CloudBackupHistoryList historyList;// 数据在服务器上
    // 待收集的类型
    private Set<String> types;
    // 数据收集集合
    private HashMap<String, BaseDataCollector> collectors;
    private Context context;

    public CloudBackupDataCollector(Context context, boolean autoBackup,
        ArrayList<CloudSelectType> selectTypes) {
        this.context = context.getApplicationContext();
        this.autoBackup = autoBackup;
        collectors = new HashMap<>(selectTypes.size());
        this.selectTypes = new ArrayList<>(selectTypes);
        addCollectors(selectTypes);
        types = new HashSet<>(collectors.keySet());

        ASlog.debug("CloudDataCollector", "create:" + collectors.size());
    }

    /**
     * Unknown types are logged and skipped. A type selected twice keeps the later collector,
     * because put replaces the earlier one.
     */
    private void addCollectors(ArrayList<CloudSelectType> cpTypes) {

        for (int i = 0; i < cpTypes.size(); i++) {
            CloudSelectType type = cpTypes.get(i);
            String cpType = type.getPrimaryType();
            if (autoBackup && ("systemData".equals(cpType)
                || "app".equals(cpType))) {
                ASlog.debug("CloudDataCollector", "addCollectors continue");
                continue;
            }
            BaseDataCollector collector = createCollector(cpType);
            if (collector != null) {
                collectors.put(cpType, collector);
            } else {
                ASlog.warn("CloudDataCollector", "addCollectors collector null:" + cpType);
            }
        }
    }

    /**
     * Adds one entry per type, and only when its collector has items; it returns 0 when the
     * collector is missing or empty. For app, the count comes from getCount, because store apps
     * share one item. For example, 3 store apps and 2 local apps make 3 items but a count of 5.
     */
    private int addNoBackupItems(List<CloudTransItem> items, String type) {
        int count = 0;
        BaseDataCollector collector = getDataCollector(type);
        if (collector == null) {
            ASlog.warn("CloudDataCollector", "addNoBackupItems null:" + type);
            return 0;
        }
        List<CPFileItem> fileItems = getDataCollector(type).getItems();
        if (fileItems.size() > 0) {
            CloudTransItem item = new CloudTransItem();
            item.setTypeStr(type);
            if (type.equals("app")) {
                count = getDataCollector(type).getCount();
            } else {
                count = fileItems.size();
            }
            item.setItemNum(count);
            item.setTitle(context.getString(CloudBackupType.getNameByType(type)));
            CloudBackupUtils
                .addToCpItem(item, fileItems, getDataCollector(type).getSize());
            item.setParentItem(
                new CloudTransParentItem(item.getTitle(), item.getTypeStr(), item.getItemNum(), item.getDuration()));
            items.add(item);
        }
        ASlog.debug("CloudDataCollector", "addNoBackupItems:" + type + "--num:" + count);
        return count;
    }

    // 备忘录的数据只需要添加一条，不需要将每条数据进行添加
    private int addNotepadItems(List<CloudTransItem> items, CloudSelectType type) {
        NotepadDataCollector collector = (NotepadDataCollector) getDataCollector(
            "notes");
        int count = 0;
        CloudTransParentItem parent = new CloudTransParentItem("notes");
        SelFileItem fileItem = collector.getSelFileItem();
        if (fileItem == null) {
            return count;
        }
        parent.setName(context.getString(CloudBackupType.getNameByType("notes")));
        parent.setTotalSize(collector.getSize());
        int cpType = CpType.getCode(fileItem.dataType);
        boolean isSelected = CloudBackupStatusHelper.getInstance()
            .isSubTypeSelected(type, String.valueOf(cpType))
            || AutoBackupUtils
            .isAutoBackupTmpJudge(this.context);
        if (!isSelected) {
            ASlog.debug("CloudDataCollector", "addSystemDataItems: two value--"
                + !CloudBackupStatusHelper.getInstance()
                .isSubTypeSelected(type, String.valueOf(cpType))
                + ", " + AutoBackupUtils.isAutoCloudBackupSwitchOn(this.context));
        }
        CloudTransItem notePad = new CloudTransItem();
        notePad.setTitle(fileItem.title);
        notePad.setItemType(cpType);
        notePad.setItemNum(fileItem.getItemCount());
        notePad.updateTiming(true, collector.getItemSize(fileItem.title));
        notePad.setParentItem(parent);
        items.add(notePad);
        count = CloudBackupUtils.getFileCountForCpType(cpType);
        parent.setTotal(1);
        return count;
    }

    /**
     * Adds one entry per subtype that is selected, or that passes while the auto-backup judge flag
     * is set, and returns the sum of the per-type file counts rather than the number of entries.
     * The judge flag is cleared at the end, so it applies to a single call.
     */
    private int addSystemDataItems(List<CloudTransItem> items, CloudSelectType type) {

        SystemDataCollector collector = (SystemDataCollector) getDataCollector(
            "systemData");
        int count = 0;
        int cpCount = 0;
        List<SelFileItem> fileItems = collector.getSelFileItemList();
        CloudTransParentItem parent = new CloudTransParentItem("systemData");
        parent.setName(context
            .getString(CloudBackupType.getNameByType("systemData")));
        parent.setTotalSize(collector.getSize());
        if (fileItems != null && fileItems.size() > 0) {
            int key;
            for (SelFileItem file : fileItems) {
                key = CpType.getCode(file.dataType);

                boolean isSelected = CloudBackupStatusHelper.getInstance()
                    .isSubTypeSelected(type, String.valueOf(key))
                    || AutoBackupUtils
                    .isAutoBackupTmpJudge(
                        this.context);
                if (!isSelected) {
                    ASlog.debug("CloudDataCollector", "addSystemDataItems: two value--"
                        + !CloudBackupStatusHelper.getInstance()
                        .isSubTypeSelected(type, String.valueOf(key)) + ", "
                        + AutoBackupUtils.isAutoCloudBackupSwitchOn(this.context));
                    continue;
                }
                CloudTransItem item = new CloudTransItem();
                item.setTitle(file.title);
                item.setItemType(key);
                item.setItemNum(file.getItemCount());
                item.updateTiming(true, collector.getItemSize(file.title));
                item.setParentItem(parent);
                items.add(item);
                count++;
                cpCount += CloudBackupUtils.getFileCountForCpType(key);
                parent.setTotal(count);
            }
        }
        AutoBackupUtils.setAutoBackupTmpJudge(this.context, false);
        ASlog.debug("CloudDataCollector", "addSystemDataItems:" + count + "--fileCount:" + cpCount);
        return cpCount;
    }

    /**
     * Maps a primary type to its collector; any other string gives null.
     */
    private BaseDataCollector createCollector(String type) {
        switch (type) {
            case "picture":
                return new PicDataCollector(this.context, this);
            case "video":
                return new VideoDataCollector(this.context, this);
            case "audio":
                return new AudioDataCollector(this.context, this);
            case "doc":
                return new DocDataCollector(this.context, this);
            case "app":
                return new AppDataCollector(this.context, this);
            case "systemData":
                return new SystemDataCollector(this.context, this);
            case "notes":
                return new NotepadDataCollector(this.context, this);
            default:
                return null;
        }
    }

    /**
     * Resets totalSize and marks every type as pending again. With no collectors, the callback is
     * sent once with finishAll true, so callback must already be set. A collector whose task is
     * still running skips its restart.
     */
    public void startAll() {
        totalSize = 0L;
        types = new HashSet<>(collectors.keySet());
        if (collectors.size() == 0) { // 没有收集器时直接回调收集完成
            callback.onCollectFinish(null, 0, 0, true, 0L);
        }
        for (BaseDataCollector collector : collectors.values()) {
            collector.restartCollect();
        }
    }

    /**
     * Cancelled collectors never report, so their types stay in the pending set.
     */
    public void cancelAll() {
        for (BaseDataCollector collector : collectors.values()) {
            collector.cancelCollect();
        }
    }

    /**
     * A null argument uses the selection given to the constructor. The types are handled in list
     * order, and their file counts are summed into the pair's second value.
     */
    public Pair<List<CloudTransItem>, Integer> getCpItems(
        ArrayList<CloudSelectType> types) {
        List<CloudTransItem> items = new ArrayList<>();
        String type;
        int fileCount = 0;
        if (types == null) {
            types = selectTypes;
        }
        for (CloudSelectType ct : types) {
            type = ct.getPrimaryType();
            ASlog.debug("CloudDataCollector", "getCpItemsFromSend:" + type);
            if (autoBackup && type.equals("systemData")) { // 系统数据不会自动备份
                ASlog.debug("CloudDataCollector", "continue SYS_DATA");
                continue;
            } else if (type.equals("app")) {
                fileCount += addNoBackupItems(items, type);
            } else if (type.equals("systemData")) {
                fileCount += addSystemDataItems(items, ct);
            } else if (type.equals("notes")) {
                fileCount += addNotepadItems(items, ct);
            } else {
                fileCount += addNoBackupItems(items, type);
            }
        }
        ASlog.debug("CloudDataCollector",
            "getCpItemsFromSend---fileCount:" + fileCount + "--listSize:" + items.size());
        return new Pair<>(items, fileCount);
    }

    public BaseDataCollector getDataCollector(String type) {
        ASlog.debug("CloudDataCollector", "getDataCollector:" + type + "--contains:" + collectors
            .containsKey(type) + "--size:" + collectors.size());
        return collectors.get(type);
    }

    /**
     * Ignored in auto-backup mode. Each collector gets only the history list for its own type,
     * which may be null.
     */
    public void setHistoryList(CloudBackupHistoryList historyList) {
        this.historyList = historyList;
        ArrayList<CloudBackupHistoryItem> serverItems;
        if (historyList != null && !autoBackup) {
            for (CloudSelectType type : selectTypes) {
                BaseDataCollector collector = getDataCollector(type.getPrimaryType());
                if (collector != null) {
                    serverItems = historyList.getTypeitemList(type.getPrimaryType());
                    ASlog.debug("CloudDataCollector", "setDataOnServer:"
                        + (serverItems != null ? serverItems.size() : 0) + "--type:" + type);
                    collector.setServerHistory(serverItems);
                }
            }
        }
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * The incoming finishAll is replaced by whether any types are still pending. For example, with
     * 3 types, it becomes true only on the third report. The forwarded size and needSpace are for
     * this type only; the running totals are kept in this object.
     */
    @Override
    public void onCollectFinish(String type, int count, long size, boolean finishAll,
        long needSpace) {
        this.types.remove(type);
        this.totalSize += size;
        this.totalNeedSpace += needSpace;
        ASlog.debug("CloudDataCollector",
            "onCollectFinish:" + count + "--type:" + type + "--typeToBeCollect:"
                + this.types.size() + "--totalSize:" + this.totalSize);
        finishAll = this.types.size() == 0;
        if (callback != null) {
            this.callback
                .onCollectFinish(type, count, size, finishAll,
                    needSpace);
        }
    }

    public void setCallback(CollectCallback callback) {
        this.callback = callback;
    }
}
