/*
 * Lets the user pick which data categories to back up to the cloud, shows how much cloud space the
 * selection needs against what remains, and starts the transfer. onCreate builds the views, reads
 * the account extras and requests permissions. Once permissions are granted, loadDataAndRefresh
 * fetches cloud backup history through GetDataFromCloud, then local size collection runs through
 * LocalDataCache, and both report back through the two listener fields. The start button becomes
 * enabled only once all local data is loaded, Wi-Fi is reported connected, something is selected
 * and it fits in storage. startBackup then hands the collected items to the CloudBackupService,
 * opens the transfer screen and finishes this activity.
 */
package com.talletia.cloud.backup.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.dradaria.cloud.common.statistic.ZteTrackManager;
import cn.dradaria.databackup.newsolution.engine.BackupClient;

import com.braranor.base.Helper;
import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.httpd.utils.FileSizeUtil;
import com.braranor.log.ASlog;
import com.braranor.share.ui.widget.CustomDialog;
import com.braranor.weshare.per.PermissionsCallbacks;
import com.braranor.weshare.per.ZPermissions;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.ui.entity.CloudSelectType;
import com.talletia.cloud.backup.module.CloudBackupService;
import com.talletia.cloud.backup.module.entity.CloudTransParentItem;
import com.talletia.cloud.backup.presenter.GetDataFromCloud;
import com.talletia.cloud.backup.ui.adapter.CloudSelectAdapter;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryList;
import com.talletia.cloud.utils.BackupHistoryHelper;
import com.talletia.cloud.utils.CloudBackupConst;
import com.talletia.cloud.utils.CloudBackupStatusHelper;
import com.talletia.cloud.utils.CloudBackupType;
import com.talletia.cloud.utils.CloudBackupUtils;
import com.talletia.cloud.utils.LocalDataCache;
import com.talletia.mifavor.androidx.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SelectCloudBackupActivity extends BaseCloudBackupActivity
        implements View.OnClickListener {
    private String accountId;
    private String deviceId;
    private String token;
    private Button startBackupButton;
    private RecyclerView selectList;
    private TextView backupSizeText;
    private TextView exceedSizeText;
    private View loadingView;
    private CheckBox selectAllCheckBox;
    private CloudSelectAdapter selectAdapter;
    /**
     * Set to true only in onLocalDataLoaded and never reset here, so the start button stays
     * disabled until the first full local collection completes.
     */
    private boolean allDataLoaded = false;
    /**
     * Written only by the base-class Wi-Fi callbacks onWiFiConnected and onWiFiDisconnected.
     */
    private boolean networkConnected = false;
    /**
     * Timestamp of the last accepted start in startBackup, used to drop repeat starts under 1000
     * ms apart; e.g. 5000 then 5600 rejects the second, 6100 accepts it.
     */
    private long lastBackupClickTime;

    /**
     * Picks the Android 13+ permission set or the older one by SDK level; denial closes the
     * screen, and a grant begins data loading with any exception only printed.
     */
    private void requestAllPermissions() {
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? CloudBackupConst.ALL_PERMISSIONS_33
                : CloudBackupConst.ALL_PERMISSIONS_31;
        ZPermissions.create(this).setPermissions(permissions).setCallbacks(new PermissionsCallbacks() {
            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
                ASlog.debugMsg("onPermissionsDenied");
                finish();
            }

            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
                try {
                    ASlog.debugMsg("onPermissionsGranted:" + requestCode);
                    loadDataAndRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).doRequest();
    }

    private void setStartButtonEnabled(boolean enable) {
        ASlog.debugTagged("SelCloudBackupActivity", "enableStartButton:" + enable
                + "--isAllDataLoaded:" + allDataLoaded);
        if (enable) {
            startBackupButton.setEnabled(true);
        } else {
            startBackupButton.setEnabled(false);
        }
    }

    /**
     * Keeps the select-all box in step with per-item checks, but refreshes the size text and
     * button only when neither the cloud fetch nor local collection is running, since sizes are
     * incomplete until then.
     */
    private void initSelectList() {
        selectAdapter = new CloudSelectAdapter(this);
        selectAdapter.setOnCheckBoxClickListener(new CloudSelectAdapter.OnCheckBoxClickLitener() {
            @Override
            public void onSelectionChanged(boolean isSelectAll) {
                ASlog.debugMsg("onCheckBoxClick  isSelectAll:" + isSelectAll);
                selectAllCheckBox.setChecked(isSelectAll);
                if (!GetDataFromCloud.getInstance().isLoading()
                        && !LocalDataCache.getInstance().isCollecting()) {
                    updateStorageInfo(false);
                    updateStartButtonState();
                }
            }
        });
        selectList.setAdapter(selectAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        selectList.setLayoutManager(layoutManager);
        // Change animations are turned off so the repeated size updates redraw rows in place
        // instead of cross-fading them.
        RecyclerView.ItemAnimator itemAnimator = selectList.getItemAnimator();
        (  (SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
    }

    /**
     * Available space is total minus used minus a 1024 margin; with total 10000 and used 8000,
     * avail is 976, so a need of 1000 fails while a need of 0 always passes.
     */
    private boolean isStorageSufficient() {
        long avail = BackupHistoryHelper.getTotalStorage() - BackupHistoryHelper.getUsedStorage() - 1024;
        long need = selectAdapter.getSelectedSize();
        ASlog.debugTagged("SelCloudBackupActivity", "isStorageSufficient avail:" + avail
                + "--need:" + need);
        return need <= 0 || avail >= need;
    }

    /**
     * A dataNetwork flag of true sends the backup over mobile data; false means metered Wi-Fi.
     */
    private void confirmBackupDialog(
            final CustomDialog cusDialog, final boolean isDataNetwork, View v) {
        cusDialog.dismiss();
        startBackup(isDataNetwork ? CloudBackupConst.NETWORK_TYPE.DATA
                : CloudBackupConst.NETWORK_TYPE.METERED_WIFI);
    }

    /**
     * LocalDataCache gets the listener first so a collection already in progress still reports
     * here. Then: a running cloud fetch only shows loading; missing history configures and starts
     * a fetch whose result triggers local collection; a running collection shows loading; a
     * finished reload completes at once. If none of these holds, nothing beyond the size refresh
     * happens.
     */
    private void loadDataAndRefresh() {
        updateItemSizes();
        GetDataFromCloud cloudGetData = GetDataFromCloud.getInstance();
        LocalDataCache.getInstance().addListener(localDataCacheListener);
        if (cloudGetData.isLoading()) {
            updateStorageInfo(true);
        } else if (BackupHistoryHelper.getAllCloudBackupHistoryList() == null) {
            cloudGetData.addOnGetDataCompleteListener(cloudDataListener);
            cloudGetData.initConfig(getApplicationContext(), accountId, token);
            cloudGetData.initServer(true);
            updateStorageInfo(true);
        } else if (LocalDataCache.getInstance().isCollecting()) {
            updateStorageInfo(true);
        } else if (LocalDataCache.getInstance().getReloaded()) {
            onLocalDataLoaded();
        }
    }

    /**
     * Unchecks select-all when fewer types are selected than have data, e.g. 3 of 5 non-empty
     * types; it never checks the box here.
     */
    private void onLocalDataLoaded() {
        allDataLoaded = true;
        updateItemSizes();
        if (selectAdapter.getSelectedCount() < selectAdapter.getNonEmptyTypeCount()) {
            selectAllCheckBox.setChecked(false);
        }
        updateStorageInfo(false);
        updateStartButtonState();
    }

    /**
     * Ignores the success flag and timestamp, so every completion moves on to local collection.
     */
    GetDataFromCloud.OnGetDataCompleteListener cloudDataListener =
            new GetDataFromCloud.OnGetDataCompleteListener() {

                @Override
                public void onDataComplete(boolean isSuc, ArrayList<CloudBackupHistoryList> historyDataList,
                              long timeStamp) {
                    onCloudDataLoaded(historyDataList);
                }
            };

    /**
     * Each finished type refreshes sizes only; the final callback also enables the start logic.
     */
    LocalDataCache.OnLocalDataCacheListener localDataCacheListener =
            new LocalDataCache.OnLocalDataCacheListener() {
                @Override
                public void onFinish(String type, int count, long size) {
                    updateItemSizes();
                }

                @Override
                public void onAllFinish() {
                    onLocalDataLoaded();
                }
            };

    /**
     * The checks run in order: storage, a zero file count in the collected pair, then the 1-second
     * debounce. Because of that order, rejected attempts do not update the click time. The pair
     * holds the item list first and the total file count second.
     */
    private void startBackup(CloudBackupConst.NETWORK_TYPE networkType) {
        if (!isStorageSufficient()) {
            ASlog.errorTagged("SelCloudBackupActivity", "storage is not enough");
            return;
        }
        ArrayList<CloudSelectType> types = selectAdapter.getSelectedTypes();
        ASlog.debugTagged(
                "SelCloudBackupActivity", "onStartBackup start:" + types.size());
        Pair filesInfo = LocalDataCache.getInstance()
                .getCloudBackupDataCollector().getCpItems(types);
        if (filesInfo != null && ((Integer) filesInfo.second).intValue() <= 0) {
            ASlog.debugTagged(
                    "SelCloudBackupActivity", "onStartBackup error totalfilecount==0.");
            return;
        }
        final long time = System.currentTimeMillis();
        if (time - lastBackupClickTime < 1000) {
            return; // Avoid frequent consecutive clicks within 1 second
        }
        lastBackupClickTime = time;
        // The chosen types and a started status are saved before the service is checked.
        CloudBackupStatusHelper.getInstance().saveLastBackupTypes(types);
        CloudBackupStatusHelper.getInstance().updateLastBackupStatus(
                false, CloudBackupStatusHelper.BACKUP_STATUS.START_BACKUP);
        // The transfer starts only with a non-empty selection and a service that exists and is
        // idle. Mode, network type, transfer mode and account info are set before startTransfer so
        // the engine uses them.
        if (types.size() > 0 && getCloudBackupService() != null
                && !getCloudBackupService().isRunning()) {
            getCloudBackupService().setBackupMode(true);
            getCloudBackupService().setNetworkType(networkType);
            CloudTransParentItem.setTransMode(true);
            getCloudBackupService().getCurrentEngine().setAccountInfo(
                    accountId, deviceId, token);
            getCloudBackupService().startTransfer(
                    (List) filesInfo.first, (Integer) filesInfo.second, false);
            ZteTrackManager.getInstance().startManualCloudBackup();
            CloudBackupTransActivity.launch(this, true);
            ASlog.debugTagged("SelCloudBackupActivity", "onStartBackup end");
            finish();
        } else {
            ASlog.errorTagged("SelCloudBackupActivity", "onStartBackup finish");
            if (getCloudBackupService() != null && getCloudBackupService().isRunning()) {
                Toast.makeText(this, R.string.cloud_backup_running, Toast.LENGTH_LONG).show();
            } else {
                finish();
            }
        }
    }

    /**
     * Keys match those written by launch; a null intent leaves all three fields null.
     */
    private void readIntentExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        accountId = intent.getStringExtra("accountId");
        deviceId = intent.getStringExtra("deviceId");
        token = intent.getStringExtra("token");
    }

    /**
     * Applies the fixed button width only on tablets; it is repeated on configuration changes.
     */
    private void adjustButtonWidth() {
        if (!Helper.isTablet()) {
            return;
        }
        ViewGroup.LayoutParams params = startBackupButton.getLayoutParams();
        params.width = getResources()
                .getDimensionPixelOffset(R.dimen.trans_activity_button);
        startBackupButton.setLayoutParams(params);
    }

    /**
     * Reached when not on unmetered Wi-Fi. The network counts as mobile data whenever
     * isWifiMetered reports false, and the message includes the formatted selected size.
     */
    private void showBackupPrompt() {
        final CustomDialog cusDialog;
        boolean dataNetwork = !WifiMangerUtil.isWifiMetered(this);
        String dialogMsg = String.format(
                getString(dataNetwork ? R.string.data_network_prompt_backup
                        : R.string.metered_wifi_prompt_backup),
                FileSizeUtil.formatSize(selectAdapter.getSelectedSize()));
        cusDialog = new CustomDialog().createDefault(this);
        // "Next time" only closes the dialog; "continue backup" closes it and starts over the
        // chosen network type.
        cusDialog.setTitle(getString(R.string.prompt))
                .setMessage(dialogMsg)
                .setPositiveButtonText(getString(R.string.next_time),
                        v -> dismissDialog(cusDialog, v))
                .setNegativeButtonText(getString(R.string.continue_backup),
                        v -> confirmBackupDialog(cusDialog, dataNetwork, v));
        cusDialog.build();
    }

    private static void dismissDialog(final CustomDialog cusDialog, View v) {
        cusDialog.dismiss();
    }

    /**
     * The history list is unused; collection starts only if one is not already running, so a
     * second start does not overlap it.
     */
    private void onCloudDataLoaded(ArrayList<CloudBackupHistoryList> histoList) {
        LocalDataCache localDataCache = LocalDataCache.getInstance();
        localDataCache.addListener(localDataCacheListener);
        if (!localDataCache.isCollecting()) {
            localDataCache.startCollectInfo(deviceId);
        }
    }

    /**
     * Returns false without starting anything when account or device info is missing; the token is
     * passed through unchecked.
     */
    public static boolean launch(Context ct, String accountId, String deviceId, String token) {
        if (!CloudBackupUtils.hasAccountInfo(accountId, deviceId)) {
            return false;
        }
        Intent intent = new Intent(ct, SelectCloudBackupActivity.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("token", token);
        ct.startActivity(intent);
        return true;
    }

    /**
     * Copies each type's count and size from the cache into the adapter. The systemData entry also
     * gets its sub-types, and any sub-type with no info or zero size is reset to 0,0 so old values
     * do not linger. One full notify follows all updates.
     */
    private void updateItemSizes() {
        for (String type : CloudBackupType.BACKUP_TYPES) {
            LocalDataCache.SizeInfo info = LocalDataCache
                    .getInstance().getSizeInfoByType(type);
            if (info != null) {
                selectAdapter.updateTypeCount(type, info.count, info.size);
            }
            if ("systemData".equals(type)) {
                for (int sysDataType : CloudBackupType.SYS_DATA_TYPES) {
                    info = LocalDataCache.getInstance().getSysDataSizeInfoByType(sysDataType);
                    if (info != null && info.size > 0) {
                        selectAdapter.updateSysDataItem(type, sysDataType, info.count, info.size);
                    } else {
                        selectAdapter.updateSysDataItem(type, sysDataType, 0, 0);
                    }
                }
            }
        }
        selectAdapter.notifyDataSetChanged();
    }

    private void updateStorageInfo(boolean isLoading) {
        View llInfo = findViewById(R.id.ll_storage_info);
        // Reset to blue on every call so a red warning from an earlier, too-large selection clears
        // once the selection fits.
        llInfo.setBackgroundResource(R.drawable.card_blue_bg);
        if (isLoading) {
            loadingView.setVisibility(View.VISIBLE);
            backupSizeText.setText(R.string.need_backup_data);
        } else {
            loadingView.setVisibility(View.GONE);
            long totalSize = selectAdapter.getSelectedSize();
            if (totalSize > 0) {
                backupSizeText.setText(getString(R.string.need_backup_data)
                        + FileSizeUtil.formatSize(selectAdapter.getSelectedSize()));
            } else {
                backupSizeText.setText(getString(R.string.need_backup_data) + "0B");
            }
            // The shown remaining space omits the 1024 margin and is clamped at 0; with total 5 GB
            // and used 4.5 GB it shows 0.5 GB.
            if (!isStorageSufficient()) {
                long remainSize = BackupHistoryHelper.getTotalStorage()
                        - BackupHistoryHelper.getUsedStorage();
                exceedSizeText.setText(String.format(getString(R.string.exceed_remain_size),
                        FileSizeUtil.formatSize((remainSize > 0) ? remainSize : 0L)));
                exceedSizeText.setVisibility(View.VISIBLE);
                llInfo.setBackgroundResource(R.drawable.card_red_bg);
            } else {
                exceedSizeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All of these must hold: something selected with non-zero size, all data loaded, a connected
     * flag and sufficient storage.
     */
    private void updateStartButtonState() {
        ASlog.debugMsg(
                "updateSelectedSize  mAdapter.getSelectedNum():" + selectAdapter.getSelectedCount());
        if (selectAdapter != null && selectAdapter.getSelectedSize() > 0
                && allDataLoaded && networkConnected && isStorageSufficient()) {
            setStartButtonEnabled(true);
        } else {
            setStartButtonEnabled(false);
        }
    }

    @Override
    protected void onWiFiConnected() {
        networkConnected = true;
        updateStartButtonState();
    }

    @Override
    protected void onWiFiDisconnected() {
        networkConnected = false;
        updateStartButtonState();
    }

    /**
     * Select-all starts checked and the button disabled. initSelectList needs selectList found
     * first, and the final state update keeps the button disabled because allDataLoaded is still
     * false.
     */
    protected void initViews() {
        backupSizeText = (TextView) findViewById(R.id.to_be_backuped_data_size);
        loadingView = findViewById(R.id.loading_local_data);
        exceedSizeText = (TextView) findViewById(R.id.exceed_remain_size);
        selectAllCheckBox = (CheckBox) findViewById(R.id.check_box_all);
        selectAllCheckBox.setChecked(true);
        selectAllCheckBox.setOnClickListener(this);
        startBackupButton = (Button) findViewById(R.id.start_backup);
        setStartButtonEnabled(false);
        selectList = (RecyclerView) findViewById(R.id.select_list);
        startBackupButton.setOnClickListener(this);
        adjustButtonWidth();
        initSelectList();
        updateStartButtonState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Connected unmetered Wi-Fi starts at once; anything else asks for confirmation first.
        if (id == R.id.start_backup) {
            if (WifiMangerUtil.isWifiConnected(this)
                    && !WifiMangerUtil.isWifiMetered(this)) {
                startBackup(CloudBackupConst.NETWORK_TYPE.WIFI);
            } else {
                showBackupPrompt();
            }
        } else if (id == R.id.check_box_all) {
            // The click has already toggled the box, so its state is the new selection for all
            // items.
            if (selectAllCheckBox.isChecked()) {
                selectAdapter.setAllSelected(true);
            } else {
                selectAdapter.setAllSelected(false);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustButtonWidth();
        ASlog.debugTagged("SelCloudBackupActivity", "onConfigurationChanged");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_cloud_activity);
        setTitleRes(R.string.local_backup_data);
        // The backup client is initialised only when it has no service records yet.
        if (BackupClient.getInstance().getServiceRecordCount() == 0) {
            BackupClient.getInstance().init();
        }
        // Views are built before permissions are requested because the grant callback uses the
        // adapter and text views.
        initViews();
        readIntentExtras(getIntent());
        requestAllPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both singletons drop this activity's listeners so they stop calling into a destroyed
        // screen.
        LocalDataCache.getInstance().removeListener(localDataCacheListener);
        GetDataFromCloud.getInstance().removeOnGetDataCompleteListener(cloudDataListener);
        ASlog.debugTagged("SelCloudBackupActivity", "onDestroy()");
    }

    @Override
    protected void onResume() {
        // Only logs; data is not reloaded on resume.
        super.onResume();
        ASlog.debugTagged("SelCloudBackupActivity", "onResume ");
    }
}
