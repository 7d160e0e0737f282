/*
 * Bound service that answers, across processes, how much cloud backup storage the current account
 * uses. The binder object obtains the account from AccountPresenter, loads the backup config from
 * ZBackupAPI, then asks GetDataFromCloud for history, and the calling binder thread blocks in
 * CloudUsedSpaceListener until the data arrives, an error cancels the wait, or 30 seconds pass.
 * Recent results for the same account are served from BackupHistoryHelper's cached value instead.
 */
package com.talletia.cloud.backup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.braranor.log.ASlog;
import com.talletia.cloud.backup.module.aliOss.utils.OssConfig;
import com.talletia.cloud.backup.presenter.GetDataFromCloud;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryList;
import com.talletia.cloud.utils.BackupHistoryHelper;
import com.talletia.zcloud.account.AccountPresenter;
import com.talletia.zcloud.account.EvtGetAccout;
import com.talletia.zcloud.sdk.IGeneralListener;
import com.talletia.zcloud.sdk.ZBackupAPI;
import com.talletia.zcloud.sdk.backup.entity.BackupConfig;

import java.util.ArrayList;

public class GetCloudBackupService extends Service {
    /**
     * Created in onCreate and released in onDestroy, so every bound client shares this one
     * instance.
     */
    private GetCloudBackupSpace backupSpace;

    /**
     * Static, so the five-hour cache window is shared by every binder instance in the process.
     */
    public static long lastQueryTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        backupSpace = new GetCloudBackupSpace(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        backupSpace.release();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return backupSpace.asBinder();
}

    public class GetCloudBackupSpace extends IGetCloudBackupService.Stub{
        protected AccountPresenter accountPresenter;
        private GetDataFromCloud dataFromCloud;
        private Context context;
        private String accountId = null;
        private String accountToken = null;
        private boolean isUpdating;
        /**
         * One listener is reused for every query; its dataLoaded flag is reset before each new
         * load so the next caller waits for fresh data.
         */
        CloudUsedSpaceListener dataListener=new CloudUsedSpaceListener();

        public GetCloudBackupSpace(Context context) {
            ASlog.d("GetCloudBackupService", "getCloudBackupUsedSpace init");
            this.context = context;
        }

        /**
         * Asynchronous: the callbacks either release any waiting caller on error or start a cloud
         * data load whose completion reaches dataListener.
         */
        private void updateConfig() {
            ASlog.d("GetCloudBackupService", "updateConfig");
            ZBackupAPI.getInstance().getConfig(context, accountToken, new IGeneralListener<BackupConfig>() {
                @Override
                public void onError(final int code, final String message) {
                    isUpdating = false;
                    ASlog.e("GetCloudBackupService", "onError-code:" + code + "--message:" + message);
                    dataListener.cancelWait();
                }
                @Override
                public void onSuccess(BackupConfig result) {
                    OssConfig.setBackupConfig(result);
                    // With no account id the load never starts, so a waiting caller returns only
                    // when its 30-second wait ends.
                    if (accountId == null) {
                        return;
                    }
                    dataFromCloud = GetDataFromCloud.getInstance();
                    dataFromCloud.initConfig(context, accountId, accountToken);
                    ASlog.d("GetCloudBackupService", "to load data from cloud");
                    dataFromCloud.addOnGetDataCompleteListener(dataListener);
                    dataFromCloud.initServer(true);
                }
            });
        }

        @Override
        public long getCloudBackupUsedSpace() {
            EvtGetAccout evtGetAccout = null;
            ASlog.d("GetCloudBackupService", "getCloudBackupUsedSpace last accountID:" + accountId);
            if (accountPresenter != null) {
                evtGetAccout = accountPresenter.queryAccount();
            }
            if (accountPresenter == null || evtGetAccout == null || evtGetAccout.getAccountId() == null) {
                dataListener.dataLoaded = false;
                requestAccount();
            } else {
                ASlog.d("GetCloudBackupService", "getCloudBackupUsedSpace now accountID:" + evtGetAccout.getAccountId());
                // The cache is used only when no update is running, the account is unchanged, the
                // last query was under 5*60*60*1000 = 18,000,000 ms (five hours) ago, and the
                // cached usage is positive.
                if (!isUpdating && accountId != null && accountId.equals(evtGetAccout.getAccountId()) && (System.currentTimeMillis() - lastQueryTime < 5*60*60* 1000) && BackupHistoryHelper.getCloudBackupUsedStorage() > 0) {
                    ASlog.d("GetCloudBackupService", "getCloudBackupUsedSpace return cache usedSize:" + BackupHistoryHelper.getCloudBackupUsedStorage());
                    return BackupHistoryHelper.getCloudBackupUsedStorage();
                }
                // Locking on the binder object keeps these fields consistent with requestAccount
                // and the account callback, which lock the same object.
                synchronized (this) {
                    isUpdating = true;
                    dataListener.dataLoaded = false;
                    accountId = evtGetAccout.getAccountId();
                    accountToken = evtGetAccout.getToken();
                    updateConfig();
                }
            }
            // Returns the new value once loading completes, or the previous usedSize if the wait
            // times out or is cancelled.
            return dataListener.getUsedSize();
        }

