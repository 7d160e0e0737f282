/*
 * Runs one automatic cloud backup as a chain of asynchronous steps that processBackupStep
 * dispatches by number: bind the account service, fetch capacity, fetch the backup config, load
 * cloud history (and on one cloud type refresh PDS usage), collect local items, check free space,
 * then hand the items to CloudBackupEngine and wait for its EventBus completion or error events.
 * Each step is started from the previous step's callback, so the steps run strictly in order, and
 * failures end the chain through handleError, which releases listeners, receivers and the upload
 * engine and reports false to the AutoBackupCallback. The static isBackuping flag blocks a second
 * start while a run is live and release clears it. Unmetered Wi-Fi is checked before the run
 * starts and again before upload, and a connectivity receiver registered for the run stops it when
 * Wi-Fi is lost.
 */
package com.talletia.cloud.autoBackup;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import cn.dradaria.cloud.common.statistic.ZteTrackManager;

import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.log.ASlog;
import com.braranor.util.ActivityManagerHelper;
import com.braranor.weshare.cpnew.evt.EvtCpItemStChanged;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.module.aliOss.utils.OssConfig;
import com.talletia.cloud.backup.module.engine.backup.CloudBackupEngine;
import com.talletia.cloud.backup.module.entity.CloudTransParentItem;
import com.talletia.cloud.backup.module.event.EvtComplete;
import com.talletia.cloud.backup.module.event.EvtError;
import com.talletia.cloud.backup.presenter.GetDataFromCloud;
import com.talletia.cloud.backup.presenter.GetDeviceIdByPlat;
import com.talletia.cloud.backup.presenter.dataCollector.CloudBackupDataCollector;
import com.talletia.cloud.backup.presenter.dataCollector.CollectCallback;
import com.talletia.cloud.backup.ui.activity.AutoCloudBackupOptionsActivity;
import com.talletia.cloud.backup.ui.activity.CloudBackUpMainActivity;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryList;
import com.talletia.cloud.backup.ui.entity.CloudSelectType;
import com.talletia.cloud.localpush.PushShowDialogReceiver;
import com.talletia.cloud.utils.BackupHistoryHelper;
import com.talletia.cloud.utils.CloudBackupStatusHelper;
import com.talletia.cloud.utils.CloudBackupUtils;
import com.talletia.cloud.utils.PreferenceUtils;
import com.talletia.cloud.utils.ZCloudSpaceHelper;
import com.talletia.zcloud.account.AccountPresenter;
import com.talletia.zcloud.account.EvtGetAccout;
import com.talletia.zcloud.sdk.IGeneralListener;
import com.talletia.zcloud.sdk.ZBackupAPI;
import com.talletia.zcloud.sdk.ZCloudSpaceAPI;
import com.talletia.zcloud.sdk.backup.entity.BackupConfig;
import com.talletia.zcloud.sdk.space.entity.Capacity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutoBackupEngine implements CollectCallback, AccountPresenter.AccountCallback {

    private static final String TAG = "AutoBackupEngine";
    /**
     * Set once an account event arrives in onAccountResult; startBackupEngine fails the run
     * without it even when all ids are present.
     */
    private boolean accountIdLoaded = false;
    private AutoBackupCallback callback;
    /**
     * Last step number handed to processBackupStep.
     */
    private int backupStep = 0;
    /**
     * Cleared by startAutoBackup before allowBackup and set only by allowBackup's screen branch,
     * so afterwards it tells which check refused the run.
     */
    private boolean waitingForScreenUnlock = false;

    /**
     * Static, so it is shared by every engine instance and read by AutoBackupJobService; set in
     * startRealAutoBackup and cleared in release.
     */
    public static boolean isBackuping;
    private Context context;
    private String accountId;
    private String authToken;
    private String deviceId;
    private CloudBackupDataCollector dataCollector;
    private CloudBackupEngine backupEngine;
    private GetDataFromCloud dataFromCloud;
    private NetworkReceiver networkReceiver;
    private AccountPresenter accountPresenter;
    /**
     * Static flag raised with isBackuping and lowered on each ending path (handleError, stopJob,
     * completion and the refusals in startAutoBackup and startBackupEngine).
     */
    public static boolean autoBackupActive = false;

    /**
     * Fires when the device id arrives after onAccountResult. A non-empty value is cached in
     * preferences and, if account id and token are also present, the run continues to step 2. An
     * empty value falls back to the hardware serial, which continues to step 2 the same way when
     * all ids are present, and if that is empty too the run fails. The listener is dropped after
     * its first call.
     */
    GetDeviceIdByPlat.getDeviceIdListener deviceIdListener = new GetDeviceIdByPlat.getDeviceIdListener() {
        @Override
        public void onResult(boolean z, String value) {
            ASlog.info(TAG, "onGetDeviceIdListenerComplete");
            if (!TextUtils.isEmpty(value)) {
                PreferenceUtils.setStringPreference(context, "zte_account_device_imei", value);
                deviceId = value;
                if (!hasValidIds()) {
                    ASlog.info(TAG, "empty id");
                    failBackup(false, null);
                } else {
                    processBackupStep(2);
                }
            } else {
                deviceId = Build.getSerial();
                if (hasValidIds()) {
                    processBackupStep(2);
                }
            }
            if (TextUtils.isEmpty(deviceId)) {
                failBackup(false, null);
            }
            deviceIdListener = null;
        }
    };

    /**
     * Continues the chain after the cloud history load: success goes to step 5 directly, or first
     * through updatePdsStorage when the cloud-type check in CloudBackupUtils passes; failure ends
     * the run silently.
     */
    GetDataFromCloud.OnGetDataCompleteListener getDataListener = new GetDataFromCloud.OnGetDataCompleteListener() {
        @Override
        public void onDataComplete(boolean success, ArrayList<CloudBackupHistoryList> backupHistory, long totalSize) {
            ASlog.debug(TAG, "onGetDataComplete:" + success);
            if (success) {
                if (CloudBackupUtils.isZteCloud(context)) {
                    updatePdsStorage();
                } else {
                    processBackupStep(5);
                }
            } else {
                failBackup(false, null);
            }
        }
    };

    /**
     * Only the application context is kept. The data collector is created only when auto backup
     * settings list at least one type, so a null collector later means nothing is selected and
     * both startAutoBackup and startBackupEngine fail the run.
     */
    public AutoBackupEngine(Context context) {
        this.context = context.getApplicationContext();
        ArrayList<CloudSelectType> list = CloudBackupUtils.getAutoBackupSettings(context);
        if (list != null && list.size() > 0) {
            dataCollector = new CloudBackupDataCollector(context, false, list);
        }
        backupEngine = new CloudBackupEngine(context);
        accountPresenter = new AccountPresenter(context, true, 0);
        accountPresenter.setAccountCallback(this);
    }

    /**
     * Undoes the run's registrations and resets isBackuping; it does not clear the callback, so
     * callers report the result after it. backupEngine is destroyed and nulled here, which is why
     * startBackupEngine recreates it when needed.
     */
    private void release() {
        ASlog.debug(TAG, "release");
        isBackuping = false;
        unregisterEventBus();
        synchronized (AutoBackupEngine.this) {
            GetDeviceIdByPlat.getInstance().setListener(null);
        }
        if (dataFromCloud  != null) {
            dataFromCloud.removeOnGetDataCompleteListener(getDataListener);
            // The shared GetDataFromCloud instance is destroyed only when the app is in the
            // background; in the foreground only this engine's listener is detached.
            if (!CloudBackupUtils.isForeground()) {
                dataFromCloud.destroy();
            }
        }
        unregisterNetworkReceiver();
        if (backupEngine != null) {
            backupEngine.destroy();
        }
        backupEngine = null;
    }

    /**
     * Sends an explicit broadcast to PushShowDialogReceiver with the storage figures and token, so
     * the receiver can show the low-space dialog over the backup screen.
     */
    private void showPushDialog(int errCode) {
        Intent push = new Intent();
        push.setAction("com.talletia.ume.ACTION_SHOW_PUSH_DIALOG");
        push.setClass(context, PushShowDialogReceiver.class);
        push.putExtra("push_type", "alert_storage_insufficient");
        putBackupExtras(push);
        context.sendBroadcast(push);
    }

    /**
     * For code 3002 the prompt is throttled by AutoBackupUtils.canPromptStorage and the prompt
     * time is stored whenever one is shown. A 3002 with a backup screen on top becomes a dialog;
     * every other case becomes a notification that opens CloudBackUpMainActivity with err_code,
     * titled with the space-insufficient text for 3002 and the generic failure text otherwise,
     * with errTips as its body.
     */
    private void notifyError(int errorCode, String errTips) {
        String text;
        if (errorCode == 3002 && !AutoBackupUtils.canPromptStorage(context)) {
            ASlog.debug(TAG, "time has not arrived, do not notify storage not engough");
            return;
        }
        if (errorCode == 3002 && isBackupPageShowing()) {//backup page is showing, show dialog
            ASlog.debug(TAG, "onError() show dialog");
            AutoBackupUtils.setLastPromptStorageTime(context, System.currentTimeMillis());
            showPushDialog(errorCode);
        } else {//show notification
            ASlog.debug(TAG, "onError() show notification");
            Intent intent = new Intent(context, CloudBackUpMainActivity.class);
            intent.putExtra("err_code", errorCode);
            text = context.getString(R.string.auto_backup_fail);
            if (errorCode == 3002) {
                text = context.getString(R.string.cloud_space_insufficient);
                putBackupExtras(intent);
                AutoBackupUtils.setLastPromptStorageTime(context, System.currentTimeMillis());
            }
            showNotification(context, intent, text, errTips);
        }
    }

    /**
     * Step 7. Conditions are checked again because Wi-Fi and screen state may have changed during
     * steps 1 to 6. When refused here the callback hears false only from allowBackup's non-Wi-Fi
     * branch.
     */
    private void startBackupEngine() {
        if(!allowBackup()) {
            ASlog.info(TAG, "startBackupEngine not allow backup");
            synchronized (AutoBackupEngine.this) {
                isBackuping = false;
            }
            autoBackupActive = false;
            release();
            return;
        }
        ASlog.debug(TAG, "startBackupEngine hasValidId:" + hasValidIds() + "--accountIdLoaded:" + accountIdLoaded);
        if (dataCollector == null) {
            failBackup(false, null);
            ASlog.info(TAG, "startBackupEngine cloudBackupDataCollector == null");
            return;
        }
        if (!hasValidIds() || !accountIdLoaded) {//account has not loaded
            failBackup(false, null);
        } else {
            // getCpItems returns a pair of the item list and an Integer, which are passed
            // unchanged to startEngine.
            CloudTransParentItem.setTransMode(true);
            Pair itemList = dataCollector.getCpItems(null);
            // release may already have nulled the engine during an earlier run on this instance.
            if (backupEngine == null) {
                backupEngine = new CloudBackupEngine(context);
            }
            backupEngine.setAccountInfo(accountId, deviceId, this.authToken);
            backupEngine.setAutoBackupEnabled(true);
            backupEngine.startEngine((List) itemList.first, (Integer) itemList.second);
            // Registration is what lets onEvtComplete, onEvtError and onEvtCpItemStChanged receive
            // the upload engine's events.
            registerEventBus();
            CloudBackupStatusHelper.getInstance().updateLastBackupStatus(true, CloudBackupStatusHelper.BACKUP_STATUS.START_BACKUP);
            ZteTrackManager.getInstance().startAutoCloudBackup();
        }
    }


    /**
     * Only general connectivity is checked here; the Wi-Fi rule was already applied by allowBackup
     * in startAutoBackup. Failing this check reports false without touching isBackuping.
     */
    private void startRealAutoBackup() {
        if (!CloudBackupUtils.isNetworkConnected(context)) {
            if (callback != null)
                callback.onBackupResult(false);
            ASlog.debug(TAG, "startRealAutoBackup return network is not connected");
            return;
        }
        isBackuping = true;
        autoBackupActive = true;
        // Registered before step 1 so a Wi-Fi loss at any later step reaches stopJob.
        registerNetworkReceiver();
        processBackupStep(1);
    }
    /**
     * Synchronized so concurrent releases cannot unregister the same receiver twice; the field is
     * nulled only after a successful unregister.
     */
    private synchronized void unregisterNetworkReceiver() {
        ASlog.debug(TAG, "unRegisterNetworkReceiver");
        try {
            if (networkReceiver != null) {
                context.unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
        } catch (Exception e) {
            ASlog.errorWithThrowable(TAG, "unRegisterNetworkReceiver", e);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    /**
     * Shows the failure notification on channel "1101" with notification id 2, so each new failure
     * notice replaces the previous one.
     */
    private void showNotification(Context context, Intent intent, String title, String text) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent activity = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // createNotificationChannel does not change an existing channel's importance, so
        // recreating it on every call keeps the first settings.
        NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(1101L), "Auto cloud backup", NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
        // The builder is given "Auto cloud backup" as its channel, but setChannelId below replaces
        // that with "1101", the channel created above.
        Notification build = new NotificationCompat.Builder(context, "Auto cloud backup").setContentTitle(title).setContentText(text).setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(activity).setChannelId(String.valueOf(1101L)).setPriority(-1).build();
        NotificationManager notificationManager2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            build.flags |= Notification.FLAG_AUTO_CANCEL;
            build.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            notificationManager2.notify(2, build);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needed space falls back to 0 when no collector exists; used and total storage come from
     * whatever BackupHistoryHelper last stored, which fetchCapacity and updatePdsStorage refresh.
     */
    private void putBackupExtras(Intent push) {
        push.putExtra("key_used_space", BackupHistoryHelper.getUsedStorage()); //使用空间
        push.putExtra("key_total_space", BackupHistoryHelper.getTotalStorage()); //总可用空间
        push.putExtra("key_need_space", dataCollector != null ? dataCollector.getTotalSize() : 0L); //需要空间
        push.putExtra("key_zte_auth_token", this.authToken);
    }

    /**
     * Returns true only on Wi-Fi that is not metered and, when no run is in progress, only when
     * CloudBackupUtils.isScreenLocked reports true. The non-Wi-Fi refusal already reports false to
     * the callback; the screen refusal sets waitingForScreenUnlock and registers with EventBus
     * instead.
     */
    private boolean allowBackup() {
        int isAlloww = 0;
        if (WifiMangerUtil.isWifiConnected(context) && !WifiMangerUtil.isWifiMetered(context))
            isAlloww = 1;
        ASlog.debug(TAG, "allowBackup isWifi= " + WifiMangerUtil.isWifiConnected(context) + ",isMeteredWifi=" + WifiMangerUtil.isWifiMetered(context));
        if (isAlloww == 0) {//not wifi
            if (callback != null)
                callback.onBackupResult(false);
            ASlog.debug(TAG, "startBackupEngine return not wifi");
            return false;
        }
        // The isBackuping test means that when startBackupEngine rechecks during a live run, the
        // screen state is ignored and only Wi-Fi matters.
        if (!CloudBackupUtils.isScreenLocked(context) && !isBackuping) {
            waitingForScreenUnlock = true;
            registerEventBus();
            return false;
        }
        return true;
    }

    /**
     * True when the top activity is either backup screen; a null top activity counts as not
     * showing.
     */
    private boolean isBackupPageShowing() {
        Activity curActivity = ActivityManagerHelper.getInstance().getTopActivity();
        return (curActivity != null) && (curActivity instanceof CloudBackUpMainActivity || curActivity instanceof AutoCloudBackupOptionsActivity);
    }

    /**
     * Step 5. The collector reports back through onCollectFinish, and only its final call moves on
     * to step 6.
     */
    private void collectData() {
        ASlog.debug(TAG, "collectData");
        dataCollector.setCallback(this);
        dataCollector.setHistoryList(BackupHistoryHelper.getCurrentDeviceData(context.getApplicationContext(), deviceId));
        dataCollector.startAll();
    }

    /**
     * Step 4. The singleton is configured once per engine with the account id and token; the
     * listener is attached on every call and detached again in release.
     */
    private void fetchDataFromCloud() {
        if (dataFromCloud == null) {
            dataFromCloud = GetDataFromCloud.getInstance();
            dataFromCloud.initConfig(context.getApplicationContext(), accountId, this.authToken);
        }
        dataFromCloud.addOnGetDataCompleteListener(getDataListener);
        dataFromCloud.initServer(false);
    }

    //using asynctask, not delay
    private void updatePdsStorage() {
        // getPdsUsedSize runs on the pool thread, and onPostExecute resumes the chain on the main
        // thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ZCloudSpaceHelper zCloudSpaceHelper = new ZCloudSpaceHelper(context);
                long pdsSize = zCloudSpaceHelper.getPdsUsedSize();
                BackupHistoryHelper.setPdsStorage(pdsSize);
                return null;
            }
            @Override
            protected void onPostExecute(Void voids) {//get PDS size finish
                processBackupStep(5);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Step 6. Free space is total minus used minus a 1024-byte reserve, and the run proceeds only
     * when need is strictly below it. Example: total 1073741824 and used 1073740800 give have =
     * 1024 - 1024 = 0; with need 0, 0 - 0 > 0 is false, so the run fails with 3002.
     */
    private void judgeSpace() {
        long need = dataCollector.getTotalSize();
        long have = BackupHistoryHelper.getTotalStorage() - BackupHistoryHelper.getUsedStorage();
        have -= 1024; // 预留部分空间 1K
        ASlog.debug(TAG, "judgeSpace-need:" + need + "--have:" + have+ "--total:" + BackupHistoryHelper.getTotalStorage());
        if (have - need > 0) {
            processBackupStep(7);
        } else {
            // 0x00000bba is 3002, the same code handed to handleError, so the stored status and
            // the prompt agree.
            CloudBackupStatusHelper.getInstance().updateLastBackupStatus(true, CloudBackupStatusHelper.BACKUP_STATUS.BACKUP_FAILED, 0x00000bba);
            handleError(true, 3002, context.getString(R.string.please_backup_in_time));
        }
    }

    /**
     * A notification appears only when showNotify is true and errTips is non-null. failBackup passes
     * false and null, so those endings are silent. The callback always receives false.
     */
    private void handleError(boolean showNotify, int errCode, String errTips) {
        ASlog.debug(TAG, "onError");
        if (showNotify && errTips != null){
            notifyError(errCode, errTips);
        }
        autoBackupActive = false;
        release();
        if (callback != null)
            callback.onBackupResult(false);
    }

    /**
     * Entry point. Checks run in order: a live run, schedule time, collector, the auto backup
     * switch, then Wi-Fi and screen via allowBackup.
     */
    public void startAutoBackup(AutoBackupCallback callback) {
        ASlog.debug(TAG, "startAutoBackup isBackuping:" + isBackuping);
        // Returns without calling the callback; AutoBackupJobService checks isBackuping beforehand
        // so it does not wait in this case.
        if (isBackuping) return;
        setCallback(callback);
        // Not yet due counts as success: the callback hears true and nothing is released because
        // nothing was started.
        if (!AutoBackupUtils.isAutoBackupTimeUp(context)) {
            if (this.callback != null)
                this.callback.onBackupResult(true);
            return;
        }
        if (dataCollector == null) {
            failBackup(false, null);
            ASlog.info(TAG, "startAutoBackup cloudBackupDataCollector == null");
            return;
        }
        // The switch preference defaults to off, so an unset preference stops the run.
        if (!PreferenceUtils.getBooleanPreference(context, "auto_cloud_backup_switch", false)) {//switch off
            failBackup(false, null);
            ASlog.info(TAG, "startAutoBackup switch off");
            return;
        }
        waitingForScreenUnlock = false;
        if(!allowBackup()) {
            ASlog.debug(TAG, "startAutoBackup return not wifi");
            // The screen branch needs failBackup to undo its EventBus registration and report
            // false; the non-Wi-Fi branch already reported false, so it only releases.
            if (waitingForScreenUnlock) {
                failBackup(false, null);
            } else {
                autoBackupActive = false;
                release();
            }
            return;
        }
        startRealAutoBackup();
    }

    /**
     * Cancels collection and upload, then releases. With silent false the callback gets true; the
     * network receiver uses this form. With silent true nothing is reported. The callback is cleared
     * either way, so no later result reaches it.
     */
    public void stopJob(boolean silent) {
        ASlog.debug(TAG, "stopJob:" + silent);
        if (dataCollector != null)
            dataCollector.cancelAll();
        if (backupEngine != null) {
            backupEngine.cancel();
        }
        AutoBackupJobService.running = false;
        autoBackupActive = false;
        release();
        if (!silent && callback != null) {
            callback.onBackupResult(true);
        }
        callback = null;
    }

    @Override
    public void onAccountResult(EvtGetAccout evtGetAccout) {
        ASlog.debug(TAG, "onAccountObtain evtGetAccout:" + evtGetAccout);
        if (evtGetAccout == null) {
            failBackup(false, null);//if not get account success, auto backup will fail
            return;
        }
        ASlog.debug(TAG, "onAccountObtain getAccoutID:" + evtGetAccout.getAccountId());
        accountIdLoaded = true;
        deviceId = PreferenceUtils.getDeviceID(context, deviceIdListener);
        accountId = evtGetAccout.getAccountId();
        authToken = evtGetAccout.getAuthToken();

        if (!hasValidIds()) {
            ASlog.info(TAG, "empty id");
            if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(authToken)) {
                failBackup(false, null);
            }
        } else {
            processBackupStep(2);
        }
    }

    @Override
    public void onCollectFinish(String type, int itemCount, long size, boolean hasDone, long allCount) {
        ASlog.debug(TAG, "onCollectFinish-type:" + type + "--count:" + itemCount + "--allFinish:" + hasDone);
        if (hasDone) {
            processBackupStep(6);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtComplete(EvtComplete evtComplete) {
        release();
        CloudBackupStatusHelper.getInstance().updateLastBackupStatus(true, CloudBackupStatusHelper.BACKUP_STATUS.BACKUP_SUCCESS);
        AutoBackupUtils.setLastCloudBackupSuccessTime(context, System.currentTimeMillis());
        AutoBackupUtils.saveLastAutoBackupDay(context, true);
        AutoBackupUtils.clearNeverBackup(context);
        autoBackupActive = false;
        if (callback != null)
            callback.onBackupResult(true);
        Intent i = new Intent(context, CloudBackUpMainActivity.class);
        i.putExtra("need_relaod_data", true);
        ZteTrackManager.getInstance().reportAutoBackupSuccess();
        ASlog.debug(TAG, "onEvtComplete");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtCpItemStChanged(EvtCpItemStChanged evtCpItemStChanged) {
        int status = evtCpItemStChanged.getState();
        if (210 == status) {//start backup
            CloudBackupStatusHelper.getInstance().updateLastBackupStatus(true, CloudBackupStatusHelper.BACKUP_STATUS.START_BACKUP);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtError(EvtError evtError) {
        ASlog.debug(TAG, "onEvtError ");
        CloudBackupStatusHelper.getInstance().updateLastBackupStatus(true, CloudBackupStatusHelper.BACKUP_STATUS.BACKUP_FAILED, evtError.errorCode);
        if (evtError.errorCode != 2001) {
            failBackup(false, null);
        }
    }

    /**
     * Exceptions from unbinding are caught and logged, so a presenter that was never bound does
     * not disturb service teardown.
     */
    public void releaseAccountPresenter() {
        if (accountPresenter != null) {
            try {
                accountPresenter.unbindShareService();
            } catch (Exception e) {
                ASlog.debug(TAG, "");
            }
        }
    }

    /**
     * The receiver object is reused across runs, and a registration failure is only logged, so the
     * run then has no Wi-Fi watch.
     */
    private void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new NetworkReceiver();
        }
        try {
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(networkReceiver, intentFilter);
            ASlog.debug(TAG, "registerNetworkReceiver");
        } catch (Exception e) {
            ASlog.errorWithThrowable(TAG, "registerNetworkReceiver", e);
        }
    }

    /**
     * Guarded so both allowBackup and startBackupEngine can call it without registering twice.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Step 1. The account arrives later through onAccountResult.
     */
    private void loadAccount() {
        accountPresenter.bindShareService();
    }

    //Fetch backup config, get data from cloud
    private void fetchBackupConfig() {
        // Error 101 ends the run with the account-expired notice under code 3001; other errors end
        // it silently. On success the config is stored in OssConfig before step 4.
        ZBackupAPI.getInstance().getConfig(context, authToken, new IGeneralListener<BackupConfig>() {
            @Override
            public void onError(int errorCode, String message) {
                ASlog.info(TAG, "onError-code:" + errorCode + "--s:" + message);
                if(errorCode == 101) {// 101: token expired
                    handleError(true, 3001, context.getString(R.string.account_expired));
                } else {
                    failBackup(false, null);
                }
            }

            @Override
            public void onSuccess(BackupConfig backupConfig) {
                OssConfig.setBackupConfig(backupConfig);
                processBackupStep(4);
            }
        });
    }

    // Fetch capacity
    private void fetchCapacity() {
        // Step 2. Errors are handled as in fetchBackupConfig, and the device model is sent with
        // the token.
        ZCloudSpaceAPI.getInstance().getCapacity(context.getApplicationContext(), authToken, Build.MODEL, new IGeneralListener<Capacity>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                ASlog.info(TAG, "getTotalSpaceOnServer onError:" + errorCode + "--errorMsg:" + errorMsg);
                if(errorCode == 101) {// 101: token expired
                    handleError(true, 3001, context.getString(R.string.account_expired));
                } else {
                    failBackup(false, null);
                }
            }

            @Override
            public void onSuccess(Capacity capacity) {
                // Free and paid sizes are summed in gigabytes and converted to bytes as a long.
                // Example: 5 + 50 = 55 gives 55 × 1073741824 = 59055800320 bytes.
                int gb = capacity.getFreeSize() + capacity.getPaymentSize();
                BackupHistoryHelper.setTotalStorage(gb * (1024*1024* 1024L));
                ASlog.debug(TAG, "capacity.getTotalSize():" + gb);
                processBackupStep(3);
            }
        });
    }

    /**
     * All three of account id, device id and auth token must be non-empty.
     */
    private boolean hasValidIds() {
        return !TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(authToken);
    }

    /**
     * Ends the run with code -1; the shown callers pass no notification and no tips, so they end
     * silently.
     */
    private void failBackup(boolean showNotify, String errTips) {
        handleError(showNotify, -1, errTips);
    }

    public void setCallback(AutoBackupCallback callback) {
        this.callback = callback;
    }

    /**
     * Values outside 1 to 7 are recorded but do nothing.
     */
    private void processBackupStep(int step) {
        ASlog.debug(TAG, "processBackupStep:" + step);
        backupStep = step;
        switch (step) {
            case 1:
                loadAccount();
                break;
            case 2:
                fetchCapacity();
                break;
            case 3:
                fetchBackupConfig();
                break;
            case 4:
                fetchDataFromCloud();
                break;
            case 5:
                collectData();
                break;
            case 6:
                judgeSpace();
                break;
            case 7:
                startBackupEngine();
                break;
            default:
                break;
        }
    }

    /**
     * Any connectivity broadcast without Wi-Fi stops the job with stopJob(false), which reports
     * true to the callback; metering is not rechecked here.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isWifi = WifiMangerUtil.isWifiConnected(context);
            ASlog.debug(TAG, "NetworkRecerver onReceive:" + intent.getAction() + "--curWiFi:" + isWifi);
            if (!isWifi) {
                stopJob(false);
            }
        }
    }
}
