/*
 * Provides the shared lifecycle for the cloud backup screens. onCreate calls setupActivity, which
 * registers a connectivity receiver and a close-all receiver, binds CloudBackupService for three
 * specific subclasses, styles the system bars and, for screens other than CloudBackUpMainActivity,
 * creates an AccountPresenter. Connectivity broadcasts are passed to the abstract onWiFiConnected
 * and onWiFiDisconnected hooks. After a pause, onResume sends a screen with no signed-in account
 * back to CloudBackUpMainActivity. onDestroy undoes everything setupActivity set up, and
 * permission results are forwarded to ZPermissions.
 */
package com.talletia.cloud.backup.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import com.braranor.base.FragmentActivityZTE;
import com.braranor.base.Helper;
import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.log.ASlog;
import com.braranor.weshare.activity.permmgr.ApplicationUtil;
import com.braranor.weshare.per.ZPermissions;
import com.util.Utils;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.module.CloudBackupService;
import com.talletia.cloud.utils.CloudBackupUtils;
import com.talletia.zcloud.account.AccountPresenter;

public abstract class BaseCloudBackupActivity extends FragmentActivityZTE {
  /**
   * Created lazily on the first registration and unregistered in onDestroy.
   */
  private NetworkChangeReceiver networkChangeReceiver;

