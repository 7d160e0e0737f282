/*
 * Holds the shared state of a cloud backup or restore engine: the top item, the transfer item
 * list, account details and a partial wake lock. Callers set account info, the top item and the
 * items before startEngine, which only sets the static isRunning flag. cancel marks unfinished
 * items with state 2000 and keeps the list, while destroy detaches listeners and empties it; both
 * release the wake lock. getFinishCount and getTotalSize sum progress over the items' parents,
 * counting the systemData parent once and, in a restore engine, the app parent once.
 */
package com.talletia.cloud.backup.module.engine.base;

import android.content.Context;
import android.os.PowerManager;

import com.braranor.log.ASlog;
import com.braranor.weshare.cpnew.CpItem;
import com.talletia.cloud.autoBackup.AutoBackupEngine;
import com.talletia.cloud.backup.module.engine.restore.CloudRestoreEngine;
import com.talletia.cloud.backup.module.entity.CloudTopItem;
import com.talletia.cloud.backup.module.entity.CloudTransItem;
import com.talletia.cloud.utils.CloudBackupUtils;

import java.io.File;
import java.util.List;

public abstract class BaseCloudEngine {
    /**
     * Static, so one flag is shared by every engine instance; startEngine sets it, and cancel and
     * destroy clear it.
     */
    public static boolean isRunning = false;
    protected CloudTopItem topItem;
    protected List<CloudTransItem> transItems;
    protected Context context;
    protected String accountName;
    protected String deviceId;
    protected String accountKey;
    public String accountPath;
    protected boolean engineStarted = false;
    protected PowerManager.WakeLock wakeLock;

    public BaseCloudEngine(Context context) {
        this.context = context;
    }

    /**
     * Marks the top item and unfinished transfer items with state 2000. Items whose parent has
     * type 1 keep states 410, 320, 420 and 210. In a restore engine, items whose parent has type
     * 150 keep 410, 320 and 210. Any other item is marked only while its parent's transfer is
     * unfinished. Every item must still have a parent here.
     */
    private void cancelPendingItems() {
        if (topItem != null)
            topItem.setState(2000);
        if (transItems != null && !transItems.isEmpty()) {
            for (CloudTransItem cpItem : transItems) {
                if (cpItem.getParent().getType() == 1) {
                    ASlog.debugTagged("BaseCloudEngine","cpItem.getSt():"+cpItem.getState());
                    if(cpItem.getState() != 410 && cpItem.getState() != 320 &&
                            cpItem.getState() != 420 && cpItem.getState() != 210)
                        cpItem.setState(2000);
                }else if(this instanceof com.talletia.cloud.backup.module.engine.restore.CloudRestoreEngine &&
                        cpItem.getParent().getType() == 150) {
                    if(cpItem.getState() != 410 && cpItem.getState() != 320 &&
                            cpItem.getState() != 210)
                        cpItem.setState(2000);
                }else {
                    if (!cpItem.getParent().isTransFinish())
                        cpItem.setState(2000);
                }

            }
        }
    }
    /**
     * Items are marked before the flag is cleared, and the list is left in place so item states
     * stay readable after cancel, unlike destroy.
     */
    public void cancel() {
        cancelPendingItems();
        isRunning = false;
        ASlog.debugTagged("BaseCloudEngine", "engine cancel");
        releaseWakeLock();
        clearCache();
    }
    protected void clearCache(){
        ASlog.debugTagged("BaseCloudEngine", "clearCache");
        boolean autoBackupActive = AutoBackupEngine.autoBackupActive;
    }
    protected void clearItems(){
        if(transItems != null && !transItems.isEmpty()){
            // Detaches item and parent listeners and drops each parent link. The list is then
            // emptied; setTransItems stores the caller's reference, so the caller's own list is
            // emptied too.
            for (CpItem cpItem:transItems){
                cpItem.setListener(null);
                if(cpItem.getParent()!= null)
                    cpItem.getParent().setListener(null);
                cpItem.setParent(null);
            }
            transItems.clear();
        }
    }
    public synchronized void destroy() {
        ASlog.debugTagged("BaseCloudEngine", "destroy");
        isRunning = false;
        clearItems();
        releaseWakeLock();
        clearCache();
    }

    public CloudTopItem getTopItem() {
        ASlog.debugTagged("BaseCloudEngine", "getCpTopItem:" + topItem);
        return topItem;
    }

