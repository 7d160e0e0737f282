/*
 * Drives the on-screen progress of a backup or restore run that an engine performs, leaving data
 * setup, engine creation, app handling and exit to subclass hooks. initActivity runs initData and
 * initEngine, builds one row map per selected data type into mDataMapList for the adapter, then
 * wires the views and registers on EventBus. Engine events arrive on the main thread and turn into
 * row refreshes and a throttled percentage. Confirming cancel stops the engine and waits for a
 * delete or restore-cancel event before exiting. The finished flag decides whether back asks to
 * cancel or leaves.
 */
package cn.dradaria.cloud.usercenter.importData.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.dradaria.cloud.usercenter.R;
import cn.dradaria.cloud.usercenter.importData.adapter.DataProcessListAdapter;
import cn.dradaria.cloud.utils.LogUtil;

import com.braranor.backup.application.BackupAppInfo;
import com.braranor.backup.common.CommonFunctionsStringRes;
import com.braranor.backup.common.PathInfo;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.db.ZteNoteDBBackup;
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
import com.braranor.backup.ui.data.EvtNotifyDeleteDataList;
import com.braranor.backup.ui.data.EvtNotifyRestoreCancel;
import com.braranor.rootmgr.RootWraper;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.braranor.share.ui.widget.CustomDialog;
import com.braranor.share.util.LanguageUtil;
import com.braranor.weshare.activity.cp.service.DefaultSmsUtil;
import com.braranor.weshare.cpnew.backup.BackupEngine;
import com.util.PlatformInfo;
import com.talletia.mifavor.widget.LoadingDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses call initActivity after onCreate has set the layout and context, and supply the data,
 * the engine, the app rules and the exit step through the abstract methods.
 */
public abstract class ProcessActivity extends ProcessingActivity {
    private String logTag = "ProcessActivity";
    protected TextView promptText;
    protected TextView waitText;
    protected TextView totalProgressText;
    protected TextView unitText;
    protected ImageView finishImage;
    protected View backupLayout;
    protected View backupButtonLand;
    protected Button cancelButton;
    private PackageChangeReceiver packageReceiver;
    private RecyclerView recyclerView;
    /**
     * Filled by addDataTypeItem in step with mDataMapList, one entry per non-app data type.
     */
    protected ArrayList<DataType> dataTypes;
    protected ArrayList<BackupAppInfo> backupApps;
    /**
     * Set once the user confirms cancel; from then on fake progress events no longer move the
     * percentage.
     */
    protected boolean cancelled;
    protected String backupPath;
    private LoadingDialog loadingDialog;
    private CustomDialog confirmDialog;

    protected static final int BACKUP_OPT = 0;
    protected static final int RESTORE_OPT = 1;
    protected static final int INTERNAL_MEMORY = 0;
    protected static final int SD_CARD = 1;
    protected static final int OTG = 2;

    /**
     * Row maps shared by the adapter and the package receiver; addDataTypeItem seeds each row's
     * keys, and markUnfinishedAsFailed needs every row to hold a non-null "drawn" value.
     */
    protected List<Map<String, Object>> mDataMapList = null;

    protected int mOperator = 0;
    protected int mStorageType = 0;

    /**
     * Set true when the run ends or fails; after that, back and the cancel button exit instead of
     * opening the cancel dialog.
     */
    protected boolean finished = false;

    /**
     * Ordinals into DataType.values(), read by initDataTypes in list order.
     */
    protected ArrayList<Integer> dataTypeIndexes = new ArrayList<>();

    protected BackupEngine backupEngine = null;

    protected String currentPath = "";

    protected String currentName = "";
    protected int currentCount = 0;
    protected int curTaskDataIndex = 0;

    protected DataProcessListAdapter dataAdapter = null;
    /**
     * One result text per app event, added by the app progress handler.
     */
    private List<String> resultMessages = new ArrayList<String>();
    private List<String> resultNames = new ArrayList<String>();
    private Context context = null;

    protected boolean hasExtras = false;
    protected boolean released = false;
    /**
     * Time of the last shown percentage, used by setProgressPercent to redraw at most once per 500
     * ms.
     */
    private long lastProgressTime = 0;
    private long lastNumberTime = 0;
    private long startTime = 0;
    /**
     * Task index of the last data progress event; -1 until the first one arrives.
     */
    private int lastDataTask = -1;

