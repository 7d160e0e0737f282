package com.talletia.cloud.backup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.talletia.cloud.CloudTestEnv;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.module.aliOss.utils.OssConfig;
import com.talletia.cloud.backup.presenter.GetDataFromCloud;
import com.talletia.cloud.utils.BackupHistoryHelper;
import com.talletia.cloud.utils.CloudBackupConst;
import com.talletia.stubs.server.BackupApi;
import com.talletia.zcloud.sdk.IGeneralListener;
import com.talletia.zcloud.sdk.ZBackupAPI;
import com.talletia.zcloud.sdk.backup.entity.BackupConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CloudBackupHistoryDetailsActivityTest {
    @Test
    public void deletesTheSelectedBackupFromTheObjectStore() throws Exception {
        Application app = CloudTestEnv.start();
        shadowOf(app).grantPermissions(CloudBackupConst.ALL_PERMISSIONS_33);
        CloudTestEnv.backupService(app);
        String prefix = CloudTestEnv.ACCOUNT + "/dev-old/";
        byte[] config = "{\"time\":1,\"device_name\":\"Old\",\"device_brand_name\":\"B\"}".getBytes();
        BackupApi.store(prefix + "config", config);
        BackupApi.store(prefix + "picture/storage/emulated/0/DCIM/a.jpg", new byte[700]);
        BackupApi.store(prefix + "config_confirm", config);
        BackupHistoryHelper.clearAll();
        ZBackupAPI.getInstance().getConfig(app, CloudTestEnv.TOKEN, new IGeneralListener<BackupConfig>() {
            public void onSuccess(BackupConfig c) {
                OssConfig.setBackupConfig(c);
                GetDataFromCloud.getInstance().initConfig(app, CloudTestEnv.ACCOUNT, CloudTestEnv.TOKEN);
                GetDataFromCloud.getInstance().initServer(true);
            }

            public void onError(int code, String message) {
            }
        });
        CloudTestEnv.await(() -> BackupHistoryHelper.getAllCloudBackupHistoryList() != null
                && BackupHistoryHelper.getAllCloudBackupHistoryList().size() == 1);

        Intent intent = new Intent(app, CloudBackupHistoryDetailsActivity.class).putExtra("choose_history_item", "dev-old")
                .putExtra("zte_account_id", CloudTestEnv.ACCOUNT).putExtra("token", CloudTestEnv.TOKEN);
        CloudBackupHistoryDetailsActivity activity = Robolectric.buildActivity(CloudBackupHistoryDetailsActivity.class, intent).setup().get();
        View delete = activity.findViewById(R.id.start_delete);
        CloudTestEnv.await(delete::isEnabled);
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_cancel).performClick();
        CloudTestEnv.await(() -> BackupApi.keys(prefix + "picture/").isEmpty());
        assertTrue(BackupApi.keys(prefix + "picture/").isEmpty());
    }
}
