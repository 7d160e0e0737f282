/*
 * Feeds items to the HTTP send server and records their outcome. Items whose state changes to
 * exported or backup-failed arrive through an EventBus event and are offered to a queue. Server
 * handlers read the head with takeNextItem and report back through onItemDone, which sets the
 * final state, removes the head and passes paused items to the delete engine. startServer binds
 * the server to the first free port of a small range and re-registers for events if stopServer had
 * unregistered.
 */
package com.braranor.weshare.cpnew.send;

import android.content.Context;

import com.braranor.log.ASlog;
import com.braranor.weshare.cpnew.CpEngineOld;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.CpRecord;
import com.braranor.weshare.cpnew.CpStateType;
import com.braranor.weshare.cpnew.DeleteFileEngine;
import com.braranor.weshare.cpnew.cmd.ClientSpace;
import com.braranor.weshare.cpnew.evt.EvtCpItemStChanged;
import com.braranor.weshare.cpnew.queue.CpQueue;
import com.braranor.weshare.cpnew.util.CpLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SendEngine {

    private Context context;
    private CpEngineOld oldEngine;
    private final DeleteFileEngine deleteEngine;
    private CpQueue queue;
    private HttpSendServer server;
    private CpRecord record;
    private ClientSpace clientSpace;
    private List<CpItem> pendingItems = new ArrayList<>();

    public SendEngine(Context ctx, CpEngineOld engine, DeleteFileEngine deleteEngine) {
        this.context = ctx;
        this.oldEngine = engine;
        this.deleteEngine = deleteEngine;
        this.queue = new CpQueue();
        EventBus.getDefault().register(this);
    }

    public void stopServer() {
        // Unregistering comes first, so no further items are queued even when no server was
        // started.
        EventBus.getDefault().unregister(this);
        if (server == null) return;
        server.shutdown();
        server = null;
    }

    /**
     * True when any queued item is paused; false for an empty queue.
     */
    public boolean canDeleteCurrentSend(){
        if (queue == null) return false;
        List<CpItem> cpItems = queue.getItems();
        if (cpItems == null || cpItems.isEmpty()){
            ASlog.info("SendEngine","drl curSendCanDelete cpitems is empty");
            return false;
        }

        for (CpItem item : cpItems){
            if (item.isPaused()){
                ASlog.info("SendEngine","drl curSendCanDelete cpitems is NeedBackup");
                return true;
            }
        }
        ASlog.info("SendEngine","drl curSendCanDelete cpitems donot NeedBackup");
        return false;
    }

    public List<CpItem> getSendItems() {
        // Returns the pending list while it holds anything, otherwise the old engine's items.
        if (pendingItems.size() > 0) {
            return pendingItems;
        } else {
            return oldEngine.getItems();
        }
    }

    /**
     * Peeks without removing; the head stays until onItemDone polls it.
     */
    public synchronized CpItem takeNextItem() {
        CpItem item = null;
        if (!queue.isEmpty()) {
            item = (CpItem) queue.peek();
        }
        return item;
    }

    /**
     * Acts on the current head of the queue. On success the item becomes ST_SENT; on failure it
     * becomes ST_FILE_SEND_END unless it already failed its backup, in which case it keeps
     * ST_BACKUP_FAIL. The head is removed only after the state is set.
     */
    public void onItemDone(String tag, boolean result) {
        CpItem item = takeNextItem();
        if (item == null) return;

        if (result) {
            item.setState(CpStateType.ST_SENT);
        } else if (item.getState() != CpStateType.ST_BACKUP_FAIL) {
            item.setState(CpStateType.ST_FILE_SEND_END);
        }

        if (!queue.isEmpty()) {
            queue.poll();
        }
        if (item.isPaused()){
            deleteEngine.enqueue(item);
        }

        CpLog.getInstance().addDoneItem(item);
        ASlog.debug("SendEngine", "done item:" + item.getTitle() + ",count:" +
                item.getProgress() + ",result:" + item.getState());
    }

    // Tries up to eleven consecutive ports starting at 8583; returns 0 if none could be bound.
    public int startServer() {
        // Registration is repeated here because stopServer unregisters, so a restart after a stop
        // receives events again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        int port = 8583;
        int count = 10;
        // The post-decrement makes count run from 10 down to 0, giving eleven attempts on ports
        // 8583 through 8593.
        while (count-- >= 0){
            server = new HttpSendServer(context, port, this);
            try {
                // Starts NanoHTTPD with a 30000 ms socket read timeout on a non-daemon thread; an
                // IOException, such as a port already in use, moves on to the next port.
                server.start(30000, false);
                ASlog.info("HttpSendServer","drl HttpSendServer success port ="+port+",index = "+count);
                return port;
            } catch (IOException e) {
                e.printStackTrace();
                ASlog.info("HttpSendServer","drl HttpSendServer e="+e.getMessage());
                port++;
            }
        }
        return 0;
    }

    /**
     * Only exported and backup-failed items are queued; other states and null events or items are
     * ignored.
     */
    @Subscribe
    public synchronized void onEvtItemSent(EvtCpItemStChanged event) {
        if (event == null || event.getItem() == null) {
            return;
        }
        CpItem item = event.getItem();
        if (item.getState() == CpStateType.ST_FILE_EXPORT_END || item.getState() == CpStateType.ST_BACKUP_FAIL) {
            enqueue(item);
        }
    }

    private void enqueue(Object item) {
        queue.offer(item);
    }

    public CpEngineOld getEngine() {
        return oldEngine;
    }

    public List<CpItem> getCpItems() {
        return oldEngine.getItems();
    }

    public void setRecord(CpRecord record) {
        this.record = record;
    }

    public void setClientSpace(ClientSpace clientSpace) {
        this.clientSpace = clientSpace;
    }

    public void markReady(CpItem item) {
        item.setState(CpStateType.ST_SENDING);
    }
}
