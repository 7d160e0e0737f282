/*
 * Decides, when power changes or the job scheduler fires, whether to queue a cloud sync and
 * whether to start auto backup. runPowerJobWork does nothing while the game flag is set. Otherwise
 * it starts SyncTask on its own thread and checks backup on the calling thread. SyncTask requires
 * a twelve-hour gap since the last recorded sync, an hour outside the idle window, an existing
 * account and Wi-Fi. When all hold, it enqueues a job to the sync service and records the time.
 */
package cn.dradaria.cloud;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.app.JobIntentService;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.mode.power.PowerUtil;
import cn.dradaria.cloud.net.NetCtrl;
import cn.dradaria.cloud.sync.service.SyncBatteryManager;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

import java.util.Date;

public class PowerJobWork {
    public void runPowerJobWork(Context context){
        boolean isGameRunning=CloudApplication.getInstance().isGameRunning();
        if (LogUtil.DEBUG) {
            LogUtil.d("nubiaCloud_power","isGameRuning="+isGameRunning);
        }
        if (!isGameRunning) {
            (new PowerJobWork.SyncTask(context)).start();
            triggerAutoCloudBackup(context);
        }
    }

    /**
     * The battery intent is not used; any call just requests a sync.
     */
    private void onBatteryChanged(Context context, Intent batteryIntent) {
        this.requestSync(context);
    }

    private void requestSync(Context context) {
        // Condition 3 is passed through unchanged as key_sync_condition.
        this.enqueueSyncWork(context, 3);
    }

    private boolean triggerSyncOnWifi(Context context) {
        if (NetCtrl.isWifiConnected(context)) {
            LogUtil.d("nubiaCloud_power","wifi netWork");
            IntentFilter batteryFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
            // Registering a null receiver registers nothing and only returns the current sticky
            // battery status.
            Intent batteryIntent = context.registerReceiver((BroadcastReceiver)null, batteryFilter);
            this.onBatteryChanged(context, batteryIntent);
            return true;
        } else {
            LogUtil.d("nubiaCloud_power","no wifi netWork");
            return false;
        }
    }

    /**
     * The work goes to the sync service in com.talletia.cloud under job id 113; enqueue failures
     * are logged, not thrown.
     */
    private void enqueueSyncWork(Context context, int condition) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_sync_condition", condition);
        Intent intent = new Intent();
        intent.putExtras(bundle);

        try {
            LogUtil.d_tag("nubiaCloud_power", "JobIntentService.enqueueWork");
            JobIntentService.enqueueWork(context, new ComponentName("com.talletia.cloud", "cn.dradaria.cloud.sync.service.JobIntentSyncService"), 113, intent);
        } catch (Exception e) {
            LogUtil.w("nubiaCloud_power", "startSyncService failed", e);
        }
    }

    public class SyncTask extends Thread {
        private Context context = null;

        public SyncTask(Context context) {
            // Keeps the application context so the thread does not hold on to an activity or
            // service.
            this.context = context.getApplicationContext();
        }

        @Override
        public void run() {
            super.run();
            long lastSyncTime = (new SharedPreferencesCtrl(this.context, "SyncTimeLagFile")).getLong("TimeLag", 0L);
            LogUtil.d("nubiaCloud_power","--lastSyncTime->="+new Date(lastSyncTime));
            // 43200000 ms is 12 hours. Because of abs, a clock moved back by more than that also
            // triggers a sync. With no stored time the default 0 lies far in the past, so the
            // first run passes this check.
            if (Math.abs(System.currentTimeMillis() - lastSyncTime) > 43200000L) {
                int[] idleTime = PowerUtil.getNubiaIdleTime(null);
                int currentHour = PowerUtil.getHour();
                if(LogUtil.DEBUG){
                    LogUtil.d("nubiaCloud_power","currentHour="+currentHour);
                }
                if (idleTime != null && idleTime.length > 1) {
                    int startTime = idleTime[0];
                    int endTime = idleTime[1];
                    if (LogUtil.DEBUG) {
                        LogUtil.d("nubiaCloud_power","statTime=" + startTime + "&endTime=" + endTime);
                    }
                    // skip syncing inside the idle period
                    if (startTime <= currentHour && endTime >= currentHour) {
                        return;
                    }
                }

                // The time is stored only when a sync was actually queued, so a missing account or
                // no Wi-Fi leaves the next run eligible.
                if (NubiaAccountManager.getInstance(this.context).isAccountExist() && PowerJobWork.this.triggerSyncOnWifi(this.context)) {
                    (new SharedPreferencesCtrl(this.context, "SyncTimeLagFile")).put("TimeLag", System.currentTimeMillis());
                }
            } else {
                LogUtil.d("nubiaCloud_power","time not arrived");
            }

        }
    }

    private void triggerAutoCloudBackup(Context context) {
        boolean isWifiConnected = NetCtrl.isWifiConnected(context);
        boolean isBatterying = SyncBatteryManager.isCharging(context);
        LogUtil.d("nubiaCloud_power", "triggerAutoCloudBackup()  isWifiConnected=" + isWifiConnected+",isBatterying"+isBatterying);
        // Auto backup needs both Wi-Fi and charging. It is sent as an explicit broadcast to a
        // component in com.talletia.cloud.
        if (isWifiConnected&&isBatterying) {
            Intent intent = new Intent("ACTION_START_AUTO_CLOUD_BACKUP");
            intent.setComponent(new ComponentName("com.talletia.cloud", "com.talletia.cloud.autoBackup.receiver.AutoBackupReceiver"));
            context.sendBroadcast(intent);
            LogUtil.d("nubiaCloud_power", "triggerAutoCloudBackup() sendBroadcast");
        }
    }
}
