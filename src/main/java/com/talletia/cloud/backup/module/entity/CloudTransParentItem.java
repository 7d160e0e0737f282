/*
 * Aggregates the progress of a group of CloudTransItem children and derives the group's state from
 * them. Children raise counters (done via incDone or addDone, restoreCount, sendFailCount, sent,
 * received) and then call updateState. updateState combines the incoming child state with those
 * counters. The static transMode flag, shared by all instances, selects between the sending rules
 * and the restore rules, and isTransFinish counts restored items toward the total.
 */
package com.talletia.cloud.backup.module.entity;

import com.braranor.log.ASlog;
import com.braranor.weshare.cpnew.CpParentItem;
import com.talletia.cloud.utils.CloudBackupType;

import java.util.UUID;

public class CloudTransParentItem extends CpParentItem {
    protected String typeStr;

    private int restoreCount = 0;
    private int sendFailCount = 0;
    /**
     * Being static, it is shared by every instance, so setTransMode switches the mode for all
     * parents at once.
     */
    private static boolean transMode = true;

    public CloudTransParentItem(String typeStr) {
        this.uuid = UUID.randomUUID().toString();
        setTypeStr(typeStr);
    }

    public CloudTransParentItem(String name, String typeStr, int itemNum, long size) {
        // Each instance gets a random uuid. This constructor also starts the parent in state 10
        // with sent and received at zero.
        this.uuid = UUID.randomUUID().toString();
        this.name = name;
        setTypeStr(typeStr);
        this.total = itemNum;
        this.totalSize = size;
        sent = 0L;
        received = 0L;
        state = 10;
    }

    public static synchronized void setTransMode(boolean isTransMode) {
        transMode = isTransMode;
    }

    @Override
    public synchronized void updateState(int state) {
        ASlog.debugTagged("CloudTransParentItem", "setSt original:" + this.state + "--typeStr:" + typeStr + "--new:" + state);

        // This reads as (type 150 in restore mode) or type 1, because && binds tighter than ||.
        // Those parents take the guarded rules below; all others take the simpler mapping in the
        // else branch.
        if (type == 150 && !transMode || type == 1) {
            // a restore end of one item does not end the parent until all items are finished
            if (state == 410 && !isTransFinish()) {
                ASlog.errorTagged("CloudTransParentItem", "setSt ST_RESTRORE_END !isTransFinish state no change");
                // The only change allowed here moves 330 to 400; any other current state stays.
                if (this.state == 330) {
                    this.state = 400;
                }
                if (listener != null) {
                    listener.onProgressChanged();
                }
                return;
            }

            if (state == 110) {
                // A backup end is accepted only when sent plus restoreCount reaches total, and it
                // never overwrites state 220 or 200.
                if (!isBackupEnd()) {
                    ASlog.errorTagged("CloudTransParentItem", "setSt ST_BACKUP_END !isBackupEnd state no change");
                } else {
                    if (this.state != 220 && this.state != 200) {
                        this.state = 110;
                        ASlog.errorTagged("CloudTransParentItem", "setSt ST_BACKUP_END ST_BACKUP_END");
                    }
                }
                if (listener != null) {
                    listener.onProgressChanged();
                }
                return;
            }

            if (shouldParentShowFail(state)) {
                ASlog.errorTagged("CloudTransParentItem", "setSt shouldParentShowFail");
                this.state = state;
                if (listener != null) {
                    listener.onProgressChanged();
                }
                return;
            }


            if (state == 2000) {
                this.state = 2000;
                if (listener != null) {
                    listener.onProgressChanged();
                }
                ASlog.debugTagged("CloudTransParentItem", "setSt out ST_CANCELED:" + this.state);
                return;
            }
            // While the parent is at 10, any larger incoming state is taken as it is, and the
            // counters are not consulted.
            if (this.state == 10 && state > 10) {
                if (this.state == 320) {
                    this.state = state;
                } else {
                    this.state = (this.state > state) ? this.state : state;
                }
                ASlog.debugTagged("CloudTransParentItem", "setSt out ST_WAIT:" + this.state);
                return;
            }


            if (transMode) {
                // Example: total 4, done 2 and restoreCount 2 gives 210, because isTransFinish
                // counts the restores; with restoreCount 0 the result is 200. At done 0 the larger
                // of the current and incoming states is kept.
                if (done == 0) {
                    this.state = (this.state <= state) ? state : this.state;
                } else if (done < total) {
                    if (isTransFinish()) {
                        this.state = 210;
                    } else {
                        this.state = 200;
                    }
                } else if (done == total) {
                    this.state = 210;
                } else {
                    this.state = state;
                }
            } else {
                // In restore mode, while done is below total the result is 410 once finished.
                // Otherwise it is 301 if any item is done, else the incoming or larger state. Done
                // at or past total gives 410.
                if (done < total) {
                    this.state = (this.state == 320) ? state : (this.state <= state) ? state : this.state;
                    if (isTransFinish()) {
                        this.state = 410;
                    } else if (done > 0) {
                        this.state = 301;
                    }
                } else if (done >= total) {
                    this.state = 410;
                } else {
                    this.state = state;
                }
            }

            // States 220 and 320 override whatever the counters produced.
            if (state == 320 || state == 220) {
                this.state = state;
            }
        } else {
            // Other parent types only remap the end states: 210 shows as 200 until done reaches
            // total, and 410 shows as 301 until isTransFinish holds. Any other state is copied as
            // is.
            if (transMode) {
                if (state == 210) {
                    if (done < total) {
                        this.state = 200;
                    } else if (done >= total) {
                        this.state = 210;
                    }
                } else {
                    this.state = state;
                }
            } else {
                if (state == 410) {
                    if (done < total) {
                        if (isTransFinish()) {
                            this.state = 410;
                        } else {
                            this.state = 301;
                        }
                    } else if (done >= total) {
                        this.state = 410;
                    }
                } else
                    this.state = state;
            }
        }

        ASlog.debugTagged("CloudTransParentItem", "setSt out ST_WAIT:" + this.state + "--done:" + done + "--sent:" + sent + "--itemnum:" + total + "--received:" + received);
        if (listener != null) {
            listener.onProgressChanged();
        }
    }

    /**
     * Example: total 5, sent 3, restoreCount 2 gives true.
     */
    private boolean isBackupEnd() {
        return total == (sent + restoreCount);
    }

    private boolean shouldParentShowFail(int state) {
        return (state == 220 || state == 320) && !isTransFinish();
    }

    public void addRestoreCount() {
        ++restoreCount;
    }

    public void addSendFailCount() {
        ++sendFailCount;
    }

    public int getSendFailCount() {
        ASlog.debugTagged("CloudTransParentItem", "getSendFailCount");
        return sendFailCount;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
        this.setType(CloudBackupType.getTypeIntFromStrType(typeStr));
    }

    public boolean isTransFinish() {
        ASlog.debugTagged("CloudTransParentItem", "done:" + done + "--total:" + total);
        return (done + restoreCount) >= total;
    }

    /**
     * Failed sends are subtracted from done, so total 5, done 5 and one failure gives false.
     */
    public boolean isTransSuccess() {
        return (done - sendFailCount) >= total;
    }

    @Override
    public synchronized void incDone() {
        super.incDone();
        ASlog.debugTagged("CloudTransParentItem", "addTransFinishNum:" + done);
    }

    @Override
    public void addDone(int size) {
        super.addDone(size);
        ASlog.debugTagged("CloudTransParentItem", "addTransFinishNum count:" + done);
    }
}
