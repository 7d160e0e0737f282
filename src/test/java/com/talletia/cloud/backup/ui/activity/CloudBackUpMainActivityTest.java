package com.talletia.cloud.backup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.format.Formatter;
import android.widget.TextView;

import com.talletia.cloud.CloudTestEnv;
import com.talletia.cloud.utils.LocalDataCache;
import com.talletia.cloud.backup.R;
import com.talletia.stubs.server.BackupApi;
import com.talletia.zcloud.space.ZCloudUpgradeMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudBackUpMainActivityTest {
    @After
    public void settle() throws Exception {
        CloudTestEnv.settle();
    }

    @Test
    public void opensFromItsActionShowsTheSummaryAndOpensTheScreensWithTheirExtras() throws Exception {
        Application app = CloudTestEnv.start();
        String prefix = CloudTestEnv.ACCOUNT + "/" + CloudTestEnv.DEVICE + "/";
        byte[] config = "{\"time\":1,\"device_name\":\"P1\",\"device_brand_name\":\"B\"}".getBytes();
        BackupApi.store(prefix + "config", config);
        BackupApi.store(prefix + "picture/sdcard/DCIM/a.jpg", new byte[3000]);
        BackupApi.store(prefix + "config_confirm", config);
        long used = 3000 + 2L * config.length;

        Intent intent = new Intent("com.talletia.cloud.backup.MAIN").setPackage(app.getPackageName());
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        CloudBackUpMainActivity activity = CloudTestEnv.open(CloudBackUpMainActivity.class, intent);
        TextView summary = activity.findViewById(R.id.cloud_backup_summary);
        String expected = activity.getString(R.string.cloud_backup_used_of_total,
                Formatter.formatFileSize(app, used), Formatter.formatFileSize(app, 5L * 1024 * 1024 * 1024));
        CloudTestEnv.await(() -> expected.equals(summary.getText().toString()));

        activity.findViewById(R.id.cloud_backup_history).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloudBackupHistoryListActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(CloudTestEnv.DEVICE, history.getStringExtra("key_device_id"));
        assertEquals(CloudTestEnv.ACCOUNT, history.getStringExtra("key_zte_account_id"));
        assertEquals(CloudTestEnv.TOKEN, history.getStringExtra("key_zte_auth_token"));

        activity.findViewById(R.id.cloud_backup_start).performClick();
        Intent select = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectCloudBackupActivity.class.getName(), select.getComponent().getClassName());
        assertEquals(CloudTestEnv.DEVICE, select.getStringExtra("deviceId"));
        // the history is loaded here, so the select screen relies on the phone's data being collected after it
        CloudTestEnv.backupService(app);
        CloudTestEnv.open(SelectCloudBackupActivity.class, select);
        CloudTestEnv.await(() -> LocalDataCache.getInstance().getReloaded());

        activity.findViewById(R.id.cloud_backup_extend_space).performClick();
        Intent extend = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZCloudUpgradeMainActivity.class.getName(), extend.getComponent().getClassName());
        assertEquals(used, extend.getLongExtra("key_used_space", 0));
    }
}
