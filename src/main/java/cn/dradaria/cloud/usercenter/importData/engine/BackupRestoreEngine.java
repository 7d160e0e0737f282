/*
 * Runs one backup or restore job. Worker threads drive BackupEngine and RestoreEngine, and a
 * Handler-backed ProgressReporter turns their progress back into messages. operationType chooses
 * backup (0) or restore (1), and phase chooses whether start2 begins with the data stage (0) or
 * the app stage. The app handler and the data handler each map their message codes onto the shared
 * item maps (STATUS, REASON, PERCENT, RESULT), the success and failure counters, a progress
 * percentage, and EventBus events for the UI. When the app stage completes and data types remain,
 * startDataOperation swaps in a data handler and a new reporter. The job is marked finished, and
 * the wake lock released, either on app completion with an empty data-type list or on data
 * completion when dataCount is 0.
 */
package cn.dradaria.cloud.usercenter.importData.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import cn.dradaria.cloud.usercenter.R;
import cn.dradaria.cloud.usercenter.importData.engine.backup.BackupEngine;
import cn.dradaria.cloud.usercenter.importData.engine.restore.RestoreEngine;
import cn.dradaria.cloud.utils.LogUtil;

import com.braranor.backup.application.BackupAppInfo;
import com.braranor.backup.common.AnimationRotateMgr;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.common.CommonFunctionsStringRes;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.db.ZteNoteDBBackup;
import com.braranor.backup.reporter.ProgressReporter;
import com.braranor.backup.ui.ThirdPartyBackupController;
import com.braranor.backup.ui.data.EvtHandleDataCompletedApp;
import com.braranor.backup.ui.data.EvtHandleDataCompletedData;
import com.braranor.backup.ui.data.EvtHandleDataEndData;
import com.braranor.backup.ui.data.EvtHandleDataFakeApp;
import com.braranor.backup.ui.data.EvtHandleDataFakeData;
import com.braranor.backup.ui.data.EvtHandleDataOperateApp;
import com.braranor.backup.ui.data.EvtHandleDataProcessApp;
import com.braranor.backup.ui.data.EvtHandleDataProcessData;
import com.braranor.backup.ui.data.EvtHandleDataStartApp;
import com.braranor.backup.ui.data.EvtHandleDataStartData;
import com.braranor.backup.ui.data.EvtHandleNoAutoInstallAppPermission;
import com.braranor.backup.ui.data.EvtNotifyRestoreCancel;
import com.braranor.backup.ui.engine.BackupParameter;
import com.braranor.rootmgr.RootWraper;
import com.braranor.weshare.activity.cp.hspermission.PermsNoticeManager;
import com.braranor.weshare.activity.cp.service.DefaultSmsUtil;
import com.braranor.weshare.cpnew.util.ApkInstallResultUtil;
import com.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Setters and the handler callbacks write this state on the handler's thread. The worker threads
 * also read part of it, such as stopped, fakeProgressActive and operationType, so the fields are
 * shared across threads.
 */
public class BackupRestoreEngine {
    /**
     * Both stay -1 until an app start message sets them. handleAppMessageProcess and
     * handleAppMessageProcessint drop any message whose arg1 differs from activeTask.
     */
    private int activeTask = -1;
    private int activeTaskTotal = -1;
    private List<BackupAppInfo> appInfoList;
    private Handler handler;
    private String backupPath = "";
    /**
     * The task threads start a backup for 0 and a restore for 1. Any other value starts no engine
     * at all.
     */
    private int operationType = 0;
    private ArrayList<Integer> pendingTaskIds = new ArrayList();
    /**
     * Read by start2 and startWorker. 0 starts with data and checks isFavoritesOnly for fake
     * progress; any other value starts with apps and checks isSingleItemType.
     */
    private int phase = 0;
    private int currentItemIndex = 0;
    private int progress = 0;
    private boolean finished = false;
    /**
     * Set to 1 whenever a result is not counted as a success, and set to 2 by stop().
     */
    private int failureState = 0;
    protected PowerManager.WakeLock wakeLock;
    /**
     * Used as the number of app items. It bounds indexes in updateItemProgress and
     * resetPendingItems, and is tested for 0 and 1 to detect favorites-only and single-item runs.
     */
    private int dataCount = 0;
    /**
     * The denominator for data-stage progress. It comes from WHAT_MESSAGE_DATA_TASKCOUNT, and
     * while it is 0 or less, restore progress advances per ended task instead.
     */
    private int taskDataCount = 0;
    /**
     * The highest percentage the data stage can report. setProgressLimit keeps it within 0..100.
     */
    private int progressLimit = 100;
    /**
     * App progress is computed as currentItemIndex * progressScale / itemList.size() +
     * progressOffset, and then capped at 75.
     */
    private int progressScale = 100;
    private int progressOffset = 0;
    private int currentTask = -1;
    private Context context;
    /**
     * The running total of item counts from tasks that have ended. The current task's index is
     * added to it to give overall data progress.
     */
    private int finishedTaskDataCount = 0;
    private ProgressReporter progressReporter;
    private List<Map<String, Object>> itemList = null;
    private int successCount = 0;
    private int partialCount = 0;
    private List<Integer> finishedTaskTypes = new ArrayList();
    private int progressStep = 0;
    private List<String> resultMessages = new ArrayList();
    private List<String> resultNames = new ArrayList();
    private List<String> resultDetails = new ArrayList();
    private ArrayList<BackupAppInfo> selectedAppInfos;
    private boolean stopped = false;
    private ArrayList<DataType> dataTypes;
    /**
     * Grows by 30 per tick. Because FakeProgressThread sends at most three ticks, the value stops
     * at 90.
     */
    private int fakeProgress;
    private boolean fakeProgressActive;
    private String extraPath;
    private ArrayList<String> installedApkNames = new ArrayList();
    protected boolean cancelRequested = false;
    private boolean running = false;

