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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AutoBackupTest {
    @Test
    public void aDueBackupOnUnmeteredWifiWithTooLittleSpacePostsTheStorageNotification() throws Exception {
        Application app = CloudTestEnv.start();
        BackupApi.setFreeSize(CloudTestEnv.TOKEN, 0);
        AutoBackupUtils.setAutoCloudBackupSwitch(app, true);
        AutoBackupUtils.setAutoCloudBackupType(app, "picture");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);

        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("ACTION_START_AUTO_CLOUD_BACKUP").setClass(app, AutoBackupReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent job = shadowOf(app).getNextStartedService();
        assertNotNull(job);
        assertEquals(AutoBackupJobService.class.getName(), job.getComponent().getClassName());
        Robolectric.buildService(AutoBackupJobService.class, job).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        CloudTestEnv.await(() -> shadowOf(nm).getNotification(2) != null);
        Notification notification = shadowOf(nm).getNotification(2);
        assertEquals(app.getString(R.string.cloud_space_insufficient),
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }
}
