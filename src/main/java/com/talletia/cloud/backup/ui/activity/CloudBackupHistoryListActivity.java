/*
 * Lists the cloud backup history records. The list comes from the BackupHistoryHelper cache; when
 * that cache is null and a network is available, it is first fetched through the GetDataFromCloud
 * singleton. A loading view stays visible until showHistory builds a fresh adapter, and an
 * empty-state text and animation appear for a null or empty list. Each onResume runs loadHistory
 * again.
 */
package com.talletia.cloud.backup.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.presenter.GetDataFromCloud;
import com.talletia.cloud.backup.ui.adapter.CloudHistoryAdapter;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryList;
import com.talletia.cloud.utils.BackupHistoryHelper;
import com.talletia.cloud.utils.CloudBackupUtils;
import com.talletia.mifavor.androidx.widget.RecyclerView;

import java.util.ArrayList;

public class CloudBackupHistoryListActivity extends BaseCloudBackupActivity {

  private RecyclerView historyList;

  private View loadingView;

  private TextView emptyText;

  private LottieAnimationView emptyAnimation;

  private CloudHistoryAdapter historyAdapter;

  private String deviceId = null;

  private String accountId = null;

  private String authToken = null;

  /**
   * Separate from the base class's private flag of the same name; this one is used only by this
   * screen's onResume.
   */
  private boolean wasPaused;

  /**
   * Becomes true only inside showHistory; loadHistory resets it, so it shows whether the last load
   * displayed its result synchronously.
   */
  private boolean hasLoadedHistory = false;

  /**
   * Set when a successful fetch returns no records, so loadHistory shows the empty state instead
   * of fetching again on every call.
   */
  private boolean noHistoryFlag = false;

  /**
   * On failure, it shows whatever the cache holds, where null gives the empty state. On success,
   * it re-runs loadHistory, which now finds the cache filled or the no-history flag set.
   */
  GetDataFromCloud.OnGetDataCompleteListener dataListener = new GetDataFromCloud.OnGetDataCompleteListener() {
    @Override
    public void onDataComplete(boolean isSuccess, ArrayList<CloudBackupHistoryList> cloudBackupHistoryList, long errorCode) {
      if(!isSuccess){
        showHistory(BackupHistoryHelper.getAllCloudBackupHistoryList());
        return;
      }
      if(cloudBackupHistoryList.size() == 0){
        noHistoryFlag = true;
      }
      loadHistory();
    }
  };

  /**
   * Covers three cases. If a fetch is running, it waits on the listener. If the cache is null, a
   * network is available and no empty result has been seen, it starts a fetch. Otherwise it shows
   * the cache, for example a null list offline, which gives the empty state.
   */
  private void loadHistory(){
      ArrayList<CloudBackupHistoryList> cloudHistoryList =
              BackupHistoryHelper.getAllCloudBackupHistoryList();
    GetDataFromCloud getDataFromCloud = GetDataFromCloud.getInstance();
    hasLoadedHistory = false;
    if(getDataFromCloud.isLoading()){
      getDataFromCloud.addOnGetDataCompleteListener(dataListener);
      loadingView.setVisibility(View.VISIBLE);
    }else {
      if(cloudHistoryList == null && CloudBackupUtils.isNetworkConnected(this) && !noHistoryFlag){
        getDataFromCloud.initConfig(getApplicationContext(), accountId, authToken);
        getDataFromCloud.initServer(true);
        getDataFromCloud.addOnGetDataCompleteListener(dataListener);
        loadingView.setVisibility(View.VISIBLE);
      }else{
        showHistory(cloudHistoryList);
      }
    }
  }

  /**
   * Builds a new adapter on each call, passing the device and account extras through so the rows
   * can use them.
   */
  private void showHistory(ArrayList<CloudBackupHistoryList> cloudHistoryList) {
    loadingView.setVisibility(View.GONE);
    historyAdapter = new CloudHistoryAdapter(this, cloudHistoryList, deviceId, accountId, authToken);
    historyList.setAdapter(historyAdapter);
    if (cloudHistoryList != null && cloudHistoryList.size() > 0) {
      emptyText.setVisibility(View.GONE);
      emptyAnimation.setVisibility(View.GONE);
    } else {
      emptyText.setVisibility(View.VISIBLE);
      emptyAnimation.setVisibility(View.VISIBLE);
    }
    hasLoadedHistory = true;
  }

  protected void initViews() {
    loadingView = findViewById(R.id.loading_view);
    TextView loadingMsg = loadingView.findViewById(android.R.id.message);
    loadingMsg.setText(R.string.loading);
    historyList = findViewById(R.id.cloud_backup_history_list);
    historyList.setLayoutManager(new LinearLayoutManager(this));
    emptyText = findViewById(R.id.tv_no_cloud_backup_history);
    emptyAnimation = findViewById(R.id.empty_interface);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cloud_backup_history_list);
    initViews();
    // Routes the launch intent through onNewIntent so that first launch and later intents set the
    // title and extras the same way.
    this.onNewIntent(getIntent());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The singleton holds this listener, so it is removed to stop callbacks into a destroyed
    // screen.
    GetDataFromCloud.getInstance().removeOnGetDataCompleteListener(dataListener);
  }

  @Override
  protected void onWiFiConnected() {

  }

  @Override
  protected void onWiFiDisconnected() {

  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    setTitleRes(R.string.manage_backup_history);
    setSystemBarColor(getColor(R.color.activity_white_bg));

    deviceId = intent.getStringExtra("key_device_id");
    accountId = intent.getStringExtra("key_zte_account_id");
    authToken = intent.getStringExtra("key_zte_auth_token");
  }

  @Override protected void onPause() {
    super.onPause();
    wasPaused = true;
  }

  /**
   * loadHistory runs first and sets hasLoadedHistory only if it displayed the list at once. The
   * list is shown again only when returning from a pause in that case; a pending fetch shows its
   * result through the listener instead.
   */
  @Override
  protected void onResume() {
    super.onResume();
    loadHistory();
    ArrayList<CloudBackupHistoryList> cloudPhotoHistoryList =
      BackupHistoryHelper.getAllCloudBackupHistoryList();

    if (wasPaused && hasLoadedHistory) {
      showHistory(cloudPhotoHistoryList);
    }
    wasPaused = false;
  }
}