    /**
     * Counts completed files. The systemData parent and, in a restore engine, the app parent are
     * shared by many items, so their done count is added once. Every other item adds its parent's
     * done minus its send failures. Example: two systemData items whose parent has done 5 give 5,
     * not 10.
     */
    public int getFinishCount() {
        if (transItems == null) return 0;
        int ret = 0;
        boolean sysDataAdd = false;
        boolean appAdd = false;
        for (CloudTransItem cpItem : transItems) {
            if (cpItem.getParent().getTypeStr().equals("systemData")) {
                if(!sysDataAdd) {
                    int sysDataCount = (int) cpItem.getParent().getDone();
                    ret += sysDataCount;
                    ASlog.debugTagged("BaseCloudEngine", "getFinishCount SYS_DATA:" + sysDataCount);
                    sysDataAdd = true;
                }
            } else if(this instanceof CloudRestoreEngine && cpItem.getParent().getTypeStr().equals("app")){
                if(!appAdd) {
                    ret += (int) cpItem.getParent().getDone();
                    appAdd = true;
                }
            }
            else
                ret += (int) cpItem.getParent().getDone() - cpItem.getParent().getSendFailCount();
        }
        return ret;
    }


    /**
     * Returns early if a lock is already held, so repeated calls keep one partial wake lock,
     * tagged with the package name plus ":BaseCloudEngine".
     */
    public void acquireWakeLock() {
        if(wakeLock != null) return;
        ASlog.debugTagged("BaseCloudEngine", "zzz getPower");
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName() + ":BaseCloudEngine");
        wakeLock.acquire();
    }

    /**
     * Uses the same once-per-shared-parent rule as getFinishCount, but sums getTotal and subtracts
     * no failures.
     */
    public int getTotalSize() {
        if (transItems == null) return 0;
        int ret = 0;
        boolean sysDataAdd = false;
        boolean appAdd = false;
        for (CloudTransItem cpItem : transItems) {
            if (cpItem.getParent().getTypeStr().equals("systemData")) {
                if(!sysDataAdd) {
                    ret += cpItem.getParent().getTotal();
                    sysDataAdd = true;
                }
            }else if(this instanceof CloudRestoreEngine && cpItem.getParent().getTypeStr().equals("app")){
                if(!appAdd) {
                    ret += cpItem.getParent().getTotal();
                    appAdd = true;
                }
            }else
                ret += cpItem.getParent().getTotal();
        }
        return ret;
    }

    /**
     * Nulling the field makes a second release call do nothing and lets acquireWakeLock take a
     * fresh lock later.
     */
    public void releaseWakeLock() {
        ASlog.debugTagged("BaseCloudEngine", "zzz AutoBackup releasePower:" + wakeLock);
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * accountPath becomes name, separator, deviceId, separator; for example "a" and "d1" give
     * "a/d1/" on Android. Only a transformed form of it is logged.
     */
    public void setAccountInfo(String accountName,String deviceId,String accountKey) {
        this.accountName = accountName;
        this.deviceId = deviceId;
        this.accountKey = accountKey;
        String strAccount = this.accountName+ File.separator+this.deviceId+File.separator;
        accountPath = strAccount;
        ASlog.debugTagged("BaseCloudEngine", "setAccountMsg:" + CloudBackupUtils.encryptDeviceId(strAccount));
    }

    public void setTopItem(CloudTopItem topItem) {
        ASlog.debugTagged("BaseCloudEngine", "setCpTopItem:" + topItem);
        this.topItem = topItem;
    }

    /**
     * count and sendCpItems are only logged, but sendCpItems must be non-null because of its
     * size() call. The items the engine works on come from setTransItems.
     */
    public void startEngine(List<CloudTransItem> sendCpItems, int count) {
        ASlog.debugTagged("BaseCloudEngine", "startCloudEngine totalFileCount:" + count + "--sendCpItems:" + sendCpItems.size());
        clearCache();
        // Uses the same monitor as the synchronized destroy, so setting the flag does not
        // interleave with a destroy that is running.
        synchronized (BaseCloudEngine.this) {
            isRunning = true;
        }
    }
    public List<CloudTransItem> getTransItems() {
        return transItems;
    }

    public void setTransItems(List<CloudTransItem> transItems) {
        this.transItems = transItems;
    }
}
