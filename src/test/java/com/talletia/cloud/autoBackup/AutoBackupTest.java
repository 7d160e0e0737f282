package com.talletia.cloud.autoBackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
    private AutoBackupJobService jobService;

    @After
    public void settle() throws Exception {
        CloudTestEnv.settle();
    }

    /** A due auto backup of one picture on unmetered Wi-Fi, screen locked: the receiver's job runs the engine. */
    private Application runDueBackup(int freeGb, java.io.File picture, long pictureSize) throws Exception {
        Application app = CloudTestEnv.start();
        BackupApi.setFreeSize(CloudTestEnv.TOKEN, freeGb);
        picture.getParentFile().mkdirs();
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(picture, "rw")) {
            file.setLength(pictureSize);
        }
        com.talletia.cloud.FakeMediaProvider.IMAGES.clear();
        com.talletia.cloud.FakeMediaProvider.IMAGES.add(picture);
        Robolectric.setupContentProvider(com.talletia.cloud.FakeMediaProvider.class, "media");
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
        while (job != null && job.getComponent() == null) { // the account app's binding is recorded too
            job = shadowOf(app).getNextStartedService();
        }
        assertNotNull(job);
        assertEquals(AutoBackupJobService.class.getName(), job.getComponent().getClassName());
        jobService = Robolectric.buildService(AutoBackupJobService.class, job).create().startCommand(0, 1).get();
        return app;
    }

    @Test
    public void aDueBackupOnUnmeteredWifiWithTooLittleSpacePostsTheStorageNotification() throws Exception {
        Application app = runDueBackup(1, new java.io.File(com.braranor.share.sdk.platform.ASlocalInfo.getExternalPath(),
                "DCIM/Camera/big.jpg"), 1536L * 1024 * 1024);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        CloudTestEnv.await(() -> shadowOf(nm).getNotification(2) != null);
        Notification notification = shadowOf(nm).getNotification(2);
        assertEquals(app.getString(R.string.cloud_space_insufficient),
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void aDueBackupOnUnmeteredWifiWithEnoughSpaceUploadsThePicture() throws Exception {
        java.io.File picture = new java.io.File(com.braranor.share.sdk.platform.ASlocalInfo.getExternalPath(), "DCIM/Camera/p1.jpg");
        Application app = runDueBackup(5, picture, 4096);
        String prefix = CloudTestEnv.ACCOUNT + "/" + CloudTestEnv.DEVICE + "/";
        CloudTestEnv.await(() -> AutoBackupUtils.getLastCloudBackupSuccessTime(app) > 0);
        java.util.List<String> keys = BackupApi.keys(prefix);
        assertTrue(keys.toString(), keys.contains(prefix + "config_confirm"));
        assertTrue(keys.toString(), keys.contains(prefix + "picture" + picture.getAbsolutePath()));
        assertFalse(AutoBackupEngine.isBackuping);
        assertFalse(AutoBackupUtils.isAutoBackupTimeUp(app)); // the next one is due a week later
    }

    @Test
    public void theJobServiceStaysUntilTheBackupHasEnded() throws Exception {
        Application app = runDueBackup(5, new java.io.File(com.braranor.share.sdk.platform.ASlocalInfo.getExternalPath(),
                "DCIM/Camera/p2.jpg"), 4096);
        Thread.sleep(300); // the backup goes on only as the main looper runs
        assertFalse(shadowOf(jobService).isStoppedBySelf());
        CloudTestEnv.await(() -> AutoBackupUtils.getLastCloudBackupSuccessTime(app) > 0);
        CloudTestEnv.await(() -> shadowOf(jobService).isStoppedBySelf());
    }

    @Test
    public void aMonthlyBackupMadeTodayIsNotStartedAgainOnTheNextWakeUp() throws Exception {
        Application app = CloudTestEnv.start();
        AutoBackupUtils.setAutoCloudBackupSwitch(app, true);
        AutoBackupUtils.setAutoBackupFrequency(app, 30);
        AutoBackupUtils.saveLastAutoBackupDay(app, true);
        AutoBackupUtils.clearNeverBackup(app);
        app.sendBroadcast(new Intent("ACTION_START_AUTO_CLOUD_BACKUP").setClass(app, AutoBackupReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AutoBackupUtils.isAutoBackupTmpJudge(app)); // set only when the job is enqueued; the next one is due a month later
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
