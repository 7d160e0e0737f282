/*
 * Runs a settings backup or restore through a system service and blocks the caller until a
 * listener callback reports the result or the poll budget runs out. backup2 and restore reset the
 * shared busy and success flags, start the service call with a fresh BackupListener, then poll
 * busy. Each new listener registers itself in listener, and callbacks from any older listener are
 * ignored, so a late reply cannot change a newer call's outcome. On backup completion the listener
 * uses root to copy descript.xml and settings.xml into backupPath and, for app-data paths, to
 * change their owner.
 */
package com.braranor.backup.format.file;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.braranor.log.ASlog;
import com.braranor.rootmgr.IRoot;
import com.braranor.rootmgr.RootWraper;
import com.talletia.settings.backup.IBackupStatusListener;
import com.talletia.settings.backup.SettingsBackupService;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class SettingsBackupHelper {
  String tag = "ZBackup";
  private int retryCount = 5;
  private int sleepInterval = 1000;
  /**
   * busy and success are volatile because binder callback threads write them while the caller's
   * thread polls them.
   */
  private volatile boolean busy = false;
  private volatile boolean success = false;
  private volatile BackupListener listener;
  
  private String backupPath;
  private Context context;

  public SettingsBackupHelper(Context context) {
    this.context = context;
  }

  /**
   * Polls until the listener clears busy or the retries run out. Each call gets its own budget of
   * 5 × 1000 ms. On timeout, success stays false.
   */
  private void waitForCompletion() {
    int retries = retryCount;
    // busy is rechecked before each sleep, so a callback landing mid-sleep is noticed up to one
    // interval later.
    while (retries-- > 0 && busy) {
      try {
        Thread.sleep(sleepInterval);
      } catch (Exception e) {
        // An interrupted sleep is only logged; the loop continues and the retry is still spent.
        ASlog.errorWithThrowable("SettingsBackupHelper", "backup() wait failed", e);
      }
    }
  }

  /**
   * False if the service refuses to start or no completion callback arrives within the wait.
   */
  public boolean backup2(String path) {
    busy = true;
    success = false;
    backupPath = path;
    // If startBackup returns false, no wait happens and success stays false while busy stays true.
    if (SettingsBackupService.getInstance().startBackup(0, tag, new BackupListener())) {
      waitForCompletion();
    }

    return success;
  }

  public boolean restore(String path) {
    busy = true;
    success = false;
    backupPath = path;

    // If the directory holds a single entry, restore from that subdirectory.
    File file = new File(path);
    // Example: a directory holding only the subdirectory x restores from path/x; a lone plain file
    // leaves path unchanged. backupPath keeps the original path either way.
    if (file.isDirectory() && file.listFiles() != null && file.listFiles().length == 1) {
      for (File one : file.listFiles()) {
        if (one.isDirectory()) {
          path = one.getAbsolutePath();
        }
      }
    }

    if (SettingsBackupService.getInstance().startRestore(0, tag, path, new BackupListener())) {
      waitForCompletion();
    }

    return success;
  }

  class BackupListener extends IBackupStatusListener.Stub {
    /**
     * Root handle used for copying files and changing their owner.
     */
    IRoot root = null;

    public BackupListener() {
      this.root = RootWraper.getRoot(context);
      listener = this;
    }

    /**
     * Returns 0, or 8194 when the uid lookup or chown fails; only paths under /data/ or the cloud
     * app's external folder are chowned to this app's uid, others pass untouched.
     */
    private int verifyPath(String path) {
      if (path.startsWith("/data/") || path.contains("Android/data/com.talletia.cloud/")) {
        String toUid;
        try {
          String appPkg = context.getPackageName();
          ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
              appPkg, PackageManager.GET_ACTIVITIES);
          toUid = Integer.toString(appInfo.uid);
        } catch (Exception e) {
          return 8194;
        }

        synchronized (this) {
          if (root.changeOwner(toUid, path) != 0) {
            return 8194;
          }
        }
      }

      return 0;
    }

    @Override
    public synchronized void onBackupCompleted(int token, String dataFile) throws RemoteException {
      int retValue = 0;
      ASlog.debugTagged("SettingsBackupHelper", "onBackupCompleted() token=" + token + ",dataFile=" + dataFile);
      // Ignores callbacks from a listener that a newer call has replaced.
      if (listener != this) {
        return;
      }

      // delete temp backup file 
      FileUtils.deleteQuietly(new File(backupPath));

      // re-create it.
      File backupDir = new File(backupPath);
      if (!backupDir.exists()) {
        backupDir.mkdirs();
      }

      String fileDescript =  dataFile + "/" + "descript.xml";

      // Copy results add into retValue and verifyPath runs only while the total is zero, so after
      // a failed descript.xml copy settings.xml is still copied but not chowned.
      retValue += root.copyPath(fileDescript, backupPath);
      if (retValue == 0) {
        retValue += verifyPath(backupPath + "/" + "descript.xml");
      }

      retValue += root.copyPath(dataFile + "/" + "settings.xml", backupPath);
      if (retValue == 0) {
        retValue += verifyPath(backupPath + "/" + "settings.xml");
      }

      if (retValue == 0) {
        success = true;
      } else {
        success = false;
      }

      // busy is cleared last, after success is written, so the polling caller never reads a stale
      // success once busy turns false.
      busy = false;
    }

    @Override
    public synchronized void onRestoreFailed(int token, String errorMessage) throws RemoteException {
      ASlog.debugTagged("SettingsBackupHelper", "onRestoreFailed() token=" + token + ",message=" + errorMessage);
      if (listener != this) {
        return;
      }
      busy = false;
    }

    @Override
    public synchronized void onRestoreCompleted(int token) throws RemoteException {
      ASlog.debugTagged("SettingsBackupHelper", "onRestoreCompleted() token=" + token);
      if (listener != this) {
        return;
      }
      busy = false;
      success = true;
    }

    @Override
    public synchronized void onBackupFailed(int token, String errorMessage)
        throws RemoteException {
      ASlog.debugTagged("SettingsBackupHelper", "onBackupFailed() token=" + token + ",message=" + errorMessage);
      if (listener != this) {
        return;
      }
      busy = false;
    }

    @Override
    public void onProgressChanged(int token, int percent, int sum, String message) throws RemoteException {
      ASlog.debugTagged("SettingsBackupHelper", "onProgressChanged() token=" + token + ",current=" + percent + ",total=" + sum + ",desc=" + message);
    }
  }
}
