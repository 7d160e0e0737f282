/*
 * Drives the sending side of a transfer. When no items are set, startSending loads the selected
 * ones from a saved JSON list; it then starts the send server and the delete engine and empties
 * the backup work directory. EventBus events for item state and progress update the top summary
 * item. End events mark it finished and refresh the parent of the first APPS item with false. A
 * main-looper handler refreshes the global speed display once progress events stop for 3 s, and
 * stop must run off the main thread.
 */
package com.braranor.weshare.cpnew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.braranor.base.R;
import com.braranor.httpd.utils.JsonUtils;
import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.share.sdk.provide.AScomputeSize;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.cpnew.backup.BackupEngine;
import com.braranor.weshare.cpnew.evt.EvtCpItemStChanged;
import com.braranor.weshare.cpnew.evt.EvtCpProgress;
import com.braranor.weshare.cpnew.evt.EvtRefreshTopSpeed;
import com.braranor.weshare.cpnew.evt.EvtTransEnd;
import com.braranor.weshare.cpnew.send.SendEngine;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CpEngineOld extends CpEngineBase {
    private DeleteFileEngine deleteEngine;
    private BackupEngine backupEngine;
    private SendEngine sendEngine;
    private int sendPort;
    /**
     * JSON list of items that startSending reads when no items were given.
     */
    private String listPath = ASlocalInfo.getWeShareDir() + "cpCache" + File.separator + "cpList.json";
    /**
     * Same ticker as on the receiving side: it adds a zero-byte speed sample, refreshes the top
     * message, posts EvtRefreshTopSpeed and re-queues itself each second until the next progress
     * event or stop removes it.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CpItem.resetGlobalSpeed(0);
            topItem.setMessage(AScomputeSize.formatSize(CpItem.getGlobalSpeed()) + ApplicationHelper.getAppContext().getString(R.string.send_speed_unit_S));
            EventBus.getDefault().post(new EvtRefreshTopSpeed());
            refreshHandler.sendEmptyMessageDelayed(refreshWhat, 1000);
        }
    };

    public CpEngineOld(Context context) {
        super(context);
        deleteEngine = new DeleteFileEngine(context, this);
        backupEngine = new BackupEngine(context, this);
        sendEngine = new SendEngine(context, this, deleteEngine);

        EventBus.getDefault().register(this);
    }

    /**
     * Only the parent of the first APPS item is refreshed, and with false.
     */
    private void disableParentItem() {
        List<CpItem> transItemList = getItems();
        if (transItemList == null || transItemList.size() < 1) {
            return;
        }
        for (CpItem cpItem : transItemList) {
            if (cpItem.getItemType() == CpType.APPS) {
                cpItem.getParent().refreshState(false);
                return;
            }
        }
    }
    private void updateItemProgress(CpItem item, int state) {
        if (getItems() != null) {
            topItem.setFileTotal(getItems().size());
        }
        topItem.updateState(state, item.getSpeed());
        // Only states 200 to 209 refresh the speed text and byte progress, though the state itself
        // always reaches the top item.
        if (state >= 200 && state < 210) {
            topItem.setMessage(AScomputeSize.formatSize(CpItem.getGlobalSpeed()) + ApplicationHelper.getAppContext().getString(R.string.send_speed_unit_S));
            topItem.updateRunProgress(item.getCurrentBytes(), item.getSizeLimit(), item.getSpeed());
        }
    }
    @Override
    public synchronized void stop() {
        super.stop();
        sendEngine.stopServer();
        refreshHandler.removeMessages(refreshWhat);
    }
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvtCpItemStChanged(EvtCpItemStChanged event) {
        CpItem item = event.getItem();
        switch (event.getState()) {
            // ST_SENT counts one transfer and ST_FILE_EXPORT_END one backup on the top item.
            case CpStateType.ST_SENT:
                topItem.addTrans(item.getSpeed());
                updateItemProgress(item, event.getState());
                break;
            case CpStateType.ST_FILE_EXPORT_END:
                topItem.addBackup();
                updateItemProgress(item, event.getState());
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvtCpProgress(EvtCpProgress progress) {
        CpItem item = progress.getItem();
        updateItemProgress(item, item.getState());
        // States 200 to 298 push the speed ticker back to 3 s from now.
        if (item.getState() >= 200 && item.getState() < 299) {
            refreshHandler.removeMessages(refreshWhat);
            refreshHandler.sendEmptyMessageDelayed(refreshWhat, 3000);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvtTransEnd(EvtTransEnd end) {
        int status = end.getCount();
        // Statuses 20 and 60 both finish the top item; other codes are ignored.
        switch (status) {
            case 20:
            case 60:
                if (topItem != null) {
                    topItem.markFinished();
                }
                disableParentItem();
                break;
        }
    }

    public void startSending() {
        // The items chosen for sending, as the selection screen saved them.
        if (getItems() == null) {
            // Gson reads only @Expose fields, so fields such as path stay unset on loaded items. A
            // null result leaves the engine without items.
            List<CpItem> items = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                    .fromJson(JsonUtils.readFileByPath(listPath), new TypeToken<List<CpItem>>() {}.getType());
            if (items != null) {
                setItems(items);
                // Both counts of the top item start at the number of loaded items.
                setTopItem(new CpTopItem(items.size(), items.size()));
            }
        }
        // The port the send server returns is kept for getSendPort.
        sendPort = sendEngine.startServer();
        ASlog.errorTagged("CpEngineOld", "kto CpEngineOld sendPort =" + sendPort);
        if (!deleteEngine.isAlive()) {
            deleteEngine.startEngine();
        }
        // Runs after the servers start and empties change_back, the work directory.
        clearTmpFiles();
    }

    @Override
    public String getWorkDir() {
        return buildPath("change_back");
    }

    public SendEngine getSendEngine() {
        return this.sendEngine;
    }

    public int getSendPort() {
        return this.sendPort;
    }

    public boolean isDeleteRunning() {
        return deleteEngine.hasDeleteTask();
    }
}
