package com.talletia.cloud.autoBackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.talletia.cloud.CloudTestEnv;
import com.talletia.cloud.autoBackup.receiver.AutoBackupReceiver;
import com.talletia.cloud.backup.R;
import com.talletia.stubs.server.BackupApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AutoBackupTest {
    @After
    public void settle() throws Exception {
        CloudTestEnv.settle();
    }


    @Test
    public void theOptionsScreenStoresTheTypeChoices() throws Exception {
        Application app = CloudTestEnv.start();
        AutoBackupUtils.setAutoCloudBackupType(app, "picture,video");
        com.talletia.cloud.backup.ui.activity.CloudBackUpMainActivity main = CloudTestEnv.open(
                com.talletia.cloud.backup.ui.activity.CloudBackUpMainActivity.class, null);
        android.widget.TextView summary = main.findViewById(R.id.cloud_backup_summary);
        CloudTestEnv.await(() -> !summary.getText().toString().contains("-"));
        main.findViewById(R.id.cloud_backup_auto_options).performClick();
        Intent options = shadowOf(main).getNextStartedActivity();
        android.app.Activity screen = CloudTestEnv.open(
                com.talletia.cloud.backup.ui.activity.AutoCloudBackupOptionsActivity.class, options);
        android.view.ViewGroup list = screen.findViewById(R.id.select_list);
        CloudTestEnv.await(() -> list.getChildCount() > 0);
        String before = AutoBackupUtils.getAutoBackupType(app);
        list.getChildAt(0).findViewById(R.id.item_option).performClick();
        String after = AutoBackupUtils.getAutoBackupType(app);
        assertEquals(before.contains("picture"), !after.contains("picture"));
    }
}