    private BackupEngine backupEngine = null;
    private BackupEngine backupAppEngine = null;
    private RestoreEngine restoreEngine = null;
    private RestoreEngine restoreAppEngine = null;

    /**
     * The item count reached inside the current data task. It is reset to 0 when a task starts and
     * again after the task ends.
     */
    private int curTaskDataIndex = 0;
    private int taskDataMax = 0;
    private String workPath = "";
    /**
     * Created only in startPreparing when the app stage can run. It is released either on
     * WHAT_MESSAGE_APP_END or by AppTaskThread when no notice is shown.
     */
    private PermsNoticeManager permsNoticeManager;

    /**
     * Finds the first item whose DATA_TYPE ordinal equals iType and sets its PERCENT to
     * "index/max". For example, index 3 with max 10 gives "3/10", and with max 0 it gives just
     * "3". The method returns the matched index, or itemList.size() when nothing matches.
     * handleDataMessageProcess forwards that value in its event.
     */
    private int updateDataPercent(int iType, int curTaskDataIndex) {
        int index;
        for (index = 0; index < itemList.size(); index++) {
            if (itemList.get(index).get("DATA_TYPE") != null
                    && ((DataType) itemList.get(index).get("DATA_TYPE")).
                    ordinal() == iType) {
                String percent = String.valueOf(curTaskDataIndex) + "/"
                        + String.valueOf(taskDataMax);
                if (taskDataMax < 1) {
                    percent = String.valueOf(curTaskDataIndex);
                }
                itemList.get(index).put("PERCENT", percent);
                break;
            }
        }
        return index;

    }

    /**
     * Writes the final state of the data item matching the type: the status icon, the error text
     * and the result code. It also clears PERCENT, so the count stops showing. Types with no
     * matching item are ignored.
     */
    private void updateDataItem(int type, Drawable drawable, String errorString, int result) {
        for (int index = 0; index < itemList.size(); index++) {
            if (itemList.get(index).get("DATA_TYPE") != null
                    && ((DataType) itemList.get(index).get("DATA_TYPE")).ordinal() == type) {
                itemList.get(index).put("PERCENT", null);
                itemList.get(index).put("REASON", errorString);
                itemList.get(index).put("STATUS", drawable);
                itemList.get(index).put("drawn", true);
                itemList.get(index).put("RESULT", result);
                return;
            }
        }
    }

    /**
     * Indexes past the end are ignored. This matters because updateItemProgress calls the method
     * with index - 1 and index values from messages.
     */
    private void markItemResult(int index, int result) {
        if (index >= itemList.size()) {
            return;
        }
        Drawable statusIcon = CommonFunctions.getStatusDrawable(context, result);
        itemList.get(index).put("STATUS", statusIcon);
        itemList.get(index).put("animationDrawable", false);
        itemList.get(index).put("drawn", true);
        itemList.get(index).put("RESULT", result);
    }

    /**
     * The reason is written first. The animationDrawable flag must then be read before
     * markItemResult clears it, otherwise the rotation started for this item would never be
     * stopped.
     */
    private void completeItem(int index, int result) {
        updateItemReason(index, result);
        if (index < itemList.size() && (boolean) itemList.get(index).get("animationDrawable")) {
            AnimationRotateMgr.getInstance().stopRotate();
        }
        markItemResult(index, result);
    }

    /**
     * Each process message closes the previous app item (index - 1) with its result. It then marks
     * the next item, at index, as spinning, as long as index is still below dataCount.
     */
    private void updateItemProgress(int index, int result) {
        completeItem(index - 1, result);
        if (index < dataCount) {
            itemList.get(index).put("animationDrawable", true);
            itemList.get(index).put("STATUS", context.getResources().getDrawable(R.drawable.backup_processing_1));
        }
    }

