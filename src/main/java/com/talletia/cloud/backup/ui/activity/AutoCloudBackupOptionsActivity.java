/*
 * Builds the auto-backup options screen: a switch list of backup types and a summary card showing
 * how much data still needs backing up, a warning when free cloud space is too small, and the next
 * backup time. Each onResume calls refreshBackupState. When the cloud history has never been
 * fetched, it starts a fetch through the GetDataFromCloud singleton. cloudDataListener then starts
 * local size collection in the LocalDataCache singleton. localDataListener updates the rows as
 * each type finishes and redraws the card when all are done. Both listeners must be removed in
 * onDestroy because the singletons outlive this screen.
 */
package com.talletia.cloud.backup.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.braranor.httpd.utils.FileSizeUtil;
import com.braranor.log.ASlog;
import com.braranor.weshare.per.PermissionsCallbacks;
import com.braranor.weshare.per.ZPermissions;
import com.talletia.cloud.autoBackup.AutoBackupUtils;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.presenter.GetDataFromCloud;
import com.talletia.cloud.backup.ui.adapter.AutoCloudBackupAdapter;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryList;
import com.talletia.cloud.utils.BackupHistoryHelper;
import com.talletia.cloud.utils.CloudBackupConst;
import com.talletia.cloud.utils.CloudBackupType;
import com.talletia.cloud.utils.CloudBackupUtils;
import com.talletia.cloud.utils.LocalDataCache;
import com.talletia.mifavor.androidx.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AutoCloudBackupOptionsActivity extends BaseCloudBackupActivity implements View.OnClickListener {

  private TextView toBeBackedUpSizeText;

  private TextView exceedRemainSizeText;

  private TextView nextBackupTimeText;

  private RecyclerView selectList;

  private View loadingView;

  private AutoCloudBackupAdapter backupAdapter;

  /**
   * Filled from intent extras in onCreate, before the first onResume. refreshBackupState passes
   * accountId and authToken to GetDataFromCloud, and onCloudDataComplete passes deviceId to the
   * collection.
   */
  private String authToken = null;

  private String accountId = null;

  private String deviceId = null;

  /**
   * Holds the last total read from LocalDataCache; both hasEnoughStorage and updateStorageView
   * overwrite it before use.
   */
  private long totalNeedSize = 0;

  /**
   * Picks the permission set by SDK level (33 and above or below). A denial closes the screen,
   * while a grant only logs. The request runs asynchronously, so onCreate goes on setting up views
   * without waiting.
   */
  private void requestAllPermissions() {
    String[] permission =
        android.os.Build.VERSION.SDK_INT >= 33
            ? CloudBackupConst.ALL_PERMISSIONS_33
            : CloudBackupConst.ALL_PERMISSIONS_31;
    ZPermissions.create(this)
        .setPermissions(permission)
        .setCallbacks(new PermissionsCallbacks() {
          @Override
          public void onPermissionsGranted(int requestCode, List<String> perms) {
            try {
              ASlog.debugMsg("onPermissionsGranted:" + requestCode);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onPermissionsDenied(int requestCode, List<String> perms) {
            ASlog.debugMsg("onPermissionsDenied");
            finish();
          }
        }).doRequest();
  }

  /**
   * Converts the millisecond timestamp from AutoBackupUtils into a Date and formats it for the
   * next-backup line.
   */
  private String getNextBackupTimeText() {
    Date date = new Date();
    date.setTime(AutoBackupUtils.getNextAutoBackupTime(this,true));
    return CloudBackupUtils.timeToDateStr(date);
  }

  /**
   * Every switch toggle saves the adapter's full selected-type set through AutoBackupUtils before
   * anything else, so the setting persists even while data is still loading. Change animations are
   * turned off so the frequent notifyDataSetChanged calls from refreshSizeInfo redraw rows without
   * cross-fades.
   */
  private void setupAdapter() {
    backupAdapter = new AutoCloudBackupAdapter(this);
    backupAdapter.setOnSwitchClickListener(new AutoCloudBackupAdapter.OnSwitchClickLitener() {
      @Override
      public void onAllSelectedChanged(boolean isSelectAll) {
        ASlog.debugMsg("onCheckBoxClick  isSelectAll:" + isSelectAll);
        AutoBackupUtils.setAutoCloudBackupType(getApplicationContext(),backupAdapter.getSelectedTypes());

        // While a cloud fetch or local collection runs, the card is left showing the loading
        // state; localDataListener.onAllFinish redraws it once the totals are final.
        if (GetDataFromCloud.getInstance().isLoading()
            || LocalDataCache.getInstance().isCollecting()) {
          return;
        }
        // Only the selection changed, so the card is recomputed but the per-type rows are not
        // rebuilt.
        updateStorageView(false, false);
      }
    });
    selectList.setAdapter(backupAdapter);
    selectList.setLayoutManager(new LinearLayoutManager(this));
    ((SimpleItemAnimator)selectList.getItemAnimator()).setSupportsChangeAnimations(false);
  }

  /**
   * Fits when need ≤ total − used. For example, with 5 GB total and 4.5 GB used, 600 MB needed
   * gives false and 400 MB gives true. As a side effect it refreshes totalNeedSize.
   */
  private boolean hasEnoughStorage() {
    totalNeedSize = LocalDataCache.getInstance().getTotalNeedSize();
    return totalNeedSize <= (BackupHistoryHelper.getTotalStorage() - BackupHistoryHelper
        .getUsedStorage());
  }

  /**
   * Covers three states. If a cloud fetch is running, it shows loading. If no cloud history exists
   * yet, it starts a fetch and shows loading, and the chain continues in cloudDataListener.
   * Otherwise it shows loading while local collection runs, or the final card plus rows once
   * collection is done. The local listener is added first in every case so that a collection
   * finishing later still reaches this screen.
   */
  private void refreshBackupState() {
    refreshSizeInfo();
    GetDataFromCloud instance = GetDataFromCloud.getInstance();
    LocalDataCache.getInstance().addListener(localDataListener);
    if (instance.isLoading()) {
      updateStorageView(true, false);
    } else {
      // A null list means the cloud history was never fetched; initConfig must precede initServer
      // so the fetch uses this account.
      if (BackupHistoryHelper.getAllCloudBackupHistoryList() == null) {
        instance.addOnGetDataCompleteListener(cloudDataListener);
        instance.initConfig(getApplicationContext(), accountId, authToken);
        instance.initServer(true);
        updateStorageView(true, false);
      } else {
        if (LocalDataCache.getInstance().isCollecting()) {
          updateStorageView(true, false);
        } else {
          updateStorageView(false, true);
        }
      }
    }
  }

  /**
   * Starts local collection after the fetch whether it succeeded or not; isSuccess and errorCode
   * are not inspected.
   */
  GetDataFromCloud.OnGetDataCompleteListener cloudDataListener = new GetDataFromCloud.OnGetDataCompleteListener() {
    @Override
    public void onDataComplete(
        boolean isSuccess, ArrayList<CloudBackupHistoryList> cloudBackupHistoryList,
        long errorCode) {
      onCloudDataComplete(cloudBackupHistoryList);
    }
  };

  /**
   * onFinish fires once per finished record type and only refreshes row sizes; onAllFinish redraws
   * the card with its final totals and rows.
   */
  LocalDataCache.OnLocalDataCacheListener localDataListener = new LocalDataCache.OnLocalDataCacheListener() {
    @Override
    public void onFinish(String recordType, int count, long size) {
      refreshSizeInfo();
    }

    @Override
    public void onAllFinish() {
      updateStorageView(false, true);
    }
  };

  /**
   * Skips startCollectInfo when a collection is already running, so one started by another screen
   * is joined through the listener rather than restarted.
   */
  private void onCloudDataComplete(ArrayList<CloudBackupHistoryList> cloudBackupHistoryList) {
    LocalDataCache localDataCache = LocalDataCache.getInstance();
    localDataCache.addListener(localDataListener);
    if (!localDataCache.isCollecting()) {
      localDataCache.startCollectInfo(deviceId);
    }
  }

  /**
   * Writes each backup type's count and size into the adapter and leaves rows without size info
   * unchanged. The "systemData" type also has its sub-items updated, with missing ones set to 0
   * and 0 bytes so stale values are cleared. It ends with a single notifyDataSetChanged for all
   * rows.
   */
  private void refreshSizeInfo() {
    for (String type : CloudBackupType.BACKUP_TYPES) {
      LocalDataCache.SizeInfo sizeInfo =
          LocalDataCache.getInstance().getSizeInfoByType(type);
      if (sizeInfo != null) {
        backupAdapter.updateTypeCount(type, sizeInfo.count, sizeInfo.size);
      }
      if ("systemData".equals(type)) {
        Integer[] dataTypes = CloudBackupType.SYS_DATA_TYPES;
        if (dataTypes == null) {
          continue;
        }
        for (int dataType : dataTypes) {
          sizeInfo = LocalDataCache.getInstance().getSysDataSizeInfoByType(dataType);
          if (sizeInfo != null) {
            backupAdapter.updateSysDataItem(type, dataType, sizeInfo.count, sizeInfo.size);
          } else {
            backupAdapter.updateSysDataItem(type, dataType, 0, 0L);
          }
        }
      }
    }
    backupAdapter.notifyDataSetChanged();
  }

  /**
   * Resets the card to the blue background first, so a red state from an earlier call clears once
   * space suffices. While loading, the size header is shown without a number.
   */
  private void updateStorageView(boolean isLoading, boolean isUpdateItem) {
    View storageInfoView = findViewById(R.id.ll_storage_info);
    storageInfoView.setBackgroundResource(R.drawable.card_blue_bg);
    if (isLoading) {
      loadingView.setVisibility(View.VISIBLE);
      toBeBackedUpSizeText.setText(getString(R.string.need_backup_data));
      nextBackupTimeText.setText(String.format(getString(R.string.next_backup_time), getNextBackupTimeText()));
      nextBackupTimeText.setVisibility(View.VISIBLE);
    } else {
      loadingView.setVisibility(View.GONE);
      totalNeedSize = LocalDataCache.getInstance().getTotalNeedSize();
      // A zero total is written as the literal "0B" instead of passing through FileSizeUtil.
      if (totalNeedSize > 0) {
        toBeBackedUpSizeText.setText(getString(R.string.need_backup_data) + FileSizeUtil.formatSize(totalNeedSize));
      } else {
        toBeBackedUpSizeText.setText(getString(R.string.need_backup_data) + "0B");
      }
      if (!hasEnoughStorage()) {
        long remainSize =
            (BackupHistoryHelper.getTotalStorage() - BackupHistoryHelper.getUsedStorage());
        // Used storage can exceed the total; for example, 5 GB total and 5.2 GB used gives −0.2
        // GB, which is shown as 0B.
        if (remainSize <= 0) {
          remainSize = 0L;
        }
        exceedRemainSizeText.setText(String.format(getString(R.string.exceed_remain_size), FileSizeUtil.formatSize(remainSize)));
        exceedRemainSizeText.setVisibility(View.VISIBLE);
        nextBackupTimeText.setVisibility(View.GONE);
        storageInfoView.setBackgroundResource(R.drawable.card_red_bg);
      } else {
        exceedRemainSizeText.setVisibility(View.GONE);
        nextBackupTimeText.setText(String.format(getString(R.string.next_backup_time), getNextBackupTimeText()));
        nextBackupTimeText.setVisibility(View.VISIBLE);
      }
      // Callers pass true only when the local sizes may have changed.
      if (isUpdateItem) {
        refreshSizeInfo();
      }
    }
  }

  /**
   * Must run before refreshBackupState, because updateStorageView and refreshSizeInfo dereference
   * these views and backupAdapter.
   */
  protected void initViews() {
    toBeBackedUpSizeText = findViewById(R.id.to_be_backuped_data_size);
    loadingView = findViewById(R.id.loading_local_data);
    exceedRemainSizeText = findViewById(R.id.exceed_remain_size);
    nextBackupTimeText = findViewById(R.id.next_backup_time);
    selectList = findViewById(R.id.select_list);
    setupAdapter();
  }

  /**
   * setContentView must come before setTitleRes, since setupActionBar looks up the toolbar inside
   * this layout.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.auto_cloud_backup_options);
    requestAllPermissions();
    setTitleRes(R.string.auto_backup_options);
    initViews();
    if (getIntent() != null) {
      authToken = getIntent().getStringExtra("key_zte_auth_token");
      accountId = getIntent().getStringExtra("key_zte_account_id");
      deviceId = getIntent().getStringExtra("key_device_id");
    }
  }

  /**
   * Connectivity changes only log here; the screen does not react to them.
   */
  @Override protected void onWiFiConnected() {
    ASlog.debugMsg("onWiFiConnected");
  }

  @Override protected void onWiFiDisconnected() {
    ASlog.debugMsg("onWiFiDisConnected");
  }

  /**
   * No view ids are handled; every click falls through to the default branch.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      default:
        break;
    }
  }

  /**
   * The singletons hold these listeners, so removing them stops callbacks into a destroyed screen.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    ASlog.debugMsg("cloud select onDestroy");
    GetDataFromCloud.getInstance().removeOnGetDataCompleteListener(cloudDataListener);
    LocalDataCache.getInstance().removeListener(localDataListener);
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onStop() {
    super.onStop();
  }

  /**
   * Runs on every return to the screen so that sizes, free space and the next backup time are
   * recomputed.
   */
  @Override protected void onResume() {
    super.onResume();
    ASlog.debugTagged("AutoCloudBackupSettingActivity", "onResume ");
    refreshBackupState();
  }
}
