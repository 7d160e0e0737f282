/*
 * Runs account logout as queued background work. Every work item, whatever its intent holds,
 * clears the account and storage state.
 */
package cn.dradaria.cloud.storage;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.storage.common.CloudStorageFactory;
import cn.dradaria.cloud.storage.common.FileTaskType;
import cn.dradaria.cloud.storage.common.IStorage;
import cn.dradaria.cloud.storage.framework.ALiLoginUtil;
import cn.dradaria.cloud.storage.framework.NBStorageManager;
import cn.dradaria.cloud.storage.notification.NotificationHandler;
import cn.dradaria.cloud.utils.LogUtil;

public class StorageAccountChangeService extends JobIntentService {
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        LogUtil.d("exampleCloud_Acc", "StorageAccountChangeService logout");
        logout(intent);
    }

    /**
     * Releases the account, then pauses all download and upload tasks through the default ALI_PCS
     * engine while its connection is still open. It then cancels status notifications and logs out
     * the manager, and only after that closes the engine and clears the ALiLoginUtil login flag.
     * Passing null as the progress listener means no per-task pause events come back here.
     */
    protected void logout(Intent intent) {
        NubiaAccountManager.getInstance(this).release();
        IStorage cloudStorage = CloudStorageFactory.get(this);
        cloudStorage.pauseAllTask(FileTaskType.ALL, null);
        NotificationHandler.getInstance(this).cancelOnStatus(0, 6);
        NBStorageManager.logout(this);
        cloudStorage.close();
        ALiLoginUtil.inLogin = false;
    }
}
