/*
 * Shows the progress of a cloud backup or restore run and lets the user cancel it, continue after
 * a network problem, or go back to the main screen. onCreate reads the static backup/restore flag
 * from the intent, binds views and registers for EventBus events. Once onCloudServiceBound runs,
 * the engine's top item and transfer items are pulled, and the items are grouped by parent into
 * sections of a sectioned RecyclerView adapter. Each engine event, delivered on the main thread,
 * calls refreshStatus, which redraws the header and switches the screen to its finished state when
 * the top item reaches state 1000 or 2000. syncState goes from 0 to 1 on finish and decides
 * whether leaving asks for confirmation first.
 */
package com.talletia.cloud.backup.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.section.sectionadapter.SectionedRecyclerViewAdapter;
import com.braranor.base.Helper;
import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.log.ASlog;
import com.braranor.share.ui.widget.CustomDialog;
import com.braranor.weshare.cpnew.evt.EvtCpItemStChanged;
import com.talletia.cloud.autoBackup.AutoBackupUtils;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.module.CloudBackupService;
import com.talletia.cloud.backup.module.entity.CloudTransItem;
import com.talletia.cloud.backup.module.entity.CloudTransParentItem;
import com.talletia.cloud.backup.module.event.EvtComplete;
import com.talletia.cloud.backup.module.event.EvtError;
import com.talletia.cloud.backup.ui.adapter.CloudTransItemSection;
import com.talletia.cloud.backup.ui.adapter.CloudTransTopSection;
import com.talletia.cloud.utils.CloudBackupConst;
import com.talletia.cloud.utils.CloudBackupStatusHelper;
import com.talletia.cloud.utils.CloudBackupUtils;
import com.talletia.cloud.utils.PreferenceUtils;
import com.talletia.mifavor.androidx.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudBackupTransActivity extends BaseCloudBackupActivity {

  private static final String TAG = "CloudTransActivity";
  /**
   * Cancel-confirmation dialog, kept in a field so showCancelDialog can refuse to open a second
   * one and onDestroy can dismiss it.
   */
  private CustomDialog dialog;

  private RecyclerView transList;
  private Button endButton;
  private Button continueButton;
  private View continueLayout;
  private LinearLayout headLayout;
  /**
   * Items of the current engine, set when the service binds. While this is null, end and back skip
   * the cancel dialog and go straight to the main screen.
   */
  private List<CloudTransItem> transItems;
  private SectionedRecyclerViewAdapter adapter;
  private CloudTransTopSection.CpTransTopViewHolder topViewHolder;
  private Toolbar toolbar;
  /**
   * 0 while a transfer is in progress and 1 once onTransferFinished has run; no other value is
   * assigned.
   */
  int syncState = 0;
  /**
   * Item clicks only refresh the whole adapter; the position is logged but not otherwise used.
   */
  private CloudTransItemSection.OnRecyclerViewListener onRecyclerViewListener =
      new CloudTransItemSection.OnRecyclerViewListener() {
        @Override
        public void onItemClick(View view, int position) {
          ASlog.d(TAG, "onItemClick:" + position);
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      };
  private int mode = 1;
  private boolean titleEnabled = true;
  /**
   * Static, so the mode last read by readBackupFlag is shared by every instance and outlives this
   * activity; it defaults to backup.
   */
  public static boolean isBackup = true; //true;-- backup; false -- restore

  @Override
  protected void onWiFiDisconnected() {

  }

  /**
   * Stops the engine's transfer and puts the screen into its finished state without leaving, so
   * the user then leaves through the Finish button. With no service or no items yet, it goes to
   * the main screen at once.
   */
  private void resumeTransfer() {
    if (getCloudBackupService() != null && transItems != null) {
      getCloudBackupService().stopTransfer();
      onTransferFinished();
    } else {
      returnToMain();
    }
  }

  /**
   * Returns early while the dialog is already showing, so repeated back or end presses open only
   * one dialog. The message depends on isBackup.
   */
  private void showCancelDialog() {
    if (dialog != null && dialog.isShowing()) {
      return;
    }

    int hintMsgId = R.string.cancel_hint_msg;
    if (!isBackup) {
      hintMsgId = R.string.cancel_hint_msg_restore;
    }
    dialog = new CustomDialog().createDefault(this);
    // The positive button carries the "no" text and only closes the dialog, while the negative
    // "yes" button confirms the cancel.
    dialog.setTitle(getString(R.string.prompt))
        .setMessage(getString(hintMsgId))
        .setPositiveButtonText(getString(R.string.zas_no), this::onDismissClicked)
        .setNegativeButtonText(getString(R.string.zas_yes), this::onConfirmCancel)
        .setOnCancelListener(this::onDialogCancel);
    dialog.build();
  }

  /**
   * Clears the service's transfer data, if bound, and stores the current time under "upload_time" before
   * leaving. CLEAR_TOP brings an existing main activity forward instead of stacking a new one.
   */
  private void returnToMain() {
    if (getCloudBackupService() != null) {
      getCloudBackupService().getCurrentEngine().destroy();
    }
    long uploadTime = System.currentTimeMillis();
    PreferenceUtils.setLongPreference(getApplicationContext(), "upload_time", uploadTime);
    Intent cloudIntent = new Intent();
    cloudIntent.setClass(getApplicationContext(), CloudBackUpMainActivity.class);
    cloudIntent.putExtra("isBackup", isBackup);
    cloudIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(cloudIntent);
    finish();
  }

  /**
   * Must run after transItems is set and the views are bound, because rebuildSections creates the
   * adapter that the list is given.
   */
  private void initRecyclerView() {
    rebuildSections(transItems);
    transList.setLayoutManager(new LinearLayoutManager(this));
    transList.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }

  /**
   * In backup mode the cancel is first recorded as a failed backup with code 3003, and then
   * resumeTransfer stops the transfer.
   */
  private void onConfirmCancel(View view) {
    if (isBackup) {
      CloudBackupStatusHelper.getInstance()
          .updateLastBackupStatus(false, CloudBackupStatusHelper.BACKUP_STATUS.BACKUP_FAILED,
              3003);
    }
    dialog.dismiss();
    resumeTransfer();
  }

  /**
   * Phones keep the layout width. On tablets the end button gets a fixed 348 px while the continue
   * row is shown beside it, and otherwise takes the dimension resource.
   */
  private void setButtonWide(boolean isBig) {
    if (!Helper.isTablet()) {
      return;
    }
    if (isBig) {
      ViewGroup.LayoutParams layoutParams = endButton.getLayoutParams();
      layoutParams.width = 348;
      endButton.setLayoutParams(layoutParams);
    } else {
      ViewGroup.LayoutParams layoutParams = endButton.getLayoutParams();
      layoutParams.width =
          getResources().getDimensionPixelOffset(R.dimen.trans_activity_button);
      endButton.setLayoutParams(layoutParams);
    }
  }

  /**
   * Handler for the continue button in the network dialog. It hides the continue row, stores the
   * network type the user accepted on the service, and then calls pauseTransfer.
   */
  private void onContinueWithNetwork(CustomDialog dialog, CloudBackupConst.NETWORK_TYPE type,
      View view) {
    dialog.dismiss();
    continueLayout.setVisibility(View.GONE);
    setButtonWide(false);
    getCloudBackupService().setNetworkType(type);
    getCloudBackupService().pauseTransfer();
  }

  /**
   * Called after binding and on every engine event. It redraws the header from the engine's top
   * item, and states 1000 or 2000 put the screen into its finished state and clear the service
   * notification.
   */
  private void refreshStatus() {
    if (topViewHolder != null) {
      topViewHolder.updateViews();
    }

    if (!titleEnabled) {
      if (!TextUtils.isEmpty(topViewHolder.getPartTitleTextValue())) {
        toolbar.setTitle(topViewHolder.getPartTitleTextValue());
      } else {
        toolbar.setTitle(R.string.zas_main_item_syn);
      }
    }

    if (topViewHolder.getItem() != null) {
      if (topViewHolder.getItem().getState() == 1000
          || topViewHolder.getItem().getState() == 2000) {  // backup or restore is finished
        onTransferFinished();
        getCloudBackupService().clearNotification();
        // Success is recorded, and the auto-backup success time and never-backup flag are updated,
        // only in backup mode with state 1000; state 2000 finishes without recording anything.
        if (isBackup && topViewHolder.getItem().getState() != 2000) {
          CloudBackupStatusHelper.getInstance()
              .updateLastBackupStatus(false, CloudBackupStatusHelper.BACKUP_STATUS.BACKUP_SUCCESS);
          AutoBackupUtils.setLastCloudBackupSuccessTime(this, System.currentTimeMillis());
          AutoBackupUtils.clearNeverBackup(this);
        }
      }
    }
  }

  /**
   * rebuild the sections of the adapter from cpItems
   */
  private void rebuildSections(List<CloudTransItem> cpItems) {
    // The end-button container is made visible only when there are items; in the empty case its
    // visibility is left as it was.
    RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.cp_trans_btn);
    if (cpItems != null && !cpItems.isEmpty()) {
      ASlog.d(TAG, "resetAdapter: cpItems size: " + cpItems.size());
      relativeLayout.setVisibility(View.VISIBLE);
      // Reuses the adapter already attached to the list and drops its sections, so a rebuild keeps
      // the same adapter instance.
      if (adapter == null) {
        adapter = new SectionedRecyclerViewAdapter();
      } else {
        adapter.removeAllSections();
      }
      // Sections are collected first and added to the adapter after the loop, in the order in
      // which their parents first appear.
      List<CloudTransItemSection> sectionList = new ArrayList<>();
      List parentIds = new ArrayList<>();
      CloudTransItemSection subSection = null;
      CloudTransParentItem parentItem = null;
      //set child items
      for (CloudTransItem item : cpItems) {
        // Items without a parent belong to no section and are not shown.
        if (null == item.getParent()) {
          continue;
        }

        // An item whose parent uuid was seen before joins the section created last, not a section
        // looked up by uuid. Grouping is therefore right only when items of one parent arrive
        // together; for example, parents A, A, B, A put the last A item into B's section.
        if (parentIds.contains(item.getParent().getUuid()) && subSection != null) {
          item.setParentItem(parentItem);
          subSection.addItem(item);
          ASlog.d(TAG,
              "subSection.add cur parent id:" + item.getParent().getUuid()
                  + "--parent item type:" + item.getParent().getType()
                  + "--cur type:" + item.getItemType());
          continue;
        }

        parentIds.add(item.getParent().getUuid());
        parentItem = item.getParent();
        // Highlight flag: set for parent type 1 in both modes and for type 150 only when
        // restoring.
        boolean isNedLight = item.getParent().getType() == 1
            || (item.getParent().getType() == 150 && !isBackup);
        // Only parent type 96 gets the four-argument section, which is also told the
        // backup/restore mode.
        if (item.getParent().getType() == 96) {
          subSection = new CloudTransItemSection(this, parentItem, isNedLight, isBackup);
        } else {
          subSection = new CloudTransItemSection(this, parentItem, isNedLight);
        }
        subSection.setOnRecyclerViewListener(onRecyclerViewListener);
        sectionList.add(subSection);
        subSection.addItem(item);
      }

      for (CloudTransItemSection s : sectionList) {
        adapter.addSection(s.getSectionTag(), s);
      }

    } else {
      // With no items, a fresh empty adapter is made and the end button reads Finish straight
      // away.
      adapter = new SectionedRecyclerViewAdapter();
      endButton.setText(R.string.FinishButton);
    }
  }

  /**
   * Phones are held in portrait; tablets keep the orientation rules that already apply.
   */
  private void lockOrientation() {
    if (!Helper.isTablet()) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }

  /**
   * Continue-button handler with three outcomes. With no network it shows a toast and does
   * nothing; on unmetered Wi-Fi it calls pauseTransfer directly; on metered Wi-Fi or mobile data
   * it first asks, and only the dialog's continue button goes on.
   */
  private void checkNetworkAndContinue() {
    // no network
    if (!CloudBackupUtils.isNetworkConnected(CloudBackupTransActivity.this)) {
      Toast.makeText(CloudBackupTransActivity.this, R.string.no_network_please_check,
          Toast.LENGTH_SHORT)
          .show();
      return;
    }

    // wifi without flow limit
    if (WifiMangerUtil.isWifiConnected(CloudBackupTransActivity.this)
        && !WifiMangerUtil.isWifiMetered(CloudBackupTransActivity.this)) {
      getCloudBackupService().pauseTransfer();
      return;
    }

    // metered
    CloudBackupConst.NETWORK_TYPE network = CloudBackupConst.NETWORK_TYPE.DATA;
    if (WifiMangerUtil.isWifiMetered(CloudBackupTransActivity.this)) {
      network = CloudBackupConst.NETWORK_TYPE.METERED_WIFI;
    }

    // ask before continuing on a metered network
    String promptStr;
    if (WifiMangerUtil.isWifiMetered(CloudBackupTransActivity.this)) {
      if (isBackup) {
        promptStr = getString(R.string.metered_wifi_prompt_backup);
      } else {
        promptStr = getString(R.string.metered_wifi_prompt_restore);
      }
    } else {
      if (isBackup) {
        promptStr = getString(R.string.data_network_prompt_backup);
      } else {
        promptStr = getString(R.string.data_network_prompt_restore);
      }
    }
    // The prompt's first format placeholder is filled with an empty string, and then every
    // two-space run is removed.
    String contentMsg = String.format(promptStr, "").replace("  ", "");
    // A local dialog, separate from the cancel-dialog field; its "next time" button only closes
    // it.
    CustomDialog dialog = new CustomDialog().createDefault(CloudBackupTransActivity.this);
    dialog.setTitle(getString(R.string.prompt))
        .setMessage(contentMsg)
        .setPositiveButtonText(getString(R.string.next_time),
            (v -> dismissDialog(dialog, v)));

    String negativeBtnStr = getString(R.string.continue_backup);
    if (!isBackup) {
      negativeBtnStr = getString(R.string.continue_restore);
    }
    CloudBackupConst.NETWORK_TYPE finalNetwork = network;
    dialog.setNegativeButtonText(negativeBtnStr,
        (v) -> onContinueWithNetwork(dialog, finalNetwork, v))
        .build();
  }

  /**
   * Entry point for other screens; the flag travels as the "isBackup" extra that onCreate reads.
   */
  public static void launch(Context context, boolean isBackup) {

    Intent intent = new Intent(context, CloudBackupTransActivity.class);
    intent.putExtra("isBackup", isBackup);
    context.startActivity(intent);
  }

  /**
   * Marks the run as done. syncState 1 lets end and back leave without asking, the end button
   * reads Finish, the continue row hides, and the screen may turn off again.
   */
  private void onTransferFinished() {
    syncState = 1;
    endButton.setText(R.string.FinishButton);
    continueLayout.setVisibility(View.GONE);
    setButtonWide(false);
    clearKeepScreenOn();
  }

  /**
   * Relies on bindViews having created topViewHolder. The title follows the service's own mode
   * rather than isBackup.
   */
  @Override
  protected void onCloudServiceBound() {
    super.onCloudServiceBound();
    ASlog.d(TAG, "onBindCloudService");
    //set title
    if (getCloudBackupService().isBackupMode()) {
      setTitleRes(R.string.zas_main_item_syn);
    } else {
      setTitleRes(R.string.restore_from_cloud);
    }
    setTitleBarEnabled(true);

    if (getCloudBackupService().getCurrentEngine().getTopItem() != null) {
      topViewHolder.setItem(getCloudBackupService().getCurrentEngine().getTopItem(), isBackup);
      topViewHolder.updateViews();
    }
    transItems = getCloudBackupService().getCurrentEngine().getTransItems();

    initRecyclerView();
    refreshStatus();
  }

  @Override
  protected void onWiFiConnected() {
    // On a Wi-Fi connect while the service runs, the continue row is hidden again; the transfer
    // itself is not touched here.
    if (getCloudBackupService() != null && CloudBackupService.isRunning()) {
      continueLayout.setVisibility(View.GONE);
      setButtonWide(false);
    }
  }

  /**
   * Both counters return 0 before the service is bound.
   */
  public int getTotalCount() {
    if (getCloudBackupService() == null ) {
      return 0;
    }
    return getCloudBackupService().getCurrentEngine().getTotalSize();
  }

  public int getCompletedCount() {
    if (getCloudBackupService() == null) {
      return 0;
    }
    return getCloudBackupService().getCurrentEngine().getFinishCount();
  }

  /**
   * Wires the buttons and creates the header holder; every later use of topViewHolder, endButton
   * or continueLayout depends on this having run.
   */
  protected void bindViews() {
    transList = (RecyclerView) findViewById(R.id.cp_trans_list);
    endButton = findViewById(R.id.cp_end);
    endButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CloudBackupTransActivity.this.onEndClicked();
      }
    });

    continueLayout = findViewById(R.id.rl_btn_continue);
    continueButton = findViewById(R.id.btn_continue);
    continueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CloudBackupTransActivity.this.checkNetworkAndContinue();
      }
    });

    headLayout = findViewById(R.id.head_layout);
    topViewHolder = new CloudTransTopSection.CpTransTopViewHolder(headLayout);
    topViewHolder.setActivity(CloudBackupTransActivity.this);
  }

  /**
   * While the run is in progress and items are known, asks before cancelling; otherwise it leaves
   * at once.
   */
  private void onEndClicked() {
    if (syncState == 0 && transItems != null) {
      showCancelDialog();
    } else {
      returnToMain();
    }
  }

  /**
   * Makes the same decision as the end button: syncState is only ever 0 or 1, so != 1 is the same
   * as == 0.
   */
  @Override
  public void onBackPressed() {
    if (syncState != 1 && transItems != null) {
      showCancelDialog();
    } else {
      returnToMain();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    setButtonWide(false);
    ASlog.d(TAG, "onConfigurationChanged");
  }

  /**
   * Order matters: isBackup is read before the views and events use it, and bindViews comes before
   * EventBus registration because the handlers touch continueLayout and topViewHolder.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ASlog.d(TAG, "onCreate");
    setContentView(R.layout.activity_cloud_trans_activity);
    lockOrientation();
    readBackupFlag(getIntent());
    keepScreenOn();

    bindViews();
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ASlog.d(TAG, "onDestroy");
    if (dialog != null) {
      dialog.dismiss();
    }

    dialog = null;
    EventBus.getDefault().unregister(this);
    clearKeepScreenOn();

  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvtComplete(EvtComplete event) {
    ASlog.d(TAG, "onEvtComplete");
    refreshStatus();
  }

  /**
   * State 210 records a started backup in either mode before the usual refresh.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvtCpItemStChanged(EvtCpItemStChanged event) {
    if (210 == event.getState()) {
      CloudBackupStatusHelper.getInstance()
              .updateLastBackupStatus(false, CloudBackupStatusHelper.BACKUP_STATUS.START_BACKUP);
    }
    refreshStatus();
  }

  /**
   * In backup mode every error is recorded as a failed backup with the event's code. Codes 2002
   * and 2003 show the continue row and widen the end button, and any other code refreshes the
   * status and hides the row.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvtError(EvtError event) {
    ASlog.d(TAG, "onEvtError");
    if (isBackup) {
      CloudBackupStatusHelper.getInstance()
          .updateLastBackupStatus(false, CloudBackupStatusHelper.BACKUP_STATUS.BACKUP_FAILED,
              event.errorCode);
    }
    // network lost or changed: offer to continue
    if ((event.errorCode == 2002)
        || (event.errorCode == 2003)) {
      continueLayout.setVisibility(View.VISIBLE);
      setButtonWide(true);
    } else {
      refreshStatus();
      continueLayout.setVisibility(View.GONE);
      setButtonWide(false);
    }

  }

  @Override
  protected void onPause() {
    super.onPause();
    ASlog.d(TAG, "onPause");
  }

  @Override
  protected void onResume() {
    super.onResume();
    ASlog.d(TAG, "onResume");
  }

  private void onDismissClicked(View v) {
    dialog.dismiss();
  }

  private void onDialogCancel(View v) {
    dialog.dismiss();
  }

  private static void dismissDialog(CustomDialog dialog, View v) {
    dialog.dismiss();
  }

  /**
   * A missing extra means backup, and a null intent leaves the static flag as it was.
   */
  private void readBackupFlag(Intent intent) {
    if (intent != null) {
      isBackup = intent.getBooleanExtra("isBackup", true);
    }
  }
}