    protected int maxProgress = 100;
    protected int maxCount = 100;

    protected int appCount = 0;
    protected ArrayList<String> appNames = new ArrayList<>();
    protected float progressPercent = 0.0f;
    /**
     * When false, each percentage that is actually shown also calls refreshProgressState.
     */
    protected boolean autoUpdate = true;

    /**
     * Adds the type to dataTypes and a matching row map with empty percent and status, "drawn"
     * false and result 8193 as its starting result code.
     */
    private void addDataTypeItem(DataType type) {
        dataTypes.add(type);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DATA_TYPE", type);
        map.put("ISAPP_NOTROOT", false);
        // One data type whose name resource matches this entry takes its row label from its backup
        // class's app label rather than from a string resource.
        if (CommonFunctionsStringRes.getDataTypeNameRes(type) == R.string.Sel_ZteNote) {
            String name = ZteNoteDBBackup.getAppLabel();
            map.put("DATA_NAME", name);
        } else if (type.ordinal() >= DataType.THIRD_PARTY.ordinal()) {
            map.put("DATA_NAME", ThirdPartyBackupController.getInstance().getDataTypePath(type));
        } else {
            map.put("DATA_NAME",
                    LanguageUtil.replaceWlanForChinese(this,
                            getString(CommonFunctionsStringRes.getDataTypeNameRes(type))));
        }

        map.put("PERCENT", null);
        map.put("STATUS", null);
        map.put("animationDrawable", false);
        map.put("drawn", false);
        map.put("MAP_APPDOWNLOAD_SUCCESS", false);
        map.put("RESULT", 8193);
        mDataMapList.add(map);
    }

