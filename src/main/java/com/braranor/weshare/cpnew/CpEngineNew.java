/*
 * Drives the receiving side of a transfer. It starts the heartbeat, receive, restore and delete
 * engines, listens on EventBus for item state, progress and end events, and turns them into
 * updates of the top summary item and a JSON transfer record on disk. State changes and progress
 * events go through refreshTopItem and addRecord, and addRecord rewrites the whole record file
 * each time. End events mark the top item finished, refresh the parent of the first APPS item and
 * restore the Wi-Fi access point. A main-looper handler refreshes the global speed display once
 * progress events stop for 3 s. setRemoteEndpoint must come before startReceiving, which reads the
 * stored host and port.
 */
package com.braranor.weshare.cpnew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.braranor.base.R;
import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.httpd.common.utils.WifiSettingsUtils;
import com.braranor.httpd.utils.FileOperationUtil;
import com.braranor.httpd.utils.JsonUtils;
import com.braranor.log.ASlog;
import com.braranor.share.constant.ASconstant;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.share.sdk.provide.AScomputeSize;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.cpnew.cmd.WsCmd;
import com.braranor.weshare.cpnew.evt.EvtCpItemStChanged;
import com.braranor.weshare.cpnew.evt.EvtCpProgress;
import com.braranor.weshare.cpnew.evt.EvtRefreshTopSpeed;
import com.braranor.weshare.cpnew.evt.EvtTransEnd;
import com.braranor.weshare.cpnew.recv.HeartEngine;
import com.braranor.weshare.cpnew.recv.RecvEngine;
import com.braranor.weshare.cpnew.restore.RestoreEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CpEngineNew extends CpEngineBase {

    /**
     * In-memory transfer record: saveRecord resets it, and addRecord updates it and writes it out
     * as JSON.
     */
    private CpRecord cpRecord = new CpRecord();
    /**
     * Default location only; saveRecord replaces it with the path that buildRecordPath resolves
     * and creates.
     */
    private String recordPath = ASlocalInfo.getWeShareDir() + "cpCache" + File.separator + "cpRecord.json";
    /**
     * Each run adds a zero-byte sample to the global speed meter, shows the resulting speed on the
     * top item, posts EvtRefreshTopSpeed and queues itself again one second later. onEvtCpProgress
     * removes it and re-queues it with a 3 s delay. So it starts only after 3 s without a progress
     * event in range, then runs each second until the next such event or stop.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CpItem.resetGlobalSpeed(0);
            ASlog.errorTagged("CpEngineNew", "kto getSpeed refreshHandler");
            ASlog.errorTagged("CpEngineNew", "kto getSpeed refreshHandler");
            topItem.setMessage(AScomputeSize.formatSize(CpItem.getGlobalSpeed()) + ApplicationHelper.getAppContext().getString(R.string.send_speed_unit_S));
            EventBus.getDefault().post(new EvtRefreshTopSpeed());
            refreshHandler.sendEmptyMessageDelayed(refreshWhat, 1000);
        }
    };
    private DeleteFileEngine deleteEngine;
    private RecvEngine recvEngine;
    private HeartEngine heartEngine;
    private RestoreEngine restoreEngine;
    private String remoteHost;
    private int remotePort;
    /**
     * Time of the last forced Wi-Fi disconnect, starting at construction; refreshTopItem waits
     * more than 10 s between two.
     */
    private long lastWifiCheck = System.currentTimeMillis();
    private boolean finished;// 是否结束

    public CpEngineNew(Context context) {
        super(context);
        deleteEngine = new DeleteFileEngine(context, this);
        recvEngine = new RecvEngine(context, this);
        heartEngine = new HeartEngine(context, this);
        restoreEngine = new RestoreEngine(context, this, deleteEngine);
        // Registers the ASYNC subscribers below. EventBus runs them on a background pool, so they
        // can run at the same time as one another.
        EventBus.getDefault().register(this);
    }

    private void saveRecord(List<CpItem> items) {
        // The record entries are cleared first, so each setItems call starts a new record. An
        // empty list leaves the record cleared without naming it or writing a file.
        cpRecord.setItems(new ArrayList<CpRecordItem>());
        if (items.size() == 0) {
            return;
        }
        // The record takes the first item's UUID as its name and the item count as its type.
        cpRecord.setName(items.get(0).getUuid());
        cpRecord.setTimestamp(System.currentTimeMillis());
        cpRecord.setType(items.size());
        recordPath = buildRecordPath();
        if (TextUtils.isEmpty(recordPath)) {
            return;
        }
        ASlog.debugTagged("CpEngineNew", "kto setCpRecord 1 cpRecordPath is " + recordPath);
        JsonUtils.writeFileByPath(recordPath, new Gson().toJson(cpRecord));
        ASlog.debugTagged("CpEngineNew", "kto setCpRecord 2 cpRecordPath is " + recordPath);
    }

    /**
     * 添加传输记录
     */
    private synchronized void addRecord(CpItem item) {
        if (item == null) {
            return;
        }
        // A record with no name has not been started yet, so it is first created from this single
        // item before the entry is added.
        if (TextUtils.isEmpty(cpRecord.getName())) {
            List<CpItem> cpItems = new ArrayList<>();
            cpItems.add(item);
            saveRecord(cpItems);
        }

        //保存记录表
        CpRecordItem recordItem = toRecordItem(item);
        boolean isAddItem = true;
        List<CpRecordItem> recordItems = cpRecord.getItems();
        // Entries are matched on the path field, which toRecordItem fills with the item UUID.
        // Repeated events for one item therefore update its entry in place instead of adding
        // duplicates.
        for (CpRecordItem existing : recordItems) {
            if (existing.getPath().equals(recordItem.getPath())) {
                existing.setType(recordItem.getType());
                existing.setRange(recordItem.getStart(), recordItem.getEnd());
                isAddItem = false;
                break;
            }
        }
        if (isAddItem) {
            cpRecord.getItems().add(recordItem);
        }
        ASlog.debugTagged("CpEngineNew", "kto addCpRecord 1");
        // The whole record is serialized and written on every call; synchronized keeps concurrent
        // ASYNC handlers from interleaving these writes.
        JsonUtils.writeFileByPath(recordPath, new Gson().toJson(cpRecord));
        ASlog.debugTagged("CpEngineNew", "kto addCpRecord 2 ");

    }

    private CpRecordItem toRecordItem(CpItem item) {
        if (item == null) {
            return null;
        }
        CpRecordItem recordItem = new CpRecordItem();
        // Stores the UUID as path, the title as note, the state as type, the item type as status,
        // and the parent's received and total counts as the range. The parent must be set.
        recordItem.setPath(item.getUuid());
        recordItem.setNote(item.getTitle());
        recordItem.setType(item.getState());
        recordItem.setStatus(item.getItemType());
        recordItem.setRange(item.getParent().getReceived(), item.getParent().getTotal());
        return recordItem;
    }

    private void deleteRecordFile() {
        if (TextUtils.isEmpty(recordPath)) {
            return;
        }
        File record = new File(recordPath);
        boolean result = false;
        if (record.exists()) {
            result = record.delete();
        }
        ASlog.errorTagged("CpEngineNew", "kto deleteCplistFile result = " + result);
    }

    /**
     * 判断Json文件是否存在，不存在则创建
     */
    private String buildRecordPath() {
        // With no context this returns null, and saveRecord then stops before writing.
        if (context == null) {
            return null;
        }
        String recPath = ASlocalInfo.getWeShareDir();
        String fullPath = FileOperationUtil.resolveLocalPath(context, recPath + "cpCache") + File.separator + "cpRecord.json";
        // Creates the file so that later writes to this path have a target.
        FileOperationUtil.createFile(context, fullPath);
        return fullPath;
    }

    private String parseRecord(String cpRecordPath) {
        if (TextUtils.isEmpty(cpRecordPath)) {
            return null;
        }
        return JsonUtils.readFileByPath(cpRecordPath);
    }


    /**
     * Only the first APPS item is looked at. Its parent is refreshed with true.
     */
    private void enableParentItem() {
        List<CpItem> transItemList = getItems();
        if (transItemList == null || transItemList.size() < 1) {
            return;
        }
        for (CpItem cpItem : transItemList) {
            if (cpItem.getItemType() == CpType.APPS) {
                // Refreshes the parent of the first APPS item found with true, then stops; without
                // an item list it does nothing.
                cpItem.getParent().refreshState(true);
                return;
            }
        }
    }

    private void refreshTopItem(CpItem item, int state) {
        if (getItems() != null) {
            topItem.setFileTotal(getItems().size());
        }
        // The top item's state is updated before the cancel check, so a cancel still reaches it.
        topItem.updateState(state, item.getSpeed());
        if (topItem.getState() == CpStateType.ST_CANCELED) {
            return;
        }
        // States from 301 up to 329 refresh the speed text and the running progress from the
        // item's byte counts.
        if (state >= 301 && state < 330) {
            long speed = CpItem.getGlobalSpeed();
            topItem.setMessage(AScomputeSize.formatSize(speed) + ApplicationHelper.getAppContext().getString(R.string.send_speed_unit_S));
            topItem.updateRunProgress(item.getCurrentBytes(), item.getSizeLimit(), item.getSpeed());

            // Outside carrier builds, Wi-Fi is disconnected when it is connected and an access
            // point configuration exists, with more than 10 s between two disconnects. For
            // example, after a disconnect at 0 s, progress at 4 s leaves Wi-Fi alone and only
            // progress after 10 s disconnects again.
            if (!ASconstant.isCarrierBuild && WifiMangerUtil.isWifiConnected(ApplicationHelper.getAppContext())
                    && WifiMangerUtil.getWifiApConfiguration(ApplicationHelper.getAppContext()) != null
                    && (System.currentTimeMillis() - lastWifiCheck > 10000)) {
                lastWifiCheck = System.currentTimeMillis();
                WifiMangerUtil.disconnectWifi(ApplicationHelper.getAppContext());
            }
        } else if (topItem.isTransFinish() && state == CpStateType.ST_CANCELED) {

        } else if (topItem.isTransFinish() && state > 330) {
            // Once the transfer is marked finished, states above 330 show the item's own progress
            // and progressMax instead of its byte counts.
            topItem.updateRunProgress(item.getProgress(), item.getProgressMax(), item.getSpeed());
        }
    }

    public void setRemoteEndpoint(String remoteHost, int remotePort) {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
    }

    public void startReceiving() {
        // Received files go to recvNew under the cache dir. This is also the work directory that
        // clearTmpFiles empties and the restore engine's source.
        String recDir = buildPath("recvNew");
        ensureDir(recDir);
        // The receiving side passes true here, while startSending passes false.
        heartEngine.start(remoteHost, remotePort, true);

        recvEngine.setSavePath(recDir);
        recvEngine.setServer(remoteHost, remotePort);

        restoreEngine.setSourceId(recDir);
        restoreEngine.startEngine();
        deleteEngine.startEngine();
    }

    public void startSending(String host, int port) {
        this.remoteHost = host;
        this.remotePort = port;
        heartEngine.start(host, port, false);
        recvEngine.setServer(host, port);
        // Only the sending path starts the receive engine's thread here; startReceiving just
        // configures it.
        recvEngine.startThread();
    }

    @Override
    public synchronized void stop() {
        // The base main-thread check runs first, so calling this on the main thread throws before
        // any engine is stopped.
        super.stop();
        recvEngine.stopTrans();
        heartEngine.closeTransOnly();
        // Also stops the speed ticker.
        refreshHandler.removeMessages(refreshWhat);
    }

    @Override
    public void setItems(List<CpItem> items) {
        super.setItems(items);
        // Replacing the items also starts a fresh transfer record.
        saveRecord(items);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvtCpItemStChanged(EvtCpItemStChanged event) {
        CpItem item = event.getItem();

        // Only the listed states do anything; every other state is ignored.
        switch (event.getState()) {
            // ST_RECVED counts one transfer and passes the item's speed to the top item.
            case CpStateType.ST_RECVED:
                // receive part
                topItem.addTrans(item.getSpeed());
                refreshTopItem(item, event.getState());
                break;
            case CpStateType.ST_RESTRORE_READY:
                // Resets the run progress for the restore that follows and records the item.
                topItem.setCurrRunProgress(0);
                addRecord(item);
                break;
            case CpStateType.ST_NOT_RESTORE:
            case CpStateType.ST_RESTRORE_END:
                // restore part
                topItem.addRestore();
                refreshTopItem(item, event.getState());
                addRecord(item);
                break;
            case CpStateType.ST_CANCELED:
                // 一个条目完成，保存记录
                if (item.isSupportedType() && item.getParent() != null && item.getParent().getReceived() > 0) {
                    addRecord(item);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 更新进度
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvtCpProgress(EvtCpProgress event) {
        CpItem item = event.getItem();
        refreshTopItem(item, item.getState());

        // Every progress event for a supported type or APPS rewrites the record file.
        if (item.isSupportedType() || item.getItemType() == CpType.APPS) {
            addRecord(item);
        }

        // This range includes 330, unlike refreshTopItem, and a cancel also pushes the speed
        // ticker back to 3 s from now.
        if ((item.getState() >= 301 && item.getState() <= 330) || item.getState() == CpStateType.ST_CANCELED) {
            // receive part
            refreshHandler.removeMessages(refreshWhat);
            refreshHandler.sendEmptyMessageDelayed(refreshWhat, 3000);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvtTransEnd(EvtTransEnd event) {
        // The event count is used as a status code, and only 1, 3, 30 and 60 are handled.
        int status = event.getCount();
        switch (status) {
            case 1:
            case 3:
                // recv part
                if (getRestoreEngine().countPending() > 0) {
                    topItem.setTransFinish(true);
                }
                break;
            case 30:
                topItem.setTransFinish(true);
                break;
            case 60:
                if (topItem != null) {
                    topItem.markFinished();
                }
                enableParentItem();
                // The record file is kept when the finished flag is set and deleted otherwise.
                if (!isFinished()) {
                    deleteRecordFile();
                }
                //恢复AP
                WifiSettingsUtils.getInstance().restoreWifiAp(null);
                break;
        }
    }

    public void ensureRecvConnected() {
        // Starts the receive engine only when isStarted reports false.
        if (!recvEngine.isStarted()) {
            recvEngine.startReceive();
        }
    }

    public void handleCmd(WsCmd cmd) {
        // Commands go out over the heartbeat engine.
        heartEngine.sendCmd(cmd);
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public String getWorkDir() {
        return buildPath("recvNew");
    }

    public String loadRecordJson() {
        // Returns the raw JSON text of the record file, or null when no path is set.
        return parseRecord(recordPath);
    }

    public RecvEngine getRecvEngine() {
        return this.recvEngine;
    }

    public RestoreEngine getRestoreEngine() {
        return this.restoreEngine;
    }

    public boolean isDeleteRunning() {
        return deleteEngine.hasDeleteTask();
    }
}
