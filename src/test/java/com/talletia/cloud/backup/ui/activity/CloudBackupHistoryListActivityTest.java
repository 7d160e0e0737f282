package com.talletia.cloud.backup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.cloud.CloudTestEnv;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.module.aliOss.utils.OssConfig;
import com.talletia.cloud.utils.BackupHistoryHelper;
import com.talletia.stubs.server.BackupApi;
import com.talletia.zcloud.sdk.backup.entity.BackupConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudBackupHistoryListActivityTest {
    @After
    public void settle() throws Exception {
        CloudTestEnv.settle();
    }

    @Test
    public void listsTheBackupsOfEachDeviceFromTheObjectStore() throws Exception {
        android.app.Application app = CloudTestEnv.start();
        String acc = CloudTestEnv.ACCOUNT + "/";
        byte[] phone = "{\"time\":1,\"device_name\":\"Phone\",\"device_brand_name\":\"B\"}".getBytes();
        BackupApi.store(acc + "dev-1/config", phone);
        BackupApi.store(acc + "dev-1/systemData/Sms/sms.vmsg", new byte[400]);
        BackupApi.store(acc + "dev-1/config_confirm", phone);
        byte[] tablet = "{\"time\":2,\"device_name\":\"Tablet\",\"device_brand_name\":\"B\"}".getBytes();
        BackupApi.store(acc + "dev-2/config", tablet);
        BackupApi.store(acc + "dev-2/picture/sdcard/DCIM/b.jpg", new byte[900]);
        BackupHistoryHelper.clearAll();
        useOssServer(app);

        CloudBackupHistoryListActivity activity = openHistory(app);
        RecyclerView list = activity.findViewById(R.id.cloud_backup_history_list);
        CloudTestEnv.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(2, BackupHistoryHelper.getAllCloudBackupHistoryList().size());
        assertTrue(BackupHistoryHelper.getCloudBackupUsedStorage() >= 1300);
    }

    @Test
    public void aFailedListingEndsInTheEmptyState() throws Exception {
        android.app.Application app = CloudTestEnv.start();
        BackupHistoryHelper.clearAll();
        useOssServer(app);
        BackupApi.revoke(CloudTestEnv.TOKEN); // the token expires: the listing fails

        CloudBackupHistoryListActivity activity = openHistory(app);
        android.view.View loading = activity.findViewById(R.id.loading_view);
        android.view.View empty = activity.findViewById(R.id.tv_no_cloud_backup_history);
        CloudTestEnv.await(() -> loading.getVisibility() == android.view.View.GONE && empty.getVisibility() == android.view.View.VISIBLE);
    }

    /** The backup config points the object store at the local server. */
    private static void useOssServer(android.app.Application app) throws Exception {
        com.talletia.zcloud.sdk.ZBackupAPI.getInstance().getConfig(app, CloudTestEnv.TOKEN,
                new com.talletia.zcloud.sdk.IGeneralListener<BackupConfig>() {
                    public void onSuccess(BackupConfig c) { OssConfig.setBackupConfig(c); }
                    public void onError(int code, String message) { }
                });
        String oss = com.talletia.stubs.server.OssServer.start();
        CloudTestEnv.await(() -> oss.equals(OssConfig.getBackupConfig().getOssEndpoint()));
    }

    private static CloudBackupHistoryListActivity openHistory(android.app.Application app) throws Exception {
        Intent intent = new Intent(app, CloudBackupHistoryListActivity.class)
                .putExtra("key_device_id", CloudTestEnv.DEVICE).putExtra("key_zte_account_id", CloudTestEnv.ACCOUNT)
                .putExtra("key_zte_auth_token", CloudTestEnv.TOKEN);
        return CloudTestEnv.open(CloudBackupHistoryListActivity.class, intent);
    }
}
