/*
 * Exports the items of a CpEngineOld on its own thread. It registers with EventBus on
 * construction. An EvtItemsGot copies the engine's items into a queue and starts the thread, which
 * processes them in order and unregisters when done. Before exporting a paused item it checks free
 * space. While space is short and the delete thread is busy, it waits on its own monitor until an
 * EvtFileDeleted wakes it.
 */
package com.braranor.weshare.cpnew.backup;

import android.content.Context;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.weshare.cpnew.CpEngineOld;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.CpStateType;
import com.braranor.weshare.cpnew.evt.EvtFileDeleted;
import com.braranor.weshare.cpnew.evt.EvtItemsGot;
import com.braranor.weshare.cpnew.evt.EvtTransEnd;
import com.braranor.weshare.cpnew.itemwrap.CpItemWrap;
import com.braranor.weshare.cpnew.queue.CpQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackupEngine extends Thread {
    private Context context;
    private CpQueue queue;
    private String savePath;
    private CpItemWrap currentWrap;
    private boolean stopped = false;
    private int deletedCount = 0;
    private CpEngineOld engine;

    public BackupEngine(Context context, CpEngineOld engine) {
        this.context = context;
        this.queue = new CpQueue();
        this.engine = engine;
        EventBus.getDefault().register(this);
    }

    /**
     * The monitor is held for the whole backup, so both synchronized event handlers block until it
     * returns. A null wrap counts as failure.
     */
    private boolean executeItem(final CpItem item) {
        currentWrap = CpItemWrap.create(context, item, savePath, true);
        if (currentWrap == null)
            return false;
        synchronized (this) {
            return currentWrap.backup(item::setProgress,null);
        }
    }

    /**
     * Items that are not paused always pass. Paused items need their total size plus 400,000,000
     * bytes of headroom: a 1,000,000,000-byte item needs at least 1,400,000,000 bytes free.
     */
    private boolean hasEnoughSpace(CpItem item) {
        long localAvail = ASlocalInfo.getSdAvailableSize();
        ASlog.debug("BackupEngine","drl hjq checkFlashEnouph localAvail = "+localAvail);
        if (!item.isPaused()) {
            return true;
        }
        return localAvail >= item.getTotalBytes() + 400 * 1000000;
    }

    private void endTransfer(EvtTransEnd evt) {
        engine.setTransEndEvent(evt);
        EventBus.getDefault().post(evt);
        engine.stop();
    }

    /**
     * When the loop gives up, the transfer is ended and the item marked failed; run still polls
     * the item and moves on. transferred is set to the total even when the export fails, and items
     * that are not paused are just marked finished.
     */
    private void processItem(CpItem item) {
        synchronized (this) {
            ASlog.debug("BackupEngine", "drl run processItem");
            // wait for deleted files to free space, or give up when waiting is not possible
            while (!hasEnoughSpace(item) && !stopped) {
                if (engine.isDeleteRunning()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    endTransfer(new EvtTransEnd(4));
                    item.setState(CpStateType.ST_BACKUP_FAIL);
                    return;
                }

            }
        }
        boolean ret = true;
        if (item.isPaused()) {
            item.setState(CpStateType.ST_FILE_EXPORTING);
            ret = executeItem(item);
            item.setTransferred(item.getTotalBytes());
        }
        item.markFinished();
        item.setState(ret ? CpStateType.ST_FILE_EXPORT_END : CpStateType.ST_BACKUP_FAIL);
    }

    /**
     * Delivered on an EventBus background thread; notify wakes processItem if it is waiting for
     * freed space.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    synchronized public void onEvtFileDeleted(EvtFileDeleted evt) {
        if (evt != null)
            deletedCount = evt.getCount();
        this.notify();
    }

    @Subscribe
    synchronized public void onEvtItemsGot(EvtItemsGot evt) {
        for (CpItem item : engine.getItems()) {
            queue.offer(item);
        }
        startEngine();
    }

    @Override
    public void run() {
        ASlog.debug("BackupEngine","drl run start");
        // peek leaves the item at the head while it is processed, and only then is it removed.
        while (!queue.isEmpty()) {
            ASlog.debug("BackupEngine","drl run start 11");
            if (stopped)
                break;
            CpItem item = (CpItem) queue.peek();
            if (item != null) {
                processItem(item);
                queue.poll();
            }
        }
        EventBus.getDefault().unregister(this);
    }

    public void startEngine() {
        super.start();
    }
}