  /**
   * Any broadcast of "cloud_close_app_action" finishes this screen, so every open screen based on
   * this class closes together.
   */
  private BroadcastReceiver closeAppReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      ASlog.debugTagged("BaseCloudBackupActivity", "mCloseAppReceiver");
      BaseCloudBackupActivity.this.finish();
    }
  };

  /**
   * Remains null for CloudBackUpMainActivity; subclasses use it for account queries.
   */
  protected AccountPresenter accountPresenter;

  /**
   * A non-null connection means a bind was requested. cloudBackupService is set only after
   * onServiceConnected and is cleared again on disconnect.
   */
  private ServiceConnection cloudServiceConnection;
  private CloudBackupService cloudBackupService;

  /**
   * Set in onPause and cleared at the end of onResume, so the account check skips the first resume
   * after onCreate.
   */
  private boolean wasPaused;

  /**
   * Only the three listed subclasses bind the backup service; every other screen skips it.
   */
  private boolean needStartService() {
    boolean result = false;
    if (this instanceof SelectCloudBackupActivity
        || this instanceof CloudBackupTransActivity
        || this instanceof CloudBackupHistoryDetailsActivity) {
      result = true;
    }
    ASlog.debugTagged("BaseCloudBackupActivity", "needStartService:" + result);
    return result;
  }

  /**
   * Called once per onCreate. The close receiver is registered with RECEIVER_EXPORTED, so it
   * accepts the action from senders outside this app.
   */
  private void registerReceivers() {
    IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    if (networkChangeReceiver == null) {
      networkChangeReceiver = new NetworkChangeReceiver();
    }
    registerReceiver(networkChangeReceiver, intentFilter);

    IntentFilter closeFilter = new IntentFilter("cloud_close_app_action");
    registerReceiver(closeAppReceiver, closeFilter, Context.RECEIVER_EXPORTED);
  }

  /**
   * The null check lets this run on screens that never bound, and clearing the field prevents a
   * second unbind.
   */
  private void unbindCloudService() {
    ASlog.debugTagged("BaseCloudBackupActivity", "unBindCloudService");
    if (cloudServiceConnection != null) {
      unbindService(cloudServiceConnection);
      cloudServiceConnection = null;
    }
  }

  /**
   * The account presenter is created after the receivers and binding, and it is skipped on the
   * main screen, which does its own account handling.
   */
  private void setupActivity() {
    registerReceivers();
    bindCloudService();
    setStatusBarStyle();
    if (!(this instanceof CloudBackUpMainActivity)) {
      accountPresenter = new AccountPresenter(this,true,0);
      accountPresenter.bindShareService();
    }
  }



  /**
   * Returns early when this screen does not need the service or a bind is already pending.
   * Otherwise it starts the service when isRunning reports false and then binds. On connect, the
   * binder is cast to CloudBackupService.MyBinder before the onCloudServiceBound hook runs. On
   * disconnect, the hook runs before the field is cleared, so an override can still reach the
   * service.
   */
  private void bindCloudService() {
    if (!needStartService()) {
      return;
    }
    if (cloudServiceConnection != null) {
      return;
    }

    if (!CloudBackupService.isRunning()) {
      CloudBackupService.startBackupService(this);
    }

    cloudServiceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        BaseCloudBackupActivity.this.cloudBackupService =
            ((CloudBackupService.MyBinder) iBinder).getService();
        onCloudServiceBound();
      }

      @Override public void onServiceDisconnected(ComponentName componentName) {
        onCloudServiceUnbound();
        cloudBackupService = null;
      }
    };
    Intent serviceIntent = new Intent(this, CloudBackupService.class);
    bindService(serviceIntent, cloudServiceConnection, Context.BIND_AUTO_CREATE);
  }

  /**
   * These hooks are driven by general connectivity from CloudBackupUtils.isNetworkConnected; the
   * Wi-Fi check result is only logged.
   */
  protected abstract void onWiFiConnected();

  protected abstract void onWiFiDisconnected();

  /**
   * Default hooks only log; subclasses override them to react to the service.
   */
  protected void onCloudServiceUnbound() {
    ASlog.debugTagged("BaseCloudBackupActivity", "onUnBindCloudService");
  }

  protected void onCloudServiceBound() {
    ASlog.debugTagged("BaseCloudBackupActivity", "onBindCloudService");
  }

  private class NetworkChangeReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      boolean isConnected = CloudBackupUtils.isNetworkConnected(context);
      boolean curWiFi = WifiMangerUtil.isWifiConnected(context);
      ASlog.debugTagged("BaseCloudBackupActivity",
          "NetworkRecerver:" + intent.getAction() + ",isConnected:" + isConnected + "--curWiFi:"
              + curWiFi);
      if (isConnected) {
        onWiFiConnected();
      } else {
        onWiFiDisconnected();
      }
    }
  }

  /**
   * Sets the title and up-arrow icon, switches to wide mode in landscape or on tablets, and then
   * forces the toolbar height to the actionbar_height dimension. It requires the layout to be set
   * and a support action bar to exist.
   */
  protected void setupActionBar(String title) {
    super.setToolbarTitle(title);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeAsUpIndicator(R.drawable.ico_arrow_back);
    if (Utils.isLandscape(this) || Helper.isTablet()) {
      setWideMode(true);
    }
    View toolbar = getWindow().getDecorView().findViewById(R.id.base_sink_toolbar);
    ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
    lp.height = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
    toolbar.setLayoutParams(lp);
  }


  /**
   * 根据桌面版本设置状态栏和导航栏的颜色与样式。
   */
  public void setStatusBarStyle() {
    ASlog.errorTagged("BaseCloudBackupActivity", "aaaa SDK_INT " + Build.VERSION.SDK_INT);
    Window window = getWindow();
    View decorView = window.getDecorView();
    // The launcher version code selects one of four branches. Above 50000, light bar icons apply
    // only outside night mode, and both bars are colored. Above 40000, the status bar icons are
    // light and both bars are colored. Above 0, the same applies with one extra visibility flag.
    // At 0 or less, only the status bar is styled.
    int color = getResources().getColor(R.color.zas_bg_fafafa);
    int launcherVersion = ApplicationUtil.getVersionCode(this, "com.talletia.mifavor.launcher");
    if (launcherVersion > 50000) {

      if ((getResources().getConfiguration().uiMode
          & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES) {
        decorView.setSystemUiVisibility(
            decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        decorView.setSystemUiVisibility(
            decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
      }

      window.setStatusBarColor(color);
      window.setNavigationBarColor(color);
    } else if (launcherVersion > 40000) {
      decorView.setSystemUiVisibility(
          decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
      window.setStatusBarColor(color);
      window.setNavigationBarColor(color);
    } else if (launcherVersion > 0) {
      decorView.setSystemUiVisibility(
          decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
      window.setStatusBarColor(color);
      decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x20);
      window.setNavigationBarColor(color);
    } else {
      decorView.setSystemUiVisibility(
          decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
      window.setStatusBarColor(color);
    }
  }

  /**
   * Uses one color for the status bar, navigation bar, its divider and the app bar layout, so the
   * page chrome blends together; the layout must contain base_sink_app_bar_layout.
   */
  public void setSystemBarColor(int color) {
    Window window = getWindow();
    window.setStatusBarColor(color);
    window.setNavigationBarColor(color);
    window.setNavigationBarDividerColor(color);
    window.getDecorView().findViewById(R.id.base_sink_app_bar_layout).setBackgroundColor(color);
  }

  /**
   * Exceptions from ZPermissions are swallowed, so a failure in its handling does not stop the
   * result from reaching the screen.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    try {
      ZPermissions.onActivityResult(requestCode, resultCode, data, this);
    } catch (Exception e) {
      // ignore
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupActivity();
  }

  /**
   * Both receivers are registered unconditionally in onCreate, so both are unregistered here. On
   * CloudBackUpMainActivity accountPresenter is null, so the unbind call throws and the catch only
   * logs it.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(networkChangeReceiver);
    unregisterReceiver(closeAppReceiver);
    removeGlobalLayoutListener();
    unbindCloudService();
    try {
      accountPresenter.unbindShareService();
    } catch (Exception e) {
      ASlog.errorMsg("unBindShareService");
    }
    accountPresenter = null;
    ASlog.debugTagged("BaseCloudBackupActivity", "onDestroy");
  }

  /**
   * The up button calls exitPage, which subclasses may override, and still passes the item to
   * super.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      exitPage();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override protected void onPause() {
    super.onPause();
    wasPaused = true;
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    ZPermissions.onRequestPermissionsResult(requestCode, permissions,grantResults,this);
  }

  /**
   * Only after a pause and only on screens other than the main one: when queryAccount returns
   * null, it opens CloudBackUpMainActivity and closes this screen.
   */
  @Override protected void onResume() {
    super.onResume();
    if (!(this instanceof CloudBackUpMainActivity)) {
      if (wasPaused && accountPresenter!= null && accountPresenter.queryAccount()==null) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), CloudBackUpMainActivity.class);
        startActivity(intent);
        this.finish();
      }
    }
    wasPaused = false;
  }

  /**
   * Default exit just finishes; it is the override point for the up button.
   */
  protected void exitPage() {
    this.finish();
  }

  protected void clearKeepScreenOn() {
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  protected void keepScreenOn() {
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /**
   * Returns null before the bind completes, after a disconnect, and always for screens that
   * needStartService excludes.
   */
  public CloudBackupService getCloudBackupService() {
    return cloudBackupService;
  }

  protected void setTitleRes(int titleRes) {
    setupActionBar(getString(titleRes));
  }
}