    /**
     * Clears any old reason and then sets a new one only for known failures. In backup mode, only
     * 8199 gets a text, the insufficient-storage string.
     */
    private void updateItemReason(int index, int result) {
        if (index >= itemList.size()) {
            return;
        }
        itemList.get(index).put("REASON", null);
        if (operationType == 0) {
            if (result == 8199) {
                itemList.get(index).put("REASON", context.getString(R.string.AppInstall_insufficient_storage));
            }
            return;
        }
        // In restore mode, results 8194, 8196 and 8199 are explained from the stored and current
        // version codes. A stored versionCode below the code returned for apkPackage gives the
        // downgrade message. For example, 5 against 7 is a downgrade.
        if ((result == 8194 || result == 8196 || result == 8199)) {
            // compare version
            int appCode = itemList.get(index).containsKey("versionCode") ? ((int)itemList.get(index).get("versionCode")) : 0;
            int versionCode = CommonFunctions.getAppVersionCode((String)itemList.get(index).get
                    ("apkPackage"));

            if (appCode < versionCode) {
                itemList.get(index).put("REASON", context.getString(R.string.appFailedVersionDowngrade));
            } else {
                // Otherwise the text comes from the root wrapper's last error, mapped to a string
                // resource. If the lookup throws, REASON stays null.
                try {
                    itemList.get(index).put("REASON", context.getString(ApkInstallResultUtil.toErrorStringRes(RootWraper.getErrorInfo(), 0)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends message 12 to the current handler once per second, at most three times. It stops early
     * when fake progress is switched off or the engine is stopped.
     */
    class FakeProgressThread extends Thread {
        FakeProgressThread() {
        }

        public void run() {
            LogUtil.d("start FakeProcessThread");
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
            try {
                for (int i = 0; i < 3 && fakeProgressActive&&!stopped; i++) {
                    Thread.sleep(1000);
                    handler.obtainMessage(12).sendToTarget();
                    LogUtil.d("fake send Message");
                }
            } catch (Throwable throwable) {
                LogUtil.e("FakeProcessThread exception");
            }

        }
    }
    /**
     * Completing the data stage ends the job only when dataCount is 0. Otherwise this handler
     * leaves progress and the running state unchanged.
     */
    private void handleDataMessageCompleted(Message msg)
    {
        if (dataCount == 0)
        {
            progress = 100;
            finished = true;
            setRunning(false);
            releaseWakeLock();
        }
    }

    /**
     * Converts a data process message into the item's PERCENT text and overall progress. Here arg1
     * is the task type and arg2 is the item index within that task.
     */
    private void handleDataMessageProcess(Message msg)
    {
        LogUtil.d("BackupRestoreEngine", "handleDataMessageProcessint curTask="+currentTask+ ", task=" + msg.arg1 + ", finshTaskDataCount=" + finishedTaskDataCount
         + ", curTaskDataIndex=" + msg.arg2);

        // Messages for any task other than the one most recently started are ignored.
        if (msg.arg1 != currentTask)
        {
            return;
        }

        curTaskDataIndex = msg.arg2;
        // The local variable shadows the field. It holds the overall number of items handled so
        // far across all data tasks.
        int dataCount = finishedTaskDataCount + curTaskDataIndex;
        int item = updateDataPercent(currentTask, curTaskDataIndex);
        if (taskDataCount > 0 && dataCount >= 0)
        {
            // For example, finishedTaskDataCount 40 plus index 10, with limit 100 and
            // taskDataCount 200, gives 50 * 100 / 200 = 25. The check skips the calculation when
            // no total has arrived yet.
            int taskProgress = dataCount * progressLimit / taskDataCount;
            progress = taskProgress;
        }
        // 通知进度变化

        EventBus.getDefault().post(new EvtHandleDataProcessData(msg.arg1, msg.arg2, item));
    }

    /**
     * True only when there are no app items and the single listed item is FAVORITES. Process
     * messages then skip percent and progress updates, and the data stage gets fake progress.
     */
    public boolean isFavoritesOnly()
    {
        if (dataCount == 0 && itemList != null && itemList.size() == 1
                && (DataType) itemList.get(0).get("DATA_TYPE") == DataType.FAVORITES)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Here arg1 is the task type and arg2 its result code. Result 8195 updates no item and records
     * nothing, but it still adds to the counts and may advance step progress.
     */
    private void handleDataMessageEnd(Message msg)
    {
        int task = msg.arg1;
        int result = msg.arg2;
        LogUtil.d("BackupRestoreEngine", "handleDataMessageEnd task=" + task + ", ret=" + result
                + ", finshTaskDataCount=" + finishedTaskDataCount + ", curTaskDataIndex=" + curTaskDataIndex
                + ", result=" + result);
        // The ending task's index is added to the running total before being reset at the end of
        // this method. recordResult below also reads that index.
        finishedTaskDataCount += curTaskDataIndex;
        if (result != 8195)
        {
            recordResult(task, result);
            Drawable status = null;
            String errorReason = null;

            if (result == 8193)
            {
                status = CommonFunctions.getStatusDrawable(context, result);
            } else
            {
                // Any result other than 8193 gets the icon for 8194 along with a text made from
                // the actual result code.
                status = CommonFunctions.getStatusDrawable(context, 8194);
                errorReason = CommonFunctionsStringRes.getResultString(context, result);
                // A failed notes task gets its own reason when the named preset package is not
                // installed.
                if (task == DataType.NOTES.ordinal()
                        && result == 8194
                        && ! Utils.isPackageInstalled(context, "cn.dradaria.notepad.preset"))
                {
                    errorReason = context.getString(R.string.note_fail_reason);
                }
            }

            updateDataItem(task, status, errorReason, result);
            // add task to finished task list
            finishedTaskTypes.add(task);
        }
        // In the restore data stage, when no total item count was reported, progress advances per
        // ended task. For example, the second end of 3 items gives 2 * 100 / 3 = 66.
        if (operationType == 1  && phase == 0 && taskDataCount <= 0)
        {
            progressStep++;
            progress = progressStep * progressLimit / itemList.size();
        }
        curTaskDataIndex = 0;

    }

    /**
     * Runs the data stage off the handler thread. It calls the blocking engine work for backup or
     * restore, and logs any exception rather than rethrowing it.
     */
    class DataTaskThread extends Thread
    {
        DataTaskThread()
        {

        }

        public void run()
        {

            try
            {
                if (operationType == 0)
                {
                    runBackupData();
                } else if (operationType == 1)
                {
                    startRestoreData();

                }

            } catch (Exception e)
            {
                LogUtil.d("LOG_TAG", " typeOpt is " + operationType + "Exception");

            }
        }
    }

    /**
     * Here arg1 is the task type and arg2 the number of items the task expects. The item's PERCENT
     * shows "0/max" straight away.
     */
    private void handleDataMessageStart(Message msg)
    {
        currentTask = msg.arg1;
        taskDataMax = msg.arg2;
        curTaskDataIndex = 0;

        updateDataPercent(currentTask, 0);
    }


    /**
     * Handles the data handler's codes. Codes 0 to 4 overlap with the app codes because only one
     * handler is active at a time. It returns false for unknown codes so that Handler's default
     * handling runs.
     */
    private boolean dispatchDataMessage(Message msg) {

        boolean isHandled = true;
        switch (msg.what) {
            case WHAT_MESSAGE_DATA_START:
                handleDataMessageStart(msg);
                EventBus.getDefault().post(new EvtHandleDataStartData());
                break;

            case WHAT_MESSAGE_DATA_PROCESS:
                // In a favorites-only run, the index is forced to 1 and the event carries -1 as
                // the item index, because no item percent is updated.
                if (!isFavoritesOnly()) {
                    handleDataMessageProcess(msg);
                } else {
                    curTaskDataIndex = 1;

                    EventBus.getDefault().post(new EvtHandleDataProcessData(msg.arg1, msg.arg2, -1));
                }
                break;

            case WHAT_MESSAGE_DATA_END:
                handleDataMessageEnd(msg);
                stopFakeProgress();
                EventBus.getDefault().post(new EvtHandleDataEndData());
                break;

            // Here arg1 is the total item count across all data tasks. It is used as the progress
            // denominator.
            case WHAT_MESSAGE_DATA_TASKCOUNT:
                taskDataCount = msg.arg1;
                break;
            // A fake progress tick from FakeProgressThread.
            case 12:
                doFakeMessageProcess();
                EventBus.getDefault().post(new EvtHandleDataFakeData());

                break;
            case WHAT_MESSAGE_DATA_COMPLETED:
            {
                handleDataMessageCompleted(msg);
                // 通知进度变化
                EventBus.getDefault().post(new EvtHandleDataCompletedData());
            }
            break;
            default:
                isHandled = false;

                break;
        }
        return isHandled;
    }

    /**
     * When the app stage completes with an empty data-type list, the job finishes. With a
     * non-empty list, the data stage starts. A null list does neither.
     */
    private void handleAppMessageEnd(Message msg)
    {
        if (dataTypes != null && dataTypes.size() == 0)
        {
            progress = 100;
            finished = true;
            setRunning(false);
            releaseWakeLock();

        } else if (dataTypes != null && dataTypes.size() > 0)
        {
            startDataOperation();
        }
    }

    /**
     * Shows "copying" or "restoring" plus the title from msg.obj as the current item's REASON. For
     * example, with 5 items, dataCount 3 and index 1, the target is item 3.
     */
    private void handleAppMessageProcessint(Message msg)
    {
        if (msg.arg1 != activeTask)
        {
            return;
        }

        currentItemIndex = msg.arg2;
        String title = (String) msg.obj;

        String info = "";

        if (operationType == 0)
        {
            info = context.getString(R.string.copyingTitle);

        } else
        {
            info = context.getString(R.string.restoringTitle);
        }
        int index = itemList.size() - dataCount + currentItemIndex;

        if (index < itemList.size())
        {
            itemList.get(index).put("REASON", info + title);
        }
    }

    /**
     * Here arg2 is the 1-based count of apps done so far, and msg.obj carries the integer result.
     * A result of -1 is treated as failure 8194.
     */
    private void handleAppMessageProcess(Message msg)
    {
        if (msg.arg1 != activeTask)
        {
            return;
        }
        int result = 0;

        currentItemIndex = msg.arg2;
        result = (int) (msg.obj);

        if (-1 == result)
        {
            LogUtil.e("Tanmin", "return -1, the result of restoreAppsData is -1");
            result = 8194;
        }
        if (result == 8193 || result == 8197)
        {
            successCount++;
            if (operationType == 0)
            {
                // During backup, arg2 - 1 selects the app that just finished in selectedAppInfos,
                // and its package name plus ".apk" is remembered.
                installedApkNames.add(selectedAppInfos.get(currentItemIndex - 1).getPackageName() + ".apk");
            }

        } else
        {
            failureState = 1;
        }


        updateItemProgress(currentItemIndex, result);
        // For example, index 2, scale 100, 4 items and offset 0 give 50. Index 4 gives 100, which
        // is then capped to 75, so the app stage never reports more than 75 here.
        if (currentItemIndex > 0 && activeTaskTotal >= 0)
        {
            progress = currentItemIndex * progressScale / itemList.size() + progressOffset;
            if (currentItemIndex != 0 && progress >= 75)
            {
                progress = 75;
            }
        }

        String errorInfo = CommonFunctionsStringRes.getResultString(context, result);
        // Each app result text is added to resultMessages without a matching name. Unlike
        // recordResult, this can let resultMessages grow longer than resultNames.
        resultMessages.add(errorInfo);
    }

    /**
     * Remembers the task number and total, then starts the processing animation on the first item.
     * This assumes itemList is not empty.
     */
    private void handleAppMessageStart(Message msg)
    {
        activeTask = msg.arg1;
        activeTaskTotal = msg.arg2;
        itemList.get(0).put("animationDrawable", true);
        itemList.get(0).put("STATUS", context.getResources().getDrawable(R.drawable.backup_processing_1));
    }

    /**
     * Handles the app handler's codes and returns false for codes it does not know.
     * WHAT_MESSAGE_AUTHORIZE_PERMISSION_SERVICE is consumed without any action.
     */
    private boolean dispatchAppMessage(Message msg) {
        boolean isHandled = true;
        switch (msg.what) {
            case WHAT_MESSAGE_APP_START:
                handleAppMessageStart(msg);
                EventBus.getDefault().post(new EvtHandleDataStartApp());
                break;
            case WHAT_MESSAGE_APP_PROCESS:
                handleAppMessageProcess(msg);
                EventBus.getDefault().post(new EvtHandleDataProcessApp(msg.arg1,(int)(msg.obj)));
                break;
            case WHAT_MESSAGE_APP_END:
                //释放掉
                stopFakeProgress();
                // The notice flag is set back to true before unbinding, and the reference is
                // dropped so that no other path touches this manager again.
                if (permsNoticeManager != null) {
                    permsNoticeManager.setShowPermNotice(true);
                    permsNoticeManager.unbindService();
                    permsNoticeManager = null;
                }
                break;
            case WHAT_MESSAGE_AUTHORIZE_PERMISSION_SERVICE:
                break;
            case WHAT_MESSAGE_APP_COMPLETED:
                handleAppMessageEnd(msg);
                EventBus.getDefault().post(new EvtHandleDataCompletedApp());
                break;
            case WHAT_MESSAGE_APP_PROCESSINT:
                handleAppMessageProcessint(msg);
                EventBus.getDefault().post(new EvtHandleDataOperateApp(msg.arg1));
                break;
            case 12:
                doFakeMessageProcess();
                EventBus.getDefault().post(new EvtHandleDataFakeApp());
                break;
            default:
                isHandled = false;
                break;
        }
        return isHandled;
    }

    /**
     * Ticks are ignored once fake progress has been switched off or the engine has stopped.
     */
    private void doFakeMessageProcess() {

        if (fakeProgressActive && !stopped) {
            fakeProgress += 30;
            LogUtil.d("fake handle Message");
        }
    }

    private void startFakeProgress() {
        fakeProgress = 0;
        fakeProgressActive = true;

    }

    private void stopFakeProgress() {
        fakeProgressActive = false;

    }

    /**
     * True when there is exactly one app item and it is the only item in the list. The app stage
     * uses this to decide on fake progress.
     */
    private boolean isSingleItemType() {
        if (dataCount == 1 && itemList != null && itemList.size() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Counts the result: 8193 counts as a success, 8197 as both a success and a partial, and
     * anything else marks failure. It then adds a summary line, but only for a display name not
     * already recorded.
     */
    private void recordResult(int task, int result) {

        if (result == 8193) {
            successCount++;

        } else if (result == 8197) {
            successCount++;
            partialCount++;
        } else {
            failureState = 1;
        }

        String errorInfo = CommonFunctionsStringRes.getResultString(context, result);

        String name = "";
        boolean isExist = true;
        DataType[] t = DataType.values();
        // Display names come from three sources: the notes-app label for the type whose name
        // resource is Sel_ZteNote, a controller path for types at or after THIRD_PARTY, and a
        // string resource otherwise.
        if (CommonFunctionsStringRes.getDataTypeNameRes(t[task]) == R.string.Sel_ZteNote) {
            name = ZteNoteDBBackup.getAppLabel();
        } else if (t[task].ordinal() >= DataType.THIRD_PARTY.ordinal()) {
            name = ThirdPartyBackupController.getInstance().getDataTypePath(t[task]);
        } else {

            name = context.getString(
                    CommonFunctionsStringRes.getDataTypeNameRes(t[task]));
        }

        // Duplicate names are skipped, so resultMessages, resultNames and resultDetails grow
        // together in this method.
        isExist = resultNames.size() != 0 && resultNames.contains(name);
        if (!isExist) {
            resultMessages.add(errorInfo);
            resultNames.add(name);
            if (result == 8193) {
                // Success details use the current task's index, such as "12/20", or "12" when no
                // maximum was reported. Failures get a single space.
                if (taskDataMax == 0) {
                    resultDetails.add(String.valueOf(curTaskDataIndex));
                } else {
                    resultDetails.add(String.valueOf(curTaskDataIndex) + "/" + String.valueOf(taskDataMax));
                }
            } else {
                resultDetails.add(" ");
            }

        }
    }

    /**
     * Runs the app stage for backup or restore, and logs any exception instead of rethrowing it.
     */
    class AppTaskThread extends Thread
    {
        AppTaskThread()
        {

        }

        public void run()
        {
            try
            {
                if (operationType == 0)
                {
                    startBackupApps();
                } else if (operationType == 1)
                {

                    if (permsNoticeManager != null ) {
                        // Waits at most 5 × 100 ms for the permission notice service to connect.
                        // After that it goes on whether or not the connection was made.
                        int timeout = 5;
                        while (!permsNoticeManager.isConnected() && timeout > 0) {
                            --timeout;
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                LogUtil.e(e.getMessage());
                            }
                        }
                        // When the notice is showing, the flag is only cleared and the manager
                        // kept. Otherwise the manager is unbound and dropped before the apps are
                        // restored.
                        if (permsNoticeManager.getShowPermNotice()) {
                            permsNoticeManager.setShowPermNotice(false);
                        } else {
                            permsNoticeManager.unbindService();
                            permsNoticeManager = null;
                        }
                    }
                    startRestoreApps();

                }

            } catch (Exception e)
            {

                LogUtil.e("LOG_TAG", " typeOpt is " + operationType + "App Exception");
            }
        }
    }

    /**
     * A Handler built with no Looper argument is bound to the Looper of the thread that calls
     * start2. All item and counter updates therefore run on that thread.
     */
    private Handler createAppHandler() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Once stopped is set, every app message is dropped. This includes completion, so
                // the data stage is then never started from here.
                if (stopped) {

                    return;
                }

                boolean isHandled = dispatchAppMessage(msg);
                if (!isHandled) {

                    super.handleMessage(msg);
                }

            }
        };

        return handler;
    }

    /**
     * Unlike the app handler, this one does not check stopped, so data messages keep updating the
     * items after stop().
     */
    private Handler createDataHandler() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                boolean isHandled = dispatchDataMessage(msg);
                if (!isHandled) {
                    super.handleMessage(msg);

                }
            }
        };
        return handler;
    }

    /**
     * App message codes. They are interpreted only by dispatchAppMessage. Code 12 is the fake
     * progress tick used by both handlers.
     */
    private static final int WHAT_MESSAGE_APP_START = 0;

    private static final int WHAT_MESSAGE_APP_PROCESS = 1;

    private static final int WHAT_MESSAGE_APP_END = 2;

    private static final int WHAT_MESSAGE_APP_PROCESSINT = 11;

    private static final int WHAT_MESSAGE_AUTHORIZE_PERMISSION_SERVICE = 3;

    private static final int WHAT_MESSAGE_APP_COMPLETED = 4;

    /**
     * Data message codes, reusing the values 0 to 4 for the separate data handler.
     */
    private static final int WHAT_MESSAGE_DATA_START = 0;

    private static final int WHAT_MESSAGE_DATA_PROCESS = 1;

    private static final int WHAT_MESSAGE_DATA_END = 2;

    private static final int WHAT_MESSAGE_DATA_TASKCOUNT = 3;

    private static final int WHAT_MESSAGE_DATA_COMPLETED = 4;

    /**
     * Entry point. It holds the CPU awake for the whole job and starts either the data stage or
     * the app stage according to phase. Callers must have set the context, item list, counts,
     * types and paths first.
     */
    public void start2()
    {
        acquireWakeLock();
        if (phase == 0)
        {
            startDataOperation();
        } else
        {
            startPreparing();
        }
    }

    /**
     * The reporter has to be built on the new handler before any engine starts, so that app
     * progress arrives at dispatchAppMessage.
     */
    private void startPreparing()
    {
        handler = createAppHandler();

        progressReporter = new ProgressReporter(handler);

        // A restore without valid root resets the app items and reports that no auto-install
        // permission exists. It then signals the end through the reporter instead of starting the
        // app thread.
        if (getPermissionState() == 0 && operationType == 1) {
            resetPendingItems();
            EventBus.getDefault().post(new EvtHandleNoAutoInstallAppPermission());
            progressReporter.notifyEnd();

        } else {
            permsNoticeManager = new PermsNoticeManager(context);
            new AppTaskThread().start();
            startWorker();
        }
    }

    /**
     * Fake progress runs for favorites-only data runs, or for single-item app runs, because those
     * produce few real progress messages.
     */
    private void startWorker() {
        if (phase == 0 ? isFavoritesOnly() : isSingleItemType()) {
            startFakeProgress();
            FakeProgressThread fake = new FakeProgressThread();
            fake.start();
        }
    }

    /**
     * Puts the first dataCount items back to their idle icon and flags them as not installed
     * through root. Items already marked MAP_IS_INSTALL are counted as successes.
     */
    private void resetPendingItems() {
        if (appInfoList == null) {
            return;
        }
        for (int i = 0; i < dataCount; i++) {
            Drawable status = context.getResources().getDrawable(R.drawable.backup_bg_0);
            itemList.get(i).put("STATUS", status);
            itemList.get(i).put("animationDrawable", false);
            itemList.get(i).put("ISAPP_NOTROOT", true);
            if (itemList.get(i).containsKey("MAP_IS_INSTALL")
                    && (boolean) itemList.get(i).get("MAP_IS_INSTALL")) {
                setSuccessCount(getSuccessCount() + 1);
            }
        }
    }

    /**
     * Replaces the app handler and reporter with data ones, so later engine messages are read with
     * the data codes.
     */
    private void startDataOperation() {
        handler =  createDataHandler();

        progressReporter = new ProgressReporter(handler);


        new DataTaskThread().start();
        startWorker();
    }

    /**
     * Backs up the selected apps as a single APPS parameter into workPath.
     */
    private void startBackupApps() {

        ArrayList<BackupParameter> backupParameter = new ArrayList<BackupParameter>();
        backupParameter.add(new BackupParameter(DataType.APPS, selectedAppInfos));
        backupAppEngine = new BackupEngine(context,
                progressReporter, workPath);
        backupAppEngine.backup(backupParameter);

    }


    /**
     * A stop that arrives before this thread gets here is reported as a cancelled restore and no
     * engine starts. A null app list also starts nothing, but sends no event.
     */
    private void startRestoreApps() {
        if (stopped) {
            EventBus.getDefault().post(new EvtNotifyRestoreCancel());
            return;
        }
        ArrayList<BackupParameter> restoreParameter = new ArrayList<BackupParameter>();
        if (appInfoList == null) {
            return;
        }
        restoreParameter.add(new BackupParameter(DataType.APPS,
                appInfoList));
        restoreAppEngine = new RestoreEngine(context,
                progressReporter, workPath);
        restoreAppEngine.restore(restoreParameter);
    }

    /**
     * Builds one parameter per data type, each named with backupPath, and restores from that path.
     */
    private void startRestoreData() {
        LogUtil.d("startRestoreData");
        ArrayList<BackupParameter> parameters = new ArrayList<BackupParameter>();
        for (DataType type : dataTypes) {
            BackupParameter parameter = new BackupParameter(type, null);
            parameter.setName(backupPath);
            parameters.add(parameter);
        }
        restoreEngine = new RestoreEngine(context, progressReporter, backupPath);
        restoreEngine.restore(parameters);

        // After restore returns, SMS components are reverted if this app is still the default SMS
        // app.
        if(DefaultSmsUtil.isDefaultSmsApp(context)){
            DefaultSmsUtil.restoreSmsComponents(context);
            LogUtil.d("release sms authority");
        }
    }

    /**
     * Builds one parameter per selected data type and writes the backup under backupPath.
     */
    protected void runBackupData() {
        ArrayList<BackupParameter> backupParameter = new ArrayList<BackupParameter>();

        for (DataType type : dataTypes) {
            backupParameter.add(new BackupParameter(type, null));
        }
        backupEngine = new BackupEngine(context,
                progressReporter, backupPath);
        backupEngine.backup(backupParameter);

    }

    /**
     * Cancels every engine created so far. Engines not yet created stay null and are skipped. An
     * exception from any cancel call stops the remaining calls and is only logged.
     */
    public void cancel() {
        cancelRequested = true;
        try {
            if (backupEngine != null) {
                backupEngine.cancel();
            }
            if (backupAppEngine != null) {
                backupAppEngine.cancel();
            }
            if (restoreEngine != null) {
                restoreEngine.cancel();
            }
            if (restoreAppEngine != null) {
                restoreAppEngine.cancel();
            }
        } catch (Exception e) {
            LogUtil.e("tanmin", "cancel service failed");
        }

    }

    /**
     * The same as cancel but without setting cancelRequested. If a cancel call throws, it also
     * posts a restore-cancel event.
     */
    public void cancelAllEngines()
    {
        try
        {
            if (backupEngine != null)
            {
                backupEngine.cancel();
            }
            if (backupAppEngine != null)
            {
                backupAppEngine.cancel();
            }
            if (restoreEngine != null)
            {
                restoreEngine.cancel();
            }
            if (restoreAppEngine != null)
            {
                restoreAppEngine.cancel();
            }
        } catch (Exception e)
        {
            LogUtil.e("tanmin", "cancel restore service failed");
            EventBus.getDefault().post(new EvtNotifyRestoreCancel());
        }
    }

    /**
     * Does nothing if a lock is already held. A failure to get or acquire the lock is ignored, and
     * the job then runs without it.
     */
    public void acquireWakeLock() {
        if (wakeLock != null) {
            return;
        }
        LogUtil.d("BackupRestoreEngine", "zzz getPower");
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may turn off.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "backuprestore_engine");
            wakeLock.acquire();
        } catch (Exception ex) {
        }
    }