        public void release() {
            if (accountPresenter != null) {
                accountPresenter.unbindShareService();
            }
            if (dataFromCloud != null) {
                dataFromCloud.removeOnGetDataCompleteListener(dataListener);
                dataFromCloud.destroy();
            }
        }

        /**
         * Unbinds any earlier presenter before replacing it; the account arrives later through
         * MyAccountCallback.
         */
        public synchronized void requestAccount(){
            if (accountPresenter != null) {
                accountPresenter.unbindShareService();
            }
            accountPresenter = new AccountPresenter(context, true, 0);
            accountPresenter.setAccountCallback(new MyAccountCallback());
            accountPresenter.bindShareService();
        }

        public class MyAccountCallback implements AccountPresenter.AccountCallback {

            @Override
            public void onAccountResult(EvtGetAccout evtGetAccount) {
                // A null account means no load will follow, so the waiting caller is released at
                // once with the existing usedSize.
                if (evtGetAccount== null){
                    dataListener.cancelWait();
                    return;
                }

                ASlog.d("GetCloudBackupService", "onAccountObtain mAccountID:" + accountId);
                synchronized (GetCloudBackupSpace.this) {
                    accountId = evtGetAccount.getAccountId();
                    accountToken = evtGetAccount.getToken();
                }
                updateConfig();
            }
        }


        class CloudUsedSpaceListener implements GetDataFromCloud.OnGetDataCompleteListener {
            private final Object lock = new Object();
            private boolean dataLoaded = false;

            /**
             * Starts from the cached storage value so a timed-out first query still returns the
             * last known usage.
             */
            private long usedSize = BackupHistoryHelper.getCloudBackupUsedStorage();

            @Override
            public void onDataComplete(boolean mSuccess, ArrayList<CloudBackupHistoryList> backupHistory, long usedStorage) {
                // Cleared before taking the lock so the next query may again use the cache check.
                isUpdating = false;
                synchronized (lock) {
                    ASlog.d("GetCloudBackupService", "onGetDataComplete  usedstorage:" + usedStorage + "  Success:" + mSuccess);
                    dataLoaded = true;
                    usedSize = usedStorage;
                    lock.notifyAll();
                }
            }

            /**
             * Waits at most once; if dataLoaded is already true it returns immediately with the
             * current value.
             */
            public long getUsedSize() {
                synchronized (lock) {
                    if (!dataLoaded) {
                        try {
                            // A 30,000 ms cap keeps the binder caller from blocking indefinitely
                            // when no completion or cancel arrives.
                            lock.wait(30000);
                        } catch (InterruptedException e) {
                            ASlog.d("GetCloudBackupService", "MyOnGetDataCompleteListener get() InterruptedException");
                        }
                    }
                }

                ASlog.d("GetCloudBackupService",
                        "MyOnGetDataCompleteListener return usedSize = "
                                + usedSize);
                // The query time is stamped on every return, including after a timeout or cancel.
                synchronized (this) {
                    lastQueryTime = System.currentTimeMillis();
                }
                return usedSize;
            }

            /**
             * Sets dataLoaded so a caller that has not yet started waiting also returns
             * immediately instead of sleeping.
             */
            public synchronized void cancelWait() {
                // notifyAll must be called while holding the monitor it wakes
                synchronized (lock) {
                    dataLoaded = true;
                    try {
                        lock.notifyAll();
                    } catch (Exception e){
                        ASlog.d("GetCloudBackupService", "notifyAll failed");
                    }
                }
            }
        }

    }
}
