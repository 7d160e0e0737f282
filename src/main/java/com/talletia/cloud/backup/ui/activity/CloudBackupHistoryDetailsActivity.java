/*
 * Shows the contents of one cloud backup record and lets the user restore or delete the data types
 * selected from it. On create it reads the record id, account, token and title from the intent,
 * builds the selection list with its buttons disabled, and asks for runtime permissions. Only once
 * they are granted does a background task fetch the record, then post to a main-thread handler
 * that fills the adapter and enables the buttons. Restore runs network and permission checks, has
 * DataPreparerForRestore compute the files, checks free storage and hands the files to
 * CloudBackupService. Delete runs DeleteCloudBackupData, shows its progress, and finishes when a
 * DeleteEvent arrives through EventBus.
 */
package com.talletia.cloud.backup.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.dradaria.databackup.newsolution.engine.BackupClient;

import com.braranor.backup.utils.VersionInfo3G;
import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.httpd.utils.FileSizeUtil;
import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.share.ui.widget.CustomDialog;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.cpnew.CpType;
import com.braranor.weshare.per.PermissionsCallbacks;
import com.braranor.weshare.per.ZPermissions;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.module.CloudBackupService;
import com.talletia.cloud.backup.module.entity.CloudTransItem;
import com.talletia.cloud.backup.module.entity.CloudTransParentItem;
import com.talletia.cloud.backup.module.event.DeleteEvent;
import com.talletia.cloud.backup.presenter.DataPreparerForRestore;
import com.talletia.cloud.backup.presenter.DeleteCloudBackupData;
import com.talletia.cloud.backup.presenter.GetDataFromCloud;
import com.talletia.cloud.backup.ui.adapter.CloudSelectAdapter;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryItem;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryList;
import com.talletia.cloud.backup.ui.entity.CloudSelectType;
import com.talletia.cloud.utils.BackupHistoryHelper;
import com.talletia.cloud.utils.CloudBackupConst;
import com.talletia.cloud.utils.CloudBackupType;
import com.talletia.cloud.utils.CloudBackupUtils;
import com.talletia.cloud.utils.PreferenceUtils;
import com.talletia.cloud.utils.ZCloudSpaceHelper;
import com.talletia.mifavor.androidx.widget.RecyclerView;
import com.talletia.mifavor.widget.LoadingDialog;
import com.talletia.zbackup.BindPlatService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * Implements the restore-preparation callback so DataPreparerForRestore reports back here. The
 * flags allDataLoaded and deleting, together with the adapter selection, decide when the buttons
 * are active and what Back does.
 */
public class CloudBackupHistoryDetailsActivity extends BaseCloudBackupActivity implements View.OnClickListener, DataPreparerForRestore.PrepareCallback {
    private CheckBox selectAllCheckBox;
    private Button startDeleteButton;
    private Button startRestoreButton;
    private RecyclerView selectList;
    private CloudSelectAdapter selectAdapter;

    /**
     * Type keys listed in the adapter and the CpType codes of system items that may appear as
     * sub-items. Both are set in onNewIntent, which initViews calls before the adapter is built.
     */
    private String[] backupTypes;
    private List<Integer> sysDataTypes;
    private LoadHistoryTask loadTask;
    private LoadingDialog dataLoadingDialog;
    private LoadingDialog deletingDialog;
    private CustomDialog deleteConfirmDialog;
    private CustomDialog networkErrorDialog;
    private CustomDialog deleteSelectedDialog;
    private DataPreparerForRestore restorePreparer;

    /**
     * Becomes true only after showHistoryInfo has filled the adapter, and is reset when a delete
     * starts. While it is false the start buttons stay disabled.
     */
    private boolean allDataLoaded = false;
    /**
     * True from the delete confirmation until completeDelete; while it is set, Back and exitPage
     * ask before leaving.
     */
    private boolean deleting = false;
    private String historyItemId = null;
    private String historyTime = null;
    private String zteAccountId = null;
    private String token = null;
    private LoadingDialog loadingDialog;
    /**
     * Backup record for historyItemId. It is assigned on the loader's worker thread and read on
     * the main thread after the handler message.
     */
    CloudBackupHistoryList historyList;
    DeleteCloudBackupData deleteTask;

