/*
 * Wakes on a broadcast and either rebroadcasts the auto backup switch state when the switch is
 * off, or, when it is on, enqueues AutoBackupJobService provided a backup is due and none is
 * running or already scheduled. After enqueueing it marks the pending backup with
 * setAutoBackupTmpJudge.
 */
package com.talletia.cloud.autoBackup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.braranor.log.ASlog;
import com.talletia.cloud.autoBackup.AutoBackupEngine;
import com.talletia.cloud.autoBackup.AutoBackupJobService;
import com.talletia.cloud.autoBackup.AutoBackupUtils;
import com.talletia.cloud.utils.PreferenceUtils;

public class AutoBackupReceiver extends BroadcastReceiver{

    /**
     * All three conditions must hold: the due time from AutoBackupUtils, no backup in progress in
     * AutoBackupEngine, and the job service not already running.
     */
    private boolean canStartAutoBackup(Context context) {
        boolean isTimeUp = AutoBackupUtils.isAutoBackupTimeUp(context);
        ASlog.d("AutoBackupReceiver","canStartAutoBackup:" +
                "--isAutoBackupTimeUp:" + isTimeUp +
                "--isBackuping:"+AutoBackupEngine.isBackuping+
                "--hasScheduled:"+ AutoBackupJobService.running);
        return (isTimeUp&&!AutoBackupEngine.isBackuping &&
                !AutoBackupJobService.running);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ASlog.d("AutoBackupReceiver", "wake up cloud backup onReceiver:" + intent.getAction());
        // Uses the literal key that AutoBackupUtils keeps privately, so both must name the same
        // preference.
        boolean isAutoBackupOn = PreferenceUtils.getBooleanPreference(context.getApplicationContext(),
                "auto_cloud_backup_switch", false);
        if (!isAutoBackupOn) {
            AutoBackupUtils.notifyPushSwitch(context);
        } else if(canStartAutoBackup(context)){
            JobIntentService.enqueueWork(context,
                    AutoBackupJobService.class, AutoBackupJobService.jobId, new Intent());
            // The flag is set only after the work is enqueued and only on this path.
            AutoBackupUtils.setAutoBackupTmpJudge(context, true);
        }
    }
}
