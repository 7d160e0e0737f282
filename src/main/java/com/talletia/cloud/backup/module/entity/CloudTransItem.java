/*
 * Represents one child entry of a cloud transfer. It counts processed sub files in transCount and
 * restorable ones in canRestoreCount, and forwards each accepted state change to its
 * CloudTransParentItem, which aggregates the group's counters. setState is the main entry point:
 * it feeds the parent's counters according to the parent's type, calls the parent's updateState,
 * notifies the listener and posts an EvtCpItemStChanged event. setParentItem must run first, since
 * setState and the counting helpers dereference parentItem.
 */
package com.talletia.cloud.backup.module.entity;

import com.braranor.log.ASlog;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.SubFile;
import com.braranor.weshare.cpnew.evt.EvtCpItemStChanged;
import com.talletia.cloud.utils.CloudBackupType;
import com.talletia.cloud.utils.CloudBackupUtils;

import org.greenrobot.eventbus.EventBus;

public class CloudTransItem extends CpItem {
    protected CloudTransParentItem parentItem;
    private int transCount = 0;

    /**
     * The inherited parent field is set to the same object, so the concrete-typed field and the
     * base-class field agree.
     */
    public void setParentItem(CloudTransParentItem parentItem) {
        this.parentItem = parentItem;
        this.parent = parentItem;
    }

    private void increaseTransRecords() {
        ASlog.debugTagged("CloudTransItem", "increaseTransRecords");
        // For parent type 1, the parent's done count advances once per item, when the last sub
        // file is counted. With 3 sub files, only the third call increments it and deletes the
        // temporary data.
        if (parentItem.getType() == 1) {
            addTransItem();
            ASlog.debugTagged("CloudTransItem", "increaseTransRecords transItem:" + transCount
                    + ",files.size():" + subFiles.size());
            if (transCount == subFiles.size()) {
                parentItem.incDone();
                CloudBackupUtils.deleteTmpData(itemType);
            }
        } else if (parentItem.getType() == 150) {
            // getCurrentFile indexes by transCount, so it is read before addTransItem advances the
            // count. A non-empty extra JSON string adds its character count to the parent's done;
            // for example, 12 characters add 12.
            SubFile subFile = getCurrentFile();
            if (subFile.getExtraJson() != null && subFile.getExtraJson().length() > 0) {
                parentItem.addDone(subFile.getExtraJson().length());
            } else {
                parentItem.incDone();
            }
            addTransItem();
        } else {
            // Any other parent type advances done on every call. Only item type 96 deletes
            // temporary data, and only once all sub files are counted.
            addTransItem();
            parentItem.incDone();
            if (itemType == 96 && transCount == subFiles.size()) {
                CloudBackupUtils.deleteTmpData(itemType);
            }
        }
    }


    protected String typeStr;

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
        setItemType(CloudBackupType.getTypeIntFromStrType(typeStr));
    }

    private void increaseTransRestore() {
        addTransItem();
        parentItem.incDone();
        ASlog.debugTagged("CloudTransItem", "increaseTransRestore after:" + transCount);
    }

    @Override
    public void updateTiming(boolean paused, long cost) {
        this.paused = paused;
        duration = cost;
    }

    @Override
    public synchronized void setState(int state) {
        ASlog.debugTagged("CloudTransItem", "this:" + this + ",setSt original:" + this.state + "--new :" + state);
        // a canceled item keeps its state
        if (this.state == 2000) {
            ASlog.errorTagged("CloudTransItem", "CpStateType.ST_CANCELED return");
            return;
        }
        this.state = state;
        if (parentItem.getType() == 1) {
            if (state == 110) {
                parentItem.addSent();
            } else if (state == 410) {
                parentItem.addReceived();
                increaseTransRestore();
            } else if (state == 210) {
                increaseTransRecords();
            } else if (state == 120) {
                parentItem.addRestoreCount();
            }
        } else {
            // Outside type 1, states 210 and 410 both count a record, so states 110 and 120 change
            // no counter here.
            if (state == 210 || state == 410) {
                increaseTransRecords();
            }
        }
        // These four states count as restored for the parent and advance this item's transCount
        // whatever the parent's type.
        if (state == 420 || state == 401
                || state == 402 || state == 403) {
            parentItem.addRestoreCount();
            addTransItem();
        }
        if (state == 330) {
            addCanRestoreCount();
            ASlog.debugTagged("CloudTransItem", "addCanRestoreCount:" + canRestoreCount + "--");
        }
        ASlog.debugTagged("CloudTransItem", "setSt:" + this.state);
        parentItem.updateState(state);

        if (listener != null) {
            listener.onProgressChanged();
        }
        // State 330 only raises canRestoreCount and is not posted on the event bus, but the
        // listener is still notified.
        if (state != 330) {
            EventBus.getDefault().post(new EvtCpItemStChanged(this, state));
        }
    }

    public void addTransItem() {
        ++transCount;
        ASlog.debugTagged("CloudTransItem", "addTransItem:" + transCount);
    }

    private int canRestoreCount = 0;

    public void addCanRestoreCount() {
        ++canRestoreCount;
    }

    /**
     * This needs an exact match with the sub file count, while isRestoreEnd also accepts a count
     * past it.
     */
    public boolean isAllRestored() {
        return canRestoreCount == subFiles.size();
    }

    public int getCanRestoreCount() {
        return canRestoreCount;
    }

    public SubFile getCurrentFile() {
        return getSubFiles().get(transCount);
    }

    public String getFirstFileName() {
        return getSubFiles().get(0).getThumbPath();
    }

    public String getFirstFileTag() {
        return getSubFiles().get(0).getBackupPath();
    }

    @Override
    public CloudTransParentItem getParent() {
        return parentItem;
    }

    public void onSendFailed(boolean failed) {
        increaseTransRecords();
        if (failed) {
            parentItem.addSendFailCount();
        }
    }


    public void onCanRestore(boolean canRestore) {
        addCanRestoreCount();
        if (canRestore) {
            parentItem.addRestoreCount();
        }
    }

    public int getTransCount() {
        return transCount;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public boolean isRestoreEnd() {
        return canRestoreCount >= getSubFiles().size();
    }
}