    /**
     * Builds and shows a confirm dialog whose title and text differ for restore and backup. The
     * negative button, labelled yes, performs the cancel; the positive button only closes the
     * dialog.
     */
    private void showCancelDialog() {
        final int warn;
        final int tip;
        if (getEngine() != null && getEngine().getOperationType() == RESTORE_OPT) {
            warn = R.string.pop_window_warn_restore_cancle;
            tip = R.string.cancel_restore_tip;
        } else {
            warn = R.string.pop_window_warn_cancle;
            tip = R.string.cancel_backup_tip;
        }

        confirmDialog = new CustomDialog().createDefault(context);
        confirmDialog.setLayoutRes(tip)
                .setTitleRes(warn)
                .setNegativeButton(R.string.zas_yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.d(logTag, "cdialog click ok dismissDialog bFinsh:" + finished);
                        confirmDialog.dismiss();
                        // The run may have finished while the dialog was open; in that case,
                        // closing the dialog is all that happens.
                        if (finished) {
                            return;
                        }
                        cancelled = true;
                        if (getEngine() != null) {
                            getEngine().stop();
                            // After stop, the stopped flag is cleared again, which lets the
                            // progress handlers that check isStopped keep drawing while the cancel
                            // proceeds.
                            getEngine().setStopped(false);
                            getEngine().cancelAllEngines();
                        } else {
                            LogUtil.e(logTag, "cdialog click ok backupEngine null");
                        }
                        // A backup cancel shows the delete spinner and cancels the engine; the
                        // files are removed later, when EvtNotifyDeleteDataList arrives. A restore
                        // cancel releases the SMS role, which also cancels the engine, and
                        // EvtNotifyRestoreCancel then exits.
                        if (getEngine() != null && getEngine().getOperationType() == BACKUP_OPT) {
                            LogUtil.d(logTag, "cdialog click ok  BACKUP_OPT");
                            showDeleteProgress();
                            getEngine().cancel();
                        } else {
                            LogUtil.d(logTag,
                                    "cdialog click ok  showDeleteBackupFileDialog handleCancleClick");
                            showDeleteProgress();
                            releaseSmsAuthority();
                        }
                    }
                }).setPositiveButton(R.string.zas_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(logTag, "cdialog click cancel");
                confirmDialog.dismiss();
            }
        }).build();
    }

    protected abstract void onAppsStart();

    protected abstract boolean checkAppsRestore();

    /**
     * Rebuilds dataTypes and the row list, binds the adapter, and returns false when no row was
     * created, for example when every selected type was APPS.
     */
    private boolean initDataList() {
        dataTypes = new ArrayList<DataType>();
        mDataMapList = new ArrayList<Map<String, Object>>();
        // A failed initDataTypes is only logged; rows added before the failure stay and the list
        // is still bound.
        if (!initDataTypes()) {
            LogUtil.d("init failed!");
        }

        int rootType = getLayoutType();

        dataAdapter = new DataProcessListAdapter(this, mDataMapList, rootType);
        recyclerView = (RecyclerView) findViewById(R.id.ListViewItem);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations were switched off above, so the frequent notifyItemChanged calls
        // redraw rows without a crossfade.
        recyclerView.setAdapter(dataAdapter);
        // Layout type 0 means restore without root install, so app installs are tracked through
        // package broadcasts.
        if (rootType == 0) {
            registerPackageReceiver();
        }
        if (mDataMapList == null || mDataMapList.size() < 1) {
            LogUtil.d("kdx", "createDataTypeMapList empty dataMapList");
            return false;
        }
        return true;
    }

    /**
     * Deletes the engine's backup path on a worker thread through the root file wrapper. It always
     * posts message 1 afterwards, even when deletion throws, so the UI never waits forever.
     */
    private void deleteBackupFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.d(logTag,
                            "fullDataPath=\"" + getEngine().getBackupPath() + "\"");
                    if (getEngine().getBackupPath() != null) {
                        // Drops the path's last character, so a path such as "a/b/" becomes "a/b"
                        // and names the directory itself.
                        String deletePath =
                                getEngine().getBackupPath().substring(0,
                                        getEngine().getBackupPath().length() - 1);
                        LogUtil.d(logTag, "delete backupfile deletePath=\"" + deletePath
                                + "\" started");
                        RootFileWrapper.createRootFile(context, new File(deletePath)).delete();
                        LogUtil.d(logTag, "delete backupfile deletePath=\"" + deletePath
                                + "\" finished");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(logTag, "delete backupfile fail");
                }
                deleteHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    // Runs on the main thread once the backup files have been deleted
    private Handler deleteHandler = new Handler() {
        // Runs on the main thread because the Handler was created with the activity, and its
        // message ends the run as failed.
        @Override
        public void handleMessage(Message msg) {
            LogUtil.d(logTag, "receive delete backup files finish message");
            if (loadingDialog != null) {
                loadingDialog.cancelDialog();
            }
            // Sets finished, so a later back press exits instead of asking again.
            showBackupFailed();
            finishAndExit();
        };
    };

    // Set not completed item to a failed status.
    private void markUnfinishedAsFailed() {
        // Rows never marked drawn by the engine get the failed icon, and one full refresh then
        // shows all of them.
        Iterator<Map<String, Object>> ite = mDataMapList.iterator();
        Map<String, Object> tempMap = null;
        while (ite.hasNext()) {
            tempMap = ite.next();
            boolean drawn = (boolean) tempMap.get("drawn");
            if (!drawn) {
                tempMap.put("STATUS", getResources().getDrawable(R.drawable.backup_failed));
            }
        }
        dataAdapter.notifyDataSetChanged();
    }

    /**
     * The two lists are read at the same index, so the result list needs at least as many entries
     * as the name list. It returns true only when some entry named as the settings item has the
     * success text as its result.
     */
    private boolean isRestoreSettingsSuccess(List<String> inRestoreResult, List<String> inBackupdata) {
        if (inBackupdata == null || inBackupdata.size() <= 0 ) {
            return false;
        }

        for (int i =0; i < inBackupdata.size(); i++) {
            if (true == inBackupdata.get(i).equals(getString(R.string.zas_settings))
                    && (true == inRestoreResult.get(i).equals(getString(R.string.BackResSuccess)
                            .toString()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throttled to one row refresh per 600 ms; calls that land closer together are dropped, not
     * queued.
     */
    private void updateProgressNumber(int number) {
        long now = System.currentTimeMillis();
        if (now - lastNumberTime > 600) {
            LogUtil.d("update number:" + number);
            dataAdapter.notifyItemChanged(number);
            lastNumberTime = now;
        }
    }

    /**
     * Redraws every row; the rows are read from mDataMapList through the adapter.
     */
    private void refreshAllItems(List<Map<String, Object>> datalist) {
        LogUtil.d("update hashmap");
        dataAdapter.notifyDataSetChanged();
    }

    /**
     * Takes a 1-based position, so position 7 refreshes row 6.
     */
    private void updateAppNumber(int number) {
        LogUtil.d("current app num:" + number);
        dataAdapter.notifyItemChanged(number - 1);
    }

    private void initCancelButton() {
        cancelButton = (Button) findViewById(R.id.BackupCancleButton);
        cancelButton.setText(R.string.zas_cancel);
        cancelButton.setOnClickListener(backClickListener);
    }

    /**
     * A task index of -1 means no single row is known, so all rows are redrawn instead.
     */
    private void updateDataNumber(int dataTask, int curDataIndex) {
        if (-1 != dataTask) {
            updateProgressNumber(dataTask);
        } else {
            refreshAllItems(getEngine().getItemList());
        }
    }

    /**
     * Looks the view up again when initViews has not run yet, because deletion can finish on its
     * own thread at any time.
     */
    private void showBackupFailed() {
        if (waitText == null) {
            waitText = (TextView) findViewById(R.id.WaitTxt);
        }
        waitText.setText(R.string.CloudBackup_BackupFailed);
        finished = true;
        showFinishButton();
    }

    /**
     * Binds the progress views, picks the wait text from mOperator, and shows the landscape
     * layouts only when the display mode is active and the screen is landscape.
     */
    private void initViews() {
        promptText = (TextView) findViewById(R.id.PromptTxt);
        waitText = (TextView) findViewById(R.id.WaitTxt);
        totalProgressText = (TextView) findViewById(R.id.backup_total_process);

        // Loads the digit font from the app's assets for the large percentage text.
        Typeface typeFace = Typeface
                .createFromAsset(getAssets(), "fonts/ZDigit-Regular_v03.ttf");
        totalProgressText.setTypeface(typeFace);
        unitText = (TextView) findViewById(R.id.process_unit);
        finishImage = (ImageView) findViewById(R.id.backup_img_finish_img);
        backupLayout = findViewById(R.id.a_backup_layout);
        backupButtonLand = findViewById(R.id.a_backup_button_land);

        if (mOperator == BACKUP_OPT) {
            waitText.setText(R.string.ProcessBack);
        } else if (mOperator == RESTORE_OPT) {
            waitText.setText(R.string.ProcessRestore);
        }

        promptText.setText(R.string.cp_trans_prompt_info);

        backupLayout.setVisibility((isPlatformSupported() && isLandscape()) ? View.VISIBLE
                : View.GONE);
        backupButtonLand.setVisibility((!isPlatformSupported() || !isLandscape()) ? View.GONE
                : View.VISIBLE);
    }

    /**
     * Shows a non-cancelable spinner while cancel work runs; deleteHandler, the restore-cancel
     * event or onDestroy dismisses it.
     */
    private void showDeleteProgress() {
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.showLoading(null, getString(R.string.DialogDelSelFilesProcessCancle), false);
    }

    /**
     * Builds the message that shows where the backup was saved. The label comes from the storage
     * location: SD card, then OTG, otherwise phone. A fixed backup subpath and newFile are
     * appended, and the whole string is prefixed with the path label.
     */
    protected void showBackupPath() {
        if (waitText == null) {
            waitText = (TextView) findViewById(R.id.WaitTxt);
        }

        if (promptText == null) {
            promptText = (TextView) findViewById(R.id.PromptTxt);
        }
        promptText.setText("");

        String savePath;

        if (mStorageType == INTERNAL_MEMORY) {
            savePath =
                    (PathInfo.getStorageLocation() == SD_CARD) ? (getString(R.string.BackupToPositionSD) + "/WeShare/backup/Data/"+newFile)
                            : (PathInfo.getStorageLocation() == OTG) ? (getString(R.string.BackupToPositionOTG)
                                    + "/WeShare/backup/Data/"+newFile)
                                    : (getString(R.string.BackupToPositionPhone)
                                            + "/WeShare/backup/Data/"+newFile);
        } else {
            savePath =
                    (PathInfo.getStorageLocation() == SD_CARD) ? (getString(R.string.BackupToPositionSD) + "/WeShare/backup/Data/"+newFile)
                            : (PathInfo.getStorageLocation() == OTG) ? (getString(R.string.BackupToPositionOTG)
                                    + "/WeShare/backup/Data/"+newFile)
                                    : (getString(R.string.BackupToPositionPhone)
                                            + "/WeShare/backup/Data/"+newFile);
        }

        // Prefixed only after the location is chosen, so the label comes before the storage name.
        savePath = getString(R.string.DataDetailsMessagePath) + savePath;

        promptText.setText(savePath);
        showFinishButton();
    }

    /**
     * Walks the selected ordinals and adds a row for each type except APPS. For a backup, APPS
     * calls onAppsStart. For a restore, a false from checkAppsRestore stops the loop, so types
     * after APPS get no rows.
     */
    protected boolean initDataTypes() {
        DataType type;
        for (int i = 0; i < dataTypeIndexes.size(); i++) {
            type = DataType.values()[dataTypeIndexes.get(i)];
            if (type == DataType.APPS) {
                if (mOperator == BACKUP_OPT) {
                    onAppsStart();
                } else {
                    if (!checkAppsRestore()) {
                        return false;
                    }
                }
                continue;
            }
            addDataTypeItem(type);
        }
        return true;
    }

    /**
     * Returns 1 for any backup, or for a restore when a root installer and valid root are present;
     * it returns 0 only for a restore without them.
     */
    public int getLayoutType() {
        if ((RootWraper.hasInstaller() && RootWraper.hasValidRoot(this))
                || mOperator != RESTORE_OPT) {
            return 1;
        }
        return 0;
    }

    /**
     * Gives back the default SMS role if this app holds it, then cancels the engine; released
     * records that this ran.
     */
    protected void releaseSmsAuthority() {

        released = true;
        if (DefaultSmsUtil.isDefaultSmsApp(context)) {
            DefaultSmsUtil.restoreSmsComponents(context);
            LogUtil.d("release sms authority");
        }
        if (getEngine() != null) {
            getEngine().cancel();
        }
    }

    /**
     * initData and initEngine run before the list is built, so whatever they set is visible to
     * initDataTypes and getLayoutType. hasExtras ends up true only when at least one row was
     * created.
     */
    protected void initActivity() {
        initData();
        initEngine();
        hasExtras = true;
        if (!initDataList()) {
            hasExtras = false;
        }

        initCancelButton();
        initViews();
        // Registration happens last, after the views the handlers touch are bound; a failure is
        // only printed.
        try {
            EventBus.getDefault().register(ProcessActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rule as the system back key: cancel dialog while running, otherwise clear the stopped
     * flag and exit.
     */
    public void onBackClick() {
        LogUtil.d(logTag, "pressback bFinsh:" + finished);

        if (!finished) {
            showCancelDialog();
        } else {
            if (getEngine() != null) {
                getEngine().setStopped(false);
            }
            finishAndExit();
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackClick();
        }
    };

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackClick();
        }
    };

    protected abstract void finishAndExit();

    /**
     * Rounds to a whole number with half-up rounding. For example, 45.5 gives "46" and 0.5 gives
     * "1". Any value above 100 is clamped first, and 99.6 rounds to 100, which the range check
     * turns into "100".
     */
    protected String formatPercent(float progress) {
        if (progress > 100) {
            progress = 100;
        }
        BigDecimal bd = new BigDecimal(progress);
        bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
        String percent = bd.toString();
        float fl = Float.parseFloat(percent);
        if (0 <= fl && fl < 100) {
            return "" + percent;
        } else {
            return "100";
        }
    }



    protected abstract void initData();



    protected boolean isPlatformSupported() {
        return PlatformInfo.isDisplayModeActive(this.getApplicationContext());
    }

    protected abstract void initEngine();

    protected abstract void refreshProgressState();

    /**
     * The same button reads Finish from here on, and onBackClick now exits because finished is
     * set.
     */
    protected void showFinishButton() {
        cancelButton.setText(R.string.FinishButton);
    }

    /**
     * Keeps the display on for as long as this window is shown during the run.
     */
    protected void keepScreenOn() {
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
                LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Listens for package install, add, replace and remove broadcasts with the package scheme; it
     * uses context, so onCreate must already have run.
     */
    public void registerPackageReceiver() {
        packageReceiver = new PackageChangeReceiver();
        IntentFilter pintentFilter = new IntentFilter(Intent.ACTION_PACKAGE_INSTALL);
        pintentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        pintentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        pintentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        pintentFilter.addDataScheme("package");
        context.registerReceiver(packageReceiver, pintentFilter);
    }

    /**
     * Safe to call when the receiver was never registered, as happens for layout type 1.
     */
    public void unregisterPackageReceiver() {
        if (packageReceiver != null) {
            context.unregisterReceiver(packageReceiver);
        }
    }

    /**
     * Shows the success and fail counts, where fail is item count minus success. For example, 10
     * items with 7 successes show 7 and 3.
     */
    protected void showRestoreFinish() {
        waitText.setText(R.string.RestoreFinishTitle);

        promptText.setText("");
        if (isRestoreSettingsSuccess(resultMessages, resultNames)) {
            promptText.setText(R.string.rebootContent);
        }
        int success = getEngine().getSuccessCount();
        int fail = getEngine().getItemList().size() - getEngine().getSuccessCount();
        LogUtil.d(logTag, "finish successCount=" + success + ", failedCount=" + fail);

        promptText.setText(getString(R.string.BackResSuccess) + ": " + success
                + " " + getString(R.string.BackResFail) + ": " + fail);
        showFinishButton();
    }

    /**
     * Ends the run on screen: sets finished, hides the percentage and unit, and shows the finish
     * image. It switches to the warning icon when not every item succeeded, then shows the backup
     * path or the restore counts.
     */
    public void showFinishState() {
        ((TextView) findViewById(R.id.tempForTest)).setText("Success:"
                + getEngine().getSuccessCount());

        finished = true;

        totalProgressText.setVisibility(View.GONE);
        unitText.setVisibility(View.GONE);

        LogUtil.d(logTag, "finish successNum=" + getEngine().getSuccessCount() + ", totalNum="
                + getEngine().getItemList().size());

        if (getEngine().getItemList().size() != getEngine().getSuccessCount()) {
            finishImage.setImageResource(R.drawable.cp_ico_warning);
        }

        finishImage.setVisibility(View.VISIBLE);

        if (getEngine().getOperationType() == BACKUP_OPT) {
            showBackupPath();
        } else {
            showRestoreFinish();
        }
    }

    /**
     * Same rule as onBackClick, applied to the system back key.
     */
    @Override
    @SuppressLint("Override")
    public void onBackPressed() {
        if (finished) {
            if (getEngine() != null) {
                getEngine().setStopped(false);
            }
            finishAndExit();
        } else {
            showCancelDialog();
        }
    }

    /**
     * context is set before super.onCreate, because other methods later use it for receivers,
     * dialogs and the SMS role.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_t4_dataprogress);

        keepScreenOn();

        // Only cleared here; initActivity sets hasExtras again from whether rows were created.
        if (getIntent().getExtras() == null) {
            hasExtras = false;
        }
    }

    /**
     * Unregisters from EventBus, closes both dialogs and unregisters the package receiver. Each
     * EventBus unregister is wrapped so a failure cannot stop the rest of the cleanup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            EventBus.getDefault().unregister(ProcessActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        fullDataPath = null;

        if (loadingDialog != null) {
            loadingDialog.cancelDialog();
            loadingDialog = null;
        }

        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        unregisterPackageReceiver();
    }

    /**
     * Starts the deletion of backup files after a cancelled backup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EvtNotifyDeleteDataList event) {
        deleteBackupFiles();
        LogUtil.e("jsmith: ", "create delete thread");
        // Unregistering stops later engine events from redrawing rows while the files are deleted.
        try {
            EventBus.getDefault().unregister(ProcessActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always stores the value. The text redraws at once above 98, so the final values are never
     * dropped; below that, it redraws at most once per 500 ms. For example, calls at 0, 300 and
     * 600 ms show the first and the last.
     */
    protected void setProgressPercent(float percent) {
        progressPercent = percent;
        if (totalProgressText == null) {
            return;
        } else if (percent > 98.0f) {
            totalProgressText.setText(formatPercent(percent));
            if (!autoUpdate) {
                refreshProgressState();
            }
        } else {
            long now = System.currentTimeMillis();
            if (now - lastProgressTime > 499) {
                LogUtil.d("mBackupTotalProgress setText");
                totalProgressText.setText(formatPercent(percent));
                if (!autoUpdate) {
                    refreshProgressState();
                }
                lastProgressTime = now;
            }
        }
    }

    /**
     * Closes the spinner and exits after a restore cancel, then stops receiving events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EvtNotifyRestoreCancel event) {
        if (loadingDialog != null) {
            loadingDialog.cancelDialog();
        }
        finishAndExit();
        LogUtil.e("jsmith: ", "restore cancel");
        try {
            EventBus.getDefault().unregister(ProcessActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A data phase started, so every row is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EvtHandleDataStartData event) {
        refreshAllItems(getEngine().getItemList());
    }

    /**
     * Ignores events while the engine is stopped and events for tasks other than the current one.
     * Otherwise it refreshes the task's row and sets the percentage from the items done so far.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EvtHandleDataProcessData event) {
        // Skip progress updates while the engine is stopped
        if (getEngine().isStopped()) {
            return;
        }
        LogUtil.d(logTag,
                "onEventMainThread task=" + event.getTask() + ", curTask="
                        + getEngine().getCurrentTask());

        if (event.getTask() != getEngine().getCurrentTask()) {
            return;
        }

        curTaskDataIndex = event.getDataIndex();
        // The items done so far are the index in this task plus those of earlier finished tasks.
        int count = curTaskDataIndex + getEngine().getFinishedTaskDataCount();
        lastDataTask = event.getLastTask();
        updateDataNumber(event.getLastTask(), curTaskDataIndex);
        LogUtil.d(logTag, "curTaskDataIndex=" + curTaskDataIndex + ", count=" + count
                + ", dataCount=" + getEngine().getTaskDataCount() + ", lastDataTask="
                + lastDataTask);

        // Percentage equals offset + count × limit / task data count. For example, offset 20,
        // limit 50, 200 items and count 50 give 20 + 50 × 50 / 200 = 32.5. A zero total skips the
        // update, avoiding a division by zero.
        if (getEngine().getTaskDataCount() > 0 && count >= 0) {
            float p = getEngine().getProgressOffset() + (float) (count * getEngine().getProgressLimit())
                    / (float) getEngine().getTaskDataCount();
            LogUtil.d(logTag, "setProgressbarPercent percent=" + p);

            setProgressPercent(p);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EvtHandleDataEndData event) {
        // In restore phase 0, a task with no data items still moves the bar by step × limit / item
        // count. For example, step 2, limit 60 and 4 items give 30.
        if (getEngine().getOperationType() == RESTORE_OPT && getEngine().getPhase() == 0) {
            if (getEngine().getTaskDataCount() <= 0) {
                float p = (float) (getEngine().getProgressStep() * getEngine().getProgressLimit())
                        / (float) getEngine().getItemList().size();
                setProgressPercent(p);
            }
        }

        // Redraws the row of the last reported task.
        dataAdapter.notifyItemChanged(lastDataTask);
    }

    /**
     * All data is done: it forces 100, marks rows never drawn as failed, and shows the finish
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EvtHandleDataCompletedData event) {
        LogUtil.d(logTag, "onEventMainThread dataCompleted");
        setProgressPercent(100.0f);
        markUnfinishedAsFailed();
        showFinishState();
    }

    /**
     * While the engine is stopped and the user has not cancelled, the bar shows the engine's fake
     * progress value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EvtHandleDataFakeData event) {
        if (getEngine().isStopped() && !cancelled) {
            setProgressPercent(getEngine().getFakeProgress());
            LogUtil.d("fake handle Message");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EvtHandleNoAutoInstallAppPermission result) {
        dataAdapter.notifyDataSetChanged();
    }

    /**
     * The row index is item count − data count + current item index. For example, 10 items, 4 data
     * items and index 1 give 7, which updateAppNumber turns into row 6.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EvtHandleDataStartApp event) {
        updateAppNumber(getEngine().getItemList().size() - getEngine().getDataCount()
                + getEngine().getCurrentItemIndex());
    }

    /**
     * Handles progress for the active task only. It maps a -1 result to code 8194, refreshes the
     * app's row, moves the bar and keeps the result text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EvtHandleDataProcessApp event) {
        if (event.getTask() != getEngine().getActiveTask()) {
            return;
        }

        int result = event.getResult();
        if (-1 == result) {
            LogUtil.e("Jsmith", "return -1, the result of restoreAppsData is -1");
            result = 8194;
        }
        updateAppNumber(getEngine().getItemList().size() - getEngine().getDataCount()
                + getEngine().getCurrentItemIndex());
        // Percentage equals offset + index × scale / data count. For example, offset 0, scale 100,
        // index 3 and data count 4 give 75.
        if (getEngine().getCurrentItemIndex() > 0 && getEngine().getActiveTaskTotal() >= 0) {
            float percent =
                    getEngine().getProgressOffset() + (float) (getEngine().getCurrentItemIndex() * getEngine().getProgressScale())
                            / (float) getEngine().getDataCount();
            setProgressPercent(percent);
        }

        String result_tmp = CommonFunctionsStringRes.getResultString(this, result);
        resultMessages.add(result_tmp);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EvtHandleDataFakeApp event) {
        if (getEngine().isStopped() && !cancelled) {
            setProgressPercent(getEngine().getFakeProgress());
            LogUtil.d("fake handle Message");
        }
    }

    /**
     * Finishes here only when the engine has no data types left to process; otherwise
     * EvtHandleDataCompletedData ends the run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EvtHandleDataCompletedApp event) {
        if (getEngine().getDataTypes().size() == 0) {
            setProgressPercent(100.0f);
            dataAdapter.notifyDataSetChanged();
            showFinishState();
        }
    }

    /**
     * Redraws all rows for an operation on the active task only.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EvtHandleDataOperateApp event) {
        if (event.getOperation() != getEngine().getActiveTask()) {
            return;
        }

        refreshAllItems(getEngine().getItemList());
    }

    /**
     * Used for layout type 0. When a package is added, it finds the row whose "apkPackage"
     * matches, marks it installed, counts it as a success and updates the totals.
     */
    private class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("intent", "intent=" + intent.getAction());
            // The data string looks like "package:com.example.app"; splitting on the colon keeps
            // the part after it.
            String packageName = intent.getDataString();
            // remove prefix string "package:" if exists
            if (packageName.contains(":")) {
                packageName = packageName.split(":")[1];
            }
            // Only additions are handled, even though replace and remove broadcasts reach this
            // receiver too.
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                if (mDataMapList == null) {
                    return;
                }
                int i = 0;
                boolean found = false;
                for (i = 0; i < mDataMapList.size(); i++) {
                    Map<String, Object> tem = mDataMapList.get(i);
                    // Stops at the first match, so one broadcast counts at most one success.
                    if (tem != null && tem.get("apkPackage") != null
                            && tem.get("apkPackage").equals(packageName)) {
                        tem.put("MAP_IS_INSTALL", true);
                        getEngine().setSuccessCount(getEngine().getSuccessCount() + 1);
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    return;
                }
                // Uses the throttled refresh, so the row redraws only when 600 ms have passed
                // since the last throttled refresh.
                updateProgressNumber(i);
                int success = getEngine().getSuccessCount();
                int fail = getEngine().getItemList().size() - getEngine().getSuccessCount();
                LogUtil.d(logTag, "refresh successCount=" + success + ", failedCount=" + fail);
                promptText.setText(getString(R.string.BackResSuccess) + ": " + success + " "
                        + getString(R.string.BackResFail) + ": " + fail);

                // Switches to the success icon once the installs leave no failed item.
                if (fail == 0) {
                    finishImage.setImageResource(R.drawable.cp_ico_success);
                }
            }
        }
    }
}
