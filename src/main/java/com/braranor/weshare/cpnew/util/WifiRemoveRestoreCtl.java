/*
 * Provides a lazily created shared controller that removes saved Wi-Fi access points by id through
 * WifiBackupInterface, built with the application context.
 */
package com.braranor.weshare.cpnew.util;

import android.content.Context;

import com.braranor.backup.format.vxx.wifi.WifiBackupInterface;
import com.braranor.util.ApplicationHelper;

public class WifiRemoveRestoreCtl {
  private static WifiBackupInterface backupInterface;
  private static WifiRemoveRestoreCtl instance;

  public WifiRemoveRestoreCtl(Context context) {
    // The interface is static, so constructing another instance also replaces it for the shared
    // one.
    backupInterface = new WifiBackupInterface(context);
  }

  public static WifiRemoveRestoreCtl getInstance() {
    if (instance == null) {
      instance = new WifiRemoveRestoreCtl(ApplicationHelper.getContext());
    }
    return instance;
  }

  public void removeWifi(String id) {
    backupInterface.removeWifiAp(id);
  }
}