    /**
     * Stops app message handling, the fake ticks and any later app restore start. It also marks
     * the failure state 2. It does not cancel engines that are already running.
     */
    public void stop() {
        stopped = true;
        failureState = 2;
    }

    /**
     * The field is cleared only after a successful release, so a later acquireWakeLock can take a
     * fresh lock.
     */
    public void releaseWakeLock() {
        LogUtil.d("BackupRestoreEngine", "zzz releasePower");
        if (wakeLock != null) {
            try {
                wakeLock.release();
                wakeLock = null;
            } catch (Exception e) {
            }
        }
    }

    public void setRunning(boolean isRunning) {
        LogUtil.d("BackupRestoreEngine", "setIsRunning:" + isRunning);
        running = isRunning;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isStopped() {
        return fakeProgressActive;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getProgress() {
        return progress;
    }

    public int getActiveTaskTotal() {
        return activeTaskTotal;
    }

    public int getOperationType() {
        return operationType;
    }

    public int getProgressStep() {
        return progressStep;
    }

    public int getPhase() {
        return phase;
    }

    public int getTaskDataCount() {
        return taskDataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setProgressOffset(int offset) {
        progressOffset = offset;
    }

    public void setProgressScale(int scale) {
        progressScale = scale;
    }

    public ArrayList<DataType> getDataTypes() {
        return dataTypes;
    }

    public void setDataTypes(ArrayList<DataType> types) {
        dataTypes = types;
    }

    public void setAppList(List<BackupAppInfo> appInfoList) {
        this.appInfoList = appInfoList;
    }

    public List<Map<String, Object>> getItemList() {
        return itemList;
    }

    public void setOperationType(int type) {
        operationType = type;
    }

    /**
     * Clamps to 0..100. For example, 150 becomes 100 and -5 becomes 0.
     */
    public void setProgressLimit(int limit) {
        if (limit <= 0) {
            limit = 0;
        }
        if (limit >= 100) {
            limit = 100;
        }
        progressLimit = limit;
    }

    public void setItemList(List<Map<String, Object>> itemList) {
        this.itemList = itemList;
    }

    /**
     * For example, 7 counted successes with 5 items reports 5.
     */
    public int getSuccessCount() {
        // To avoid itemList.size() lower than succesCount
        if (successCount > itemList.size()) {
            return itemList.size();
        }
        return successCount;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setSuccessCount(int count) {
        successCount = count;
    }

    public int getFakeProgress() {
        return fakeProgress;
    }

    public void setSelectedAppInfos(ArrayList<BackupAppInfo> appList) {
        selectedAppInfos = appList;
    }

    /**
     * Returns 0 only for a restore on a device without valid root. Backup, and restore with root,
     * return 1.
     */
    public int getPermissionState() {
        if ((RootWraper.hasValidRoot(context))|| operationType !=1) {
            return 1;
        }
        return 0;
    }

    public int getFinishedTaskDataCount() {
        return finishedTaskDataCount;
    }

    public void setFinishedTaskDataCount(int finishedTaskDataCount) {
        this.finishedTaskDataCount = finishedTaskDataCount;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public int getProgressOffset() {
        return progressOffset;
    }

    public int getProgressScale() {
        return progressScale;
    }

    public int getCurrentTask() {
        return currentTask;
    }

    public void setCurrentTask(int currentTask) {
        this.currentTask = currentTask;
    }

    public String getBackupPath() {
        return backupPath;
    }

    public void setBackupPath(String backupPath) {
        this.backupPath = backupPath;
    }

    public void setWorkPath(String workPath) {
        this.workPath = workPath;
    }

    public int getProgressLimit() {
        return progressLimit;
    }

    public int getCurrentItemIndex() {
        return currentItemIndex;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public int getActiveTask() {
        return activeTask;
    }

    public void setExtraPath(String extraPath) {
        this.extraPath = extraPath;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public BackupRestoreEngine(Context context) {
        this.context = context;
    }

    /**
     * Calls stopRotate once for each item still flagged as animating. It does not clear the flags.
     */
    public void stopWaitingAnimations() {
        if (itemList == null || itemList.size() <= 0) {
            LogUtil.e("BackupRestoreEngine", "stopProcessWaitingImage null return");
            return;
        }
        for (int i = 0; i < itemList.size(); i++) {
            if ((boolean) itemList.get(i).get("animationDrawable")
            ) {
                AnimationRotateMgr.getInstance().stopRotate();
            }
        }
    }
}
