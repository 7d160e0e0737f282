/*
 * Turns incoming sync intents into calls on an ISyncManagerIml. handleIntent reads the integer
 * "key_sync_condition" extra and picks a path. The timer condition is handled at once in the
 * calling thread. Network, account and adapter-performed conditions are coalesced through one
 * shared runnable delayed five seconds. Everything else is posted to the worker looper with no
 * delay. handleSyncCondition maps each condition to a manager call, the manager is created in
 * onCreate, and the service stops itself on cancel, on an unmatched condition or when the manager
 * reports idle.
 */
package cn.dradaria.cloud.sync.service;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.common.SyncCommonAlarmManager;
import cn.dradaria.cloud.sync.common.SyncManager;
import cn.dradaria.cloud.sync.framework.ISyncManagerIml;
import cn.dradaria.cloud.sync.task.StatusListener;
import cn.dradaria.cloud.utils.LogUtil;

public class IntentSyncService extends SyncService implements StatusListener {

    /**
     * One reusable runnable for the coalesced conditions. Being a single object, removeTask on it
     * drops a still-pending post before the new one is queued.
     */
    private final IntentRunnable intentRunnable = new IntentRunnable();
    /**
     * Created in onCreate and read from the handler thread and from binder calls, hence volatile.
     */
    private volatile ISyncManagerIml syncManager;

    public IntentSyncService() {
        super("nubia_sync");
    }


    /**
     * A condition value matched by no case reaches default and stops the service.
     */
    private void handleSyncCondition(Intent intent) {
        int what = intent.getIntExtra("key_sync_condition", 0);
        switch (what) {
            case SyncManager.SYNC_CANCEL_ALL_WORKING:
                // Empties the worker queue, including a pending delayed runnable, before releasing
                // the manager and stopping.
                clearPendingMessages(null);
                if (syncManager != null) {
                    syncManager.release();
                }
                stopSelf();
                break;
            case SyncManager.SYNC_ON_TIMER:
                syncManager.onBatteryChanged();
                LogUtil.d("nubiaCloud", " onAlarmTimer");
                break;
            case SyncManager.SYNC_NETWORK_CONNECTED:
                syncManager.onSyncTrigger();
                break;
            case SyncManager.SYNC_CONFIG_CHANGE:
                boolean isSyncEnable = intent.getBooleanExtra("key_is_sync_enable", false);
                int syncTypeValue = intent.getIntExtra("key_sync_type_value", 0);
                syncManager.setSyncEnabled(SyncType.valueOf(syncTypeValue), isSyncEnable);
                break;
            case SyncManager.SYNC_ADAPTER_PERFORMED_ALARM:
                // Cancels the repeating alarm tied to this intent before running the same module
                // sync as the plain adapter case.
                SyncCommonAlarmManager.cancelSyncRepeatAlarm(getApplicationContext(), intent);
                // falls through to the module sync
            case SyncManager.SYNC_ADAPTER_PERFORMED:
                String moduleToken = intent.getStringExtra("key_module_token");
                if (LogUtil.DEBUG) {
                    LogUtil.d("moduleToken--" + moduleToken);
                }
                try {
                    syncManager.syncByModuleToken(moduleToken, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case SyncManager.SYNC_ACCOUNT_CHANGED:
                syncManager.onConnectivityChanged();
                break;
            case SyncManager.SYNC_FOR_BIND_SERVICE:
                // started from onBind
                break;
            case SyncManager.SYNC_ALL_ENABLE_FOR_JOBSERVICE:
                syncManager.onJobScheduled();
                break;
            case 9:
                syncManager.onPowerConnected();
                break;
            default:
                stopSelf();
                break;
        }

    }

    @Override
    public void onIdle() {
        if (LogUtil.DEBUG) {
            LogUtil.d("IntentSyncService_onIdle--");
        }
        stopSelf();

    }

    @Override
    public void onBusy() {

    }


    @Override
    public void handleIntent(Intent intent) {
        if (intent == null)
            return;

        int what = intent.getIntExtra("key_sync_condition", 0);
        if (LogUtil.DEBUG) {
            LogUtil.d("onHandleIntent_what:" + what);
        }
        if (what == SyncManager.SYNC_ON_TIMER) {
            //电池改变，立即处理，避免延迟
            handleSyncCondition(intent);
        } else if (what == SyncManager.SYNC_NETWORK_CONNECTED || what == SyncManager.SYNC_ACCOUNT_CHANGED || what == SyncManager.SYNC_ADAPTER_PERFORMED) {
            // Example: a network event at 0 s and an account change at 2 s leave a single run at 7
            // s carrying the account intent, because the shared runnable's intent is overwritten
            // and its earlier post removed.
            intentRunnable.intent = intent;
            removeTask(intentRunnable);
            postDelayedTask(intentRunnable, 5 * 1000);
        } else {
            // A fresh runnable per intent, so none of these overwrite each other; each runs in
            // arrival order behind messages already queued.
            postDelayedTask(new IntentRunnable(intent), 0);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        if (LogUtil.DEBUG) {
            LogUtil.d("IntentSyncService__onBind():" + intent.toString());
        }
        if (TextUtils.isEmpty(intent.getAction())) {
            LogUtil.d("IntentSyncService__onBind() action is null, JobIntentService");
            return super.onBind(intent);
        }
        try {
            intent.putExtra("key_sync_condition", SyncManager.SYNC_FOR_BIND_SERVICE);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return syncManager.asBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (LogUtil.DEBUG) {
            LogUtil.d("IntentSyncService__onCreate():" + this);
        }
        if (syncManager == null) {
            syncManager = new ISyncManagerIml(this, this);
        }
    }


    @Override
    public void onDestroy() {
        if (LogUtil.DEBUG) {
            LogUtil.d("IntentSyncService__onDestroy()");
        }
        super.onDestroy();
    }

    /**
     * A runnable whose intent is still null does nothing, which covers the shared instance before
     * its first assignment.
     */
    private class IntentRunnable implements Runnable {
        private Intent intent;

        public IntentRunnable() {
        }

        public IntentRunnable(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            if (intent != null) {
                handleSyncCondition(intent);
            }
        }


    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        //从JobIntentService调用
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


}
