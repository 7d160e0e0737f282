package cn.dradaria.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;

import cn.dradaria.cloud.accounts.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = CloudApplication.class)
public class BackgroundJobsTest {
    private final CloudApplication app = (CloudApplication) RuntimeEnvironment.getApplication();

    @Before
    public void onWifiAndCharging() {
        SignedIn.signIn("1001", "alice");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
    }

    @After
    public void tearDown() {
        SignedIn.release(app);
    }

    private boolean autoBackupSent() {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("ACTION_START_AUTO_CLOUD_BACKUP".equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private Intent syncStart(long waitMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + waitMs;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getComponent() != null
                        && "cn.dradaria.cloud.sync.service.JobIntentSyncService".equals(started.getComponent().getClassName())) {
                    return started;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void powerJobSyncsWhenDueAndStartsAutoBackupOnWifiWhileCharging() throws Exception {
        Robolectric.buildService(PowerJobService.class).create().get().onStartJob(null);
        assertTrue(autoBackupSent());
        Intent sync = syncStart(10000);
        assertNotNull(sync);
        assertEquals(3, sync.getIntExtra("key_sync_condition", 0));
        long synced = app.getSharedPreferences("SyncTimeLagFile", Context.MODE_PRIVATE).getLong("TimeLag", 0);
        assertTrue(System.currentTimeMillis() - synced < 60000);

        // within 12 hours of that sync no other is asked for
        Robolectric.buildService(PowerJobService.class).create().get().onStartJob(null);
        assertNull(syncStart(1000));
    }

    @Test
    public void aGameStopsTheRunningSyncAndNothingRunsWhileItLasts() throws Exception {
        ActivityManager.RunningServiceInfo syncing = new ActivityManager.RunningServiceInfo();
        syncing.service = new ComponentName(app, "cn.dradaria.cloud.sync.service.IntentSyncService");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(syncing));
        app.sendBroadcast(new Intent("cn.dradaria.action.GAME_MODE").putExtra("isRunning", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isGameRunning());
        Intent stop = null;
        long deadline = System.currentTimeMillis() + 5000;
        while (stop == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if ("nubia.cloud.sync.SyncManager".equals(started.getAction())) {
                    stop = started;
                }
            }
        }
        assertEquals(-1, stop.getIntExtra("key_sync_condition", 0));
        Robolectric.buildService(PowerJobService.class).create().get().onStartJob(null);
        assertFalse(autoBackupSent());

        app.sendBroadcast(new Intent("cn.dradaria.action.GAME_MODE").putExtra("isRunning", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isGameRunning());
    }

    @Test
    public void bootAndJobEndKeepTheHourlyJob() {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(111);
        new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(3600000L, scheduler.getPendingJob(111).getMinLatencyMillis());
        // the vendor sync job needs the vendor's JobInfo extensions, absent here
        assertNull(scheduler.getPendingJob(110));

        scheduler.cancel(111);
        Robolectric.buildService(PowerJobService.class).create().destroy();
        assertNotNull(scheduler.getPendingJob(111));
    }
}