    /**
     * Starts as WIFI and changes only when the user accepts the data or metered Wi-Fi prompt;
     * startRestore passes it to the service.
     */
    private CloudBackupConst.NETWORK_TYPE networkType = CloudBackupConst.NETWORK_TYPE.WIFI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupActionBar, because the title comes from historyTime.
        resolveIntent(getIntent());
        setContentView(R.layout.activity_cloud_backup_history_details);
        if (historyTime != null) {
            setupActionBar(historyTime);
        } else {
            setupActionBar(getString(R.string.manage_backup_history));
        }
        // Initialises the backup client only when it reports zero service records.
        if (BackupClient.getInstance().getServiceRecordCount() == 0) {
            BackupClient.getInstance().init();
        }
        initViews();
        EventBus.getDefault().register(this);
        // Data loading starts from the permission callback, not here; if permissions are denied
        // the activity finishes without loading.
        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deleteConfirmDialog != null) {
            deleteConfirmDialog.dismiss();
        }
        deleteConfirmDialog = null;
        // Destroying the activity during a delete cancels the task and asks ZCloudSpaceHelper to
        // refresh the total cloud space, because some items may already have been removed.
        if (null != deleteTask) {
            deleteTask.cancel();
            new ZCloudSpaceHelper(this).notifyUpdatePdsTotalSize();
        }
        if (loadingDialog != null) {
            loadingDialog.cancelDialog();
        }

        if (dataLoadingDialog != null) {
            dataLoadingDialog.cancelDialog();
        }

        if (deletingDialog != null) {
            deletingDialog.cancelDialog();
        }

        if (networkErrorDialog != null) {
            networkErrorDialog.dismiss();
        }

        if (deleteSelectedDialog != null) {
            deleteSelectedDialog.dismiss();
        }

        // Clearing the callback keeps a late onPrepareFinish from reaching this destroyed
        // activity.
        if (restorePreparer != null) {
            restorePreparer.cancel();
            restorePreparer.setCallback(null);
        }
        // Pairs with the register call in onCreate; the data-complete listener is also detached
        // from GetDataFromCloud.
        EventBus.getDefault().unregister(this);
        ASlog.log("cloud select onDestroy");
        GetDataFromCloud.getInstance().removeOnGetDataCompleteListener(dataCompleteListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only resets the type lists to their manage-mode constants; the intent extras read by
        // resolveIntent keep their values.
        super.onNewIntent(intent);
        backupTypes = CloudBackupType.BACKUP_TYPES_MANAGE;
        sysDataTypes = new ArrayList<>(Arrays.asList(CloudBackupType.SYS_DATA_TYPES_MANAGE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ASlog.debug("HistoryBackupActivity", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ASlog.debug("HistoryBackupActivity", "onResume ");
    }

    /**
     * With a null intent every field keeps its null default, so the title falls back to the
     * generic manage string.
     */
    private void resolveIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        historyItemId = intent.getStringExtra("choose_history_item");
        zteAccountId = intent.getStringExtra("zte_account_id");
        token = intent.getStringExtra("token");
        ASlog.debug("HistoryBackupActivity", "resolveIntent mToken isEmpty:" + TextUtils.isEmpty(token));
        historyTime = intent.getStringExtra("choose_history_time");
    }

    /**
     * The buttons are disabled first and stay disabled until data is loaded. onNewIntent must run
     * before initAdapter, because showHistoryInfo later relies on backupTypes and sysDataTypes.
     */
    protected void initViews() {
        startRestoreButton = findViewById(R.id.start_restore);
        startDeleteButton = findViewById(R.id.start_delete);
        enableStartButtons(false);

        selectList = findViewById(R.id.select_list);

        startRestoreButton.setOnClickListener(this);
        startDeleteButton.setOnClickListener(this);

        onNewIntent(getIntent());
        initAdapter();
        // allDataLoaded is still false here, so this call leaves both buttons disabled.
        updateSelectionState();
    }

    /**
     * Runs refreshApkOnStoreCount off the main thread, since that method may call
     * CloudBackupUtils.updateApkOnAppStoreCount with the token. It then posts message 1 so that
     * the UI update runs on the handler's thread, after historyList has been assigned.
     */
    private final class LoadHistoryTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... arg0) {
            refreshApkOnStoreCount();
            if (messageHandler != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                messageHandler.sendMessage(msg);
            }
            return null;
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so messages from the loader
     * are handled there.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ASlog.debug("HistoryBackupActivity", "handleMessage msg.what:" + msg.what);
            switch (msg.what) {
                case 0:
                    break;

                case 1:
                    // onTick is left empty; the timer only closes the loading dialog about 500 ms
                    // later, after showHistoryInfo below has filled the list.
                    if (loadingDialog != null) {
                        new CountDownTimer(500, 1000) {

                            @Override
                            public void onTick(long arg0) {
                            }

                            @Override
                            public void onFinish() {
                                loadingDialog.cancelDialog();
                            }
                        }.start();
                    }
                    showHistoryInfo();

                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Copies per-type counts and sizes from historyList into the adapter, then marks the data as
     * loaded and recomputes the buttons.
     */
    private void showHistoryInfo() {
        ASlog.debug("HistoryBackupActivity", "startCollectInfo  deviceId isEmpty:" + TextUtils.isEmpty(historyItemId));
        ASlog.debug("HistoryBackupActivity", "getHistoryList:" + historyList.historyTypeMap.size());
        // Stores the notes count under the notes_restore_count key for other code to read.
        PreferenceUtils.setIntPreference(getApplicationContext(), "notes_restore_count", historyList.getTypeCount("notes"));
        int systemCount = 0;
        for (int j = 0; j < backupTypes.length; ++j) {
            ASlog.debug("HistoryBackupActivity", "backupTypes[j]:" + backupTypes[j] + "  getHistoryList.getTypeCount(backupTypes[j]:" + historyList.getTypeCount(backupTypes[j]));
            selectAdapter.updateTypeCount(backupTypes[j], historyList.getTypeCount(backupTypes[j]), historyList.getTypeSize(backupTypes[j]));
            // System data is split into sub-items, one for each file name whose CpType code is in
            // sysDataTypes. Names outside that list are only counted in systemCount.
            if ("systemData".equals(backupTypes[j])) {
                Set<String> systemSet = historyList.getAllSystemFileName();
                if (systemSet != null) {
                    Iterator<String> iter = systemSet.iterator();
                    systemCount = 0;
                    while (iter.hasNext()) {
                        String key = iter.next();
                        Integer SystemCpCode = CpType.getCodeByName(key);
                        if (sysDataTypes.contains(SystemCpCode)) {
                            selectAdapter.addItem("systemData", String.valueOf(SystemCpCode), historyList.getSystemFileCount(key), historyList.getSystemFileSize(key));
                        } else {
                            // Example: if systemData reports 10 items and 3 of its file names map
                            // to codes not in sysDataTypes, the type row is updated to show 7.
                            systemCount++;
                        }
                    }
                    // system items that are not restorable here are excluded from the count
                    selectAdapter.updateTypeCount(backupTypes[j], historyList.getTypeCount(backupTypes[j]) - systemCount, historyList.getTypeSize(backupTypes[j]));
                }
            }
        }
        allDataLoaded();
        updateSelectionState();
    }

    private void allDataLoaded() {
        allDataLoaded = true;
    }


    /**
     * Checks special permissions only when a selected type has the systemData primary type.
     * Permission to write system settings is checked first, then overlay permission, unless
     * BindPlatService.setDefaultAppMode succeeds. Either missing permission opens its settings
     * screen and returns without preparing.
     */
    private void prepareRestore() {
        // Clears VersionInfo3G state before each preparation.
        VersionInfo3G.getInstance2().resetData();
        ArrayList<CloudSelectType> selectedTypes = selectAdapter.getSelectedTypes();
        for (int i = 0; i < selectedTypes.size(); i++) {
            if (selectedTypes.get(i).getPrimaryType() != null && selectedTypes.get(i).getPrimaryType().equals("systemData")) {
                if (!Settings.System.canWrite(CloudBackupHistoryDetailsActivity.this)) {
                    Toast.makeText(CloudBackupHistoryDetailsActivity.this, getString(R.string.zas_permission_write_setting) +
                            getString(R.string.zas_permission_application_content_addi), Toast.LENGTH_LONG).show();
                    Intent in = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(in, 200);
                    return;
                } else {
                    if (!Settings.canDrawOverlays(CloudBackupHistoryDetailsActivity.this)) {
                        if (!BindPlatService.getInstance().setDefaultAppMode(ApplicationHelper.getContext())) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                            return;
                        }
                    }
                }
            }
        }

        // Any earlier preparer is cancelled and detached before a new one is made, so only the
        // newest run can call onPrepareFinish.
        dataLoadingDialog = createLoadingDialog(R.string.compute_for_restore);
        if (restorePreparer != null) {
            restorePreparer.cancel();
            restorePreparer.setCallback(null);
        }
        restorePreparer = new DataPreparerForRestore(this, buildRestoreMap(), selectAdapter.getSelectedTypes(), token);
        restorePreparer.setCallback(this);
        restorePreparer.startPrepare();
    }

    @Override
    public void onPrepareFinish(ArrayList<CloudTransItem> toRestore, int count, long totalSize) {
        dataLoadingDialog.cancelDialog();
        if (checkStorageSufficient(totalSize)) {
            startRestore(toRestore, count);
        }
    }

    /**
     * Maps each selected primary type to its history items, skipping types the record has no list
     * for, then strips note XML files. The map shares the record's lists except for notes, which
     * filterNotes replaces with a new list, so historyList itself is not trimmed.
     */
    public Map<String, ArrayList<CloudBackupHistoryItem>> buildRestoreMap() {
        Map<String, ArrayList<CloudBackupHistoryItem>> itemMap = new HashMap<>();
        ArrayList<CloudSelectType> list = selectAdapter.getSelectedTypes();
        for (int i = 0; i < list.size(); ++i) {
            String key = list.get(i).getPrimaryType();
            if (historyList.historyTypeMap != null && historyList.historyTypeMap.get(key) != null) {
                itemMap.put(key, historyList.historyTypeMap.get(key));
            }
        }
        return filterNotes(itemMap);

    }

    private Map<String, ArrayList<CloudBackupHistoryItem>> filterNotes(Map<String, ArrayList<CloudBackupHistoryItem>> oriMap) {
        ArrayList<CloudBackupHistoryItem> noteBackup = new ArrayList<>();
        if (oriMap.containsKey("notes")) {
            for (int i = 0; i < oriMap.get("notes").size(); i++) {
                // Example: note paths a.json and b.xml leave only a.json. Any path ending in xml
                // is dropped, with or without a dot before it.
                if (!(oriMap.get("notes").get(i).getPath()).endsWith("xml")) {
                    noteBackup.add(oriMap.get("notes").get(i));
                }
            }
            oriMap.put("notes", noteBackup);
        }
        return oriMap;
    }

    @Override
    public void onBackPressed() {
        ASlog.debug("HistoryBackupActivity", "onBackPressed deleteing:" + deleting);
        // While a delete is running, Back asks for confirmation instead of closing.
        if (deleting) {
            showCancelDeleteDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Both actions are refused with a toast while CloudBackupService reports a transfer
        // running, and both need a network connection.
        int id = v.getId();
        if (id == R.id.start_delete) {
            if (getCloudBackupService() != null && CloudBackupService.isRunning()) {
                Toast.makeText(this, R.string.cloud_backup_running, Toast.LENGTH_LONG).show();
            } else {
                ASlog.log("DataDeleteTask");
                if (!CloudBackupUtils.isNetworkConnected(getApplicationContext())) {
                    showErrorDialog(R.string.no_network_please_check);
                } else {
                    showDeleteSelectedDialog();
                }
            }
        } else if (id == R.id.start_restore) {
            if (getCloudBackupService() != null && CloudBackupService.isRunning()) {
                Toast.makeText(this, R.string.cloud_backup_running, Toast.LENGTH_LONG).show();
            } else {
                if (!CloudBackupUtils.isNetworkConnected(CloudBackupHistoryDetailsActivity.this)) {
                    showErrorDialog(R.string.network_disconnect_warning2);
                } else {
                    // Unmetered Wi-Fi starts preparation at once with the default WIFI network
                    // type; any other connection goes through the prompt that records the network
                    // type.
                    if (WifiMangerUtil.isWifiConnected(CloudBackupHistoryDetailsActivity.this)
                            && !WifiMangerUtil.isWifiMetered(CloudBackupHistoryDetailsActivity.this)) {
                        prepareRestore();
                    } else {
                        showNetworkPrompt();
                    }
                }
            }
        } else if (id == R.id.cancel) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onEventMainThread(final DeleteEvent event) {
        ASlog.debug("HistoryBackupActivity", "onEventMainThread DeleteEvent");
        completeDelete(event.isDeleted());
    }

    @Override
    protected void setupActionBar(String title) {
        // Adds a select-all checkbox at the end of the bar, initially checked. The adapter
        // listener in initAdapter keeps it in step with the item checkboxes.
        super.setupActionBar(title);
        View view = getLayoutInflater().inflate(R.layout.actionbar_custom_checkbox, null);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        selectAllCheckBox = view.findViewById(R.id.topbar_right_cb);
        selectAllCheckBox.setChecked(true);
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectAllCheckBox.isChecked()) {
                    selectAdapter.setAllSelected(true);
                } else {
                    selectAdapter.setAllSelected(false);
                }
            }

        });
    }

    @Override
    protected void exitPage() {
        if (deleting) {
            showCancelDeleteDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onWiFiConnected() {
        // A Wi-Fi change only re-runs the button rule; the chosen network type is not touched
        // here.
        updateSelectionState();
    }

    @Override
    protected void onWiFiDisconnected() {
        updateSelectionState();
    }

    /**
     * Expects BackupHistoryHelper.mInstanceMap to hold an entry for historyItemId. When the record
     * names an app-store file but its parsed list is empty, CloudBackupUtils rebuilds the record
     * with the token, and the result replaces historyList.
     */
    private void refreshApkOnStoreCount() {
        historyList = BackupHistoryHelper.mInstanceMap.get(historyItemId);
        if (!TextUtils.isEmpty(historyList.getApkOnStoreFileKey())) {
            JSONArray jsonArray = historyList.getApkOnStoreFilejsonArray();
            if (jsonArray.length() == 0) {
                //reload file list data
                historyList = CloudBackupUtils.updateApkOnAppStoreCount(this, historyList, token);
            }
        }
    }

    /**
     * Shows success or error, closes the progress dialog, clears the deleting flag and finishes in
     * both cases, so the user leaves this screen whatever the outcome.
     */
    private void completeDelete(boolean success) {
        ASlog.info("HistoryBackupActivity", "completeDelete Success:" + success);
        if (success) {
            Toast.makeText(getApplicationContext(), getString(R.string.cloud_backup_data_delete_end), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.cloud_backup_data_delete_error), Toast.LENGTH_SHORT).show();
        }
        if (deletingDialog != null) {
            deletingDialog.cancelDialog();
        }
        deleting = false;
        finish();
    }

    /**
     * Requires free external space strictly greater than the need plus a margin of 50 * 1024 =
     * 51200, in the same unit as ASlocalInfo.getExternalAvailableSize. Example: totalSize
     * 1,000,000 needs more than 1,051,200 available; exactly 1,051,200 fails and shows the dialog
     * with both figures formatted.
     */
    private boolean checkStorageSufficient(long totalSize) {
        final long ATLEAST = 50 * 1024;
        long avail = ASlocalInfo.getExternalAvailableSize();
        ASlog.debug("HistoryBackupActivity", "isStorageSufficient avail:" + avail + "--need:" + totalSize);
        if (avail <= (totalSize + ATLEAST)) {
            final String need = FileSizeUtil.formatSize(totalSize + ATLEAST);
            final String available = FileSizeUtil.formatSize(avail);
            CustomDialog customDialog = new CustomDialog().createDefault(this);
            customDialog.setTitleRes(R.string.cancel_hint_title).setMessage(getString(R.string.memory_insufficient, need, available));
            customDialog.setPositiveButtonText(getString(R.string.zas_confirm), view -> onMemoryConfirm(customDialog,view));
            customDialog.build();
            return false;
        } else {
            return true;
        }
    }

    private void showCancelDeleteDialog() {
        // Returns at once if the dialog is already showing. "No" is the positive button and keeps
        // the delete running. "Yes" finishes the activity, and onDestroy then cancels the delete
        // task.
        if (deleteConfirmDialog != null && deleteConfirmDialog.isShowing()) {
            return;
        }
        int resId = R.string.cancel_delete_msg;
        deleteConfirmDialog = new CustomDialog().createDefault(this);
        deleteConfirmDialog.setTitle(getString(R.string.prompt))
                .setMessage(getString(resId))
                .setPositiveButtonText(getString(R.string.zas_no), view ->onCancelDeleteNo(view))
                .setNegativeButtonText(getString(R.string.zas_yes),view ->onCancelDeleteYes(view))
                .setOnCancelListener(view ->onDeleteCancelDismiss(view));
        deleteConfirmDialog.build();
    }

    private void showDeleteSelectedDialog() {
        if (deleteSelectedDialog != null && deleteSelectedDialog.isShowing()) {
            return;
        }
        deleteSelectedDialog = new CustomDialog().createDefault(this);
        deleteSelectedDialog.setTitle(getString(R.string.prompt))
                .setMessage(getString(R.string.DialogDelSelFiles))
                .setNegativeButtonText(getString(R.string.pop_window_accept),view -> onDeleteSelectedConfirm(view))
                .setPositiveButtonText(getString(R.string.pop_window_cancle),view -> onDeleteSelectedCancel(view))
                .setOnCancelListener(view ->onDeleteSelectedDismiss(view));
        deleteSelectedDialog.setLayoutRes(getResources().getColor(R.color.mfv_red_elements_color_90,null));
        deleteSelectedDialog.build();
    }

    private void onErrorAccept(View view) {
        networkErrorDialog.dismiss();
    }

    private void onErrorDismiss(View view) {
        networkErrorDialog.dismiss();
    }

    private void onCancelDeleteNo(View view) {
        // Reopens the deleting progress dialog if a delete is still in progress and one had been
        // created.
        deleteConfirmDialog.dismiss();
        if (deleting && deletingDialog != null) {
            deletingDialog = createDeletingDialog();
        }
    }

    private void onCancelDeleteYes(View view) {
        deleteConfirmDialog.dismiss();
        finish();
    }

    private void onDeleteCancelDismiss(View view) {
        deleteConfirmDialog.dismiss();
    }

    private void onDeleteSelectedConfirm(View view) {
        // Order matters here. The buttons are disabled before the task starts, and clearing
        // allDataLoaded keeps later selection changes from re-enabling them. Progress arrives
        // through deleteUpdateListener and completion through DeleteEvent.
        deleteSelectedDialog.dismiss();
        deletingDialog = createDeletingDialog();
        allDataLoaded = false;
        enableStartButtons(false);
        deleting = true;
        deleteTask = new DeleteCloudBackupData(getApplicationContext(), selectAdapter.getSelectedTypes(), historyList);
        deleteTask.startDelete(deleteUpdateListener,token);
    }

    private void onDeleteSelectedCancel(View view) {
        deleteSelectedDialog.dismiss();
    }

    private void onDeleteSelectedDismiss(View view) {
        deleteSelectedDialog.dismiss();
    }

    private static void onMemoryConfirm(CustomDialog customDialog, View view) {
        customDialog.dismiss();
    }

    private void enableStartButtons(boolean enable) {
        ASlog.debug("HistoryBackupActivity", "enableStartButton:" + enable + "--isAllDataLoaded:" + allDataLoaded);
        // Restore and delete are always enabled or disabled together.
        if (enable) {
            startRestoreButton.setEnabled(true);
            startDeleteButton.setEnabled(true);
        } else {
            startRestoreButton.setEnabled(false);
            startDeleteButton.setEnabled(false);
        }
    }

    private void updateSelectionState() {
        ASlog.log("updateSelectedSize  mAdapter.getSelectedNum():" + selectAdapter.getSelectedCount());
        // Buttons are enabled only when the adapter exists, the selected size is above zero and
        // the record has been loaded. For example, selecting items before loading finishes leaves
        // them disabled.
        if (selectAdapter != null && selectAdapter.getSelectedSize() > 0 && allDataLoaded) {
            enableStartButtons(true);
        } else {
            enableStartButtons(false);
        }
    }

    private void initAdapter() {
        selectAdapter = new CloudSelectAdapter(this, false, false);
        // The adapter callback mirrors the all-selected state into the action-bar checkbox and
        // re-evaluates the buttons.
        selectAdapter.setOnCheckBoxClickListener(new CloudSelectAdapter.OnCheckBoxClickLitener() {
            @Override
            public void onSelectionChanged(boolean isAllSelected) {
                ASlog.log("onCheckBoxClick  isSelectAll:" + isAllSelected);
                selectAllCheckBox.setChecked(isAllSelected);
                updateSelectionState();
            }
        });
        selectList.setAdapter(selectAdapter);
        selectList.setLayoutManager(new LinearLayoutManager(this));
        // Change animations are turned off so count and selection updates redraw in place. The
        // cast assumes the list's animator is a SimpleItemAnimator.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) selectList.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
    }

    private void startRestore(ArrayList<CloudTransItem> toRestoreList, int count) {
        // Rejects an empty result with a toast.
        if (count <= 0 || toRestoreList == null || toRestoreList.size() == 0) {
            Toast.makeText(this, R.string.restore_no_data, Toast.LENGTH_LONG).show();
            return;
        }
        if (getCloudBackupService() != null) {
            ASlog.debug("HistoryBackupActivity", "startRestore-toRestoreList:" + toRestoreList.size() + "--count:" + count);
            // Configures the service for restore (backup mode false, transfer mode false) and
            // passes it the network type and account data. It then starts the transfer, opens the
            // transfer screen in restore mode and closes this one. Without a service it only logs.
            getCloudBackupService().setBackupMode(false);
            getCloudBackupService().setNetworkType(networkType);
            CloudTransParentItem.setTransMode(false);
            getCloudBackupService().getCurrentEngine().setAccountInfo(zteAccountId, historyItemId,token);
            getCloudBackupService().startTransfer(toRestoreList, count, false);
            CloudBackupTransActivity.launch(this, false);
            finish();
        } else {
            ASlog.info("HistoryBackupActivity", "startRestore getService null");
        }
    }

    private void showNetworkPrompt() {
        // Reached when the link is not unmetered Wi-Fi. If isWifiMetered returns false, the
        // connection is treated as mobile data, otherwise as metered Wi-Fi. The flag picks both
        // the message and the network type stored on confirm.
        final boolean dataNetwork = !WifiMangerUtil.isWifiMetered(this);
        int messageResId = dataNetwork ? R.string.data_network_prompt_restore : R.string.metered_wifi_prompt_restore;
        CustomDialog customDialog = new CustomDialog().createDefault(this);
        customDialog.setTitle(getString(R.string.prompt)).setMessage(String.format(getString(messageResId)))
                .setPositiveButtonText(getString(R.string.cancel), (view) -> onRestoreCancel(customDialog , view))
                .setNegativeButtonText(getString(R.string.pop_window_continue), (view) -> onRestoreNetworkConfirmed(customDialog, dataNetwork , view));
        customDialog.build();
    }

    private static void onRestoreCancel(CustomDialog customDialog , View view) {
        customDialog.dismiss();
    }

    private void onRestoreNetworkConfirmed(CustomDialog customDialog ,  boolean dataNetwork , View view) {
        customDialog.dismiss();
        networkType = dataNetwork ? CloudBackupConst.NETWORK_TYPE.DATA : CloudBackupConst.NETWORK_TYPE.METERED_WIFI;
        prepareRestore();
    }

    private void showErrorDialog(int resId) {
        // Only one error dialog is shown at a time; a second call while it is showing is ignored,
        // even with another message.
        if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            return;
        }
        networkErrorDialog = new CustomDialog().createDefault(this);
        networkErrorDialog.setTitle(getString(R.string.prompt))
                .setMessage(getString(resId))
                .setNegativeButtonText(getString(R.string.pop_window_accept),view ->onErrorAccept(view))
                .setOnCancelListener(view ->onErrorDismiss(view));
        networkErrorDialog.build();
    }

    private void requestPermissions() {
        // Chooses the permission set by SDK level: one list for API 33 (TIRAMISU) and later, the
        // other below it. Denial finishes the activity; a grant shows the loading dialog and
        // starts the background load.
        String[] permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                CloudBackupConst.ALL_PERMISSIONS_33 : CloudBackupConst.ALL_PERMISSIONS_31;
        ZPermissions.create(this)
                .setPermissions(permission)
                .setCallbacks(new PermissionsCallbacks() {
                    @Override
                    public void onPermissionsDenied(int i, List<String> list) {
                        ASlog.log("onPermissionsDenied");
                        finish();
                    }

                    @Override
                    public void onPermissionsGranted(int requestCode, List<String> list) {
                        try {
                            ASlog.log("onPermissionsGranted:" + requestCode);
                            loadingDialog = createLoadingDialog(R.string.loading_data_dialog_msg);
                            startLoadData();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).doRequest();
    }

    private void startLoadData() {
        // Creates a new task on each call, because an AsyncTask instance can execute only once; it
        // runs on the shared thread pool.
        loadTask = new LoadHistoryTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private GetDataFromCloud.OnGetDataCompleteListener dataCompleteListener =
            new GetDataFromCloud.OnGetDataCompleteListener() {
                @Override
                public void onDataComplete(boolean isSuccess, ArrayList<CloudBackupHistoryList> data, long usedStorageMemory) {
                    ASlog.debug("HistoryBackupActivity", "onGetDataComplete  usedstorage" + usedStorageMemory + "  Success:" + isSuccess);
                    // On every completion this reloads the record through startLoadData; a failure
                    // also shows the no-network toast.
                    startLoadData();
                    if (!isSuccess) {
                        Toast.makeText(CloudBackupHistoryDetailsActivity.this, R.string.no_network_please_check, Toast.LENGTH_SHORT).show();
                    }
                }
            };
    private DeleteCloudBackupData.updateDeleteListener deleteUpdateListener = new DeleteCloudBackupData.updateDeleteListener() {

        @Override
        public void onUpdate(String type, int left) {
            // Forwards each delete progress update to updateDeleteProgress.
            updateDeleteProgress(type, left);
        }
    };

    private void updateDeleteProgress(String type, int left) {
        if (deletingDialog != null) {
            // Uses the generic deleting text when the type has no name resource (getNameByType
            // returns 0) or when left is negative. Otherwise it appends the type's name, the
            // remaining-count label and the number left, for example 5.
            if (CloudBackupType.getNameByType(type) == 0 || left < 0) {
                deletingDialog.setMessage(getString(R.string.cloud_backup_data_deleting).toString() + "...");
            } else {
                deletingDialog.setMessage(getString(R.string.cloud_backup_data_deleting) + getString(CloudBackupType.getNameByType(type)) + "(" + getString(R.string.cloud_backup_data_delete_left_count) + left + ")...");
            }
        }
    }

    public LoadingDialog createDeletingDialog() {
        // The cancel button calls only cancelDialog on the instance from
        // LoadingDialog.getInstance; deleteTask is not cancelled here.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e("Z#LoadingDialog", "click cancel button ... ...");
                LoadingDialog.getInstance(CloudBackupHistoryDetailsActivity.this).cancelDialog();
            }
        };

        return LoadingDialog.getInstance(this).showWithCancel(getString(R.string.cloud_delete),
                getString(R.string.cloud_backup_data_deleting).toString() + "...",
                true, null, cancelListener);
    }

    public LoadingDialog createLoadingDialog(int messageIds) {
        // Same pattern as createDeletingDialog, with a wait title and the given message resource;
        // it is used for the initial load and for restore preparation.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoadingDialog.getInstance(CloudBackupHistoryDetailsActivity.this).cancelDialog();
            }
        };

        return LoadingDialog.getInstance(this).showWithCancel(getString(R.string.title_loading_wait),
                getString(messageIds).toString(),
                true, null, cancelListener);
    }
}
