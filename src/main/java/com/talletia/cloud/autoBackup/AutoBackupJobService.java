/*
 * Runs an automatic cloud backup for each work item: onHandleWork creates a latch, starts
 * AutoBackupEngine and blocks the JobIntentService worker thread until onBackupResult or onDestroy
 * counts the latch down. Platform backup helpers are connected on Android R and S and later before
 * the run, and disconnected in onDestroy when the app is in the background. The static running
 * flag is set by onHandleWork and cleared here and by the engine's stopJob.
 */
package com.talletia.cloud.autoBackup;

import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.util.concurrent.CountDownLatch;

import cn.dradaria.databackup.newsolution.engine.BackupClient;

import com.braranor.log.ASlog;
import com.talletia.cloud.utils.CloudBackupUtils;
import com.talletia.settings.backup.SettingsBackupService;

public class AutoBackupJobService extends JobIntentService implements AutoBackupCallback {
    private AutoBackupEngine engine;
    /**
     * Volatile because it is written on the worker thread and counted down from the result
     * callback or onDestroy.
     */
    private volatile CountDownLatch backupDone;

    public static int jobId = 1112;
    public static boolean running;

    @Override
    public void onCreate() {
        ASlog.debug("AutoBackupJobService", "autobackup service-onCreate");
        super.onCreate();
    }

    /**
     * BackupClient is used only from API level S and the settings backup service from level R,
     * matching startBackupServices.
     */
    private void stopBackupServices() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            BackupClient.getInstance().destroy();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SettingsBackupService.getInstance().disconnect();
        }
    }

    private void startBackupServices() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            BackupClient.getInstance().init();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SettingsBackupService.getInstance().connect(this);
        }
    }

    private void startAutoBackup() {
        if (engine == null) {
            engine = new AutoBackupEngine(this);
        }
        startBackupServices();
        // This returns as soon as the engine has started its asynchronous steps; onHandleWork waits
        // for the result, which arrives later through onBackupResult.
        engine.startAutoBackup(this);
    }

    //Engine回调
    @Override
    public void onBackupResult(boolean result) {
        // Cleared first so later results from this engine are not delivered here until
        // startAutoBackup sets the callback again.
        engine.setCallback(null);
        ASlog.debug("AutoBackupJobService", "autobackup service-onFinish");
        AutoBackupJobService.running = false;
        // Read once into a local so the null check and countDown use the same latch.
        CountDownLatch done = backupDone;
        if (done != null) {
            done.countDown();
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        ASlog.debug("AutoBackupJobService", "autobackup service-onHandleWork:");
        CountDownLatch done = new CountDownLatch(1);
        backupDone = done;
        AutoBackupJobService.running = true;
        // A run already in progress makes the engine return without a result, so there is nothing to wait for.
        boolean idle = !AutoBackupEngine.isBackuping;
        startAutoBackup();
        try {
            if (idle) done.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it after the wait ends
            // early.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AutoBackupJobService.running = false;
        if (engine != null) {
            engine.setCallback(null);
            engine.releaseAccountPresenter();
        }
        if (backupDone != null) {
            backupDone.countDown(); // no result reaches a destroyed service, so its work stops waiting
        }
        // Helpers stay connected while the app is in the foreground.
        if (!CloudBackupUtils.isForeground()) {
            stopBackupServices();
        }
        ASlog.debug("AutoBackupJobService", "autobackup service-onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ASlog.debug("AutoBackupJobService", "autobackup service-onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
}
