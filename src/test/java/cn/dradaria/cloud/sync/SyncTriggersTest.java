package cn.dradaria.cloud.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import cn.dradaria.cloud.accounts.SignedIn;
import cn.dradaria.cloud.common.permissionfit.MPermisionFit;
import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.common.SyncManager;
import cn.dradaria.cloud.sync.common.SyncModuleCtrl;
import cn.dradaria.cloud.sync.service.JobIntentSyncService;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** What starts a sync (switch, network, timer, power, login, job 113) and what keeps one from running. */
@RunWith(RobolectricTestRunner.class)
public class SyncTriggersTest {
    private SyncEnv env;

    @Before
    public void setUp() throws Exception {
        env = new SyncEnv();
        shadowOf(env.app).grantPermissions(MPermisionFit.REQUIRED_PERMISSIONS);
    }

    @After
    public void tearDown() {
        env.release();
    }

    /** The sync condition a receiver asked the sync service for, waiting for receivers that work on a thread. */
    private int startedCondition() throws InterruptedException {
        Intent[] started = new Intent[1];
        SyncEnv.await(() -> (started[0] = env.nextSyncStart()) != null);
        return started[0].getIntExtra(SyncManager.KEY_SYNC_CONDITION, 0);
    }

    private void broadcast(Intent intent) {
        env.app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receiversAskForTheRightWork() throws Exception {
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(SyncManager.SYNC_NETWORK_CONNECTED, startedCondition());
        AlarmManager alarms = (AlarmManager) env.app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(4 * 3600 * 1000L, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());

        broadcast(new Intent("nubia.cloud.sync_ON_TIMER"));
        assertEquals(SyncManager.SYNC_ON_TIMER, startedCondition());

        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(SyncManager.SYNC_ON_TIMER, startedCondition());
        SharedPreferencesCtrl lag = new SharedPreferencesCtrl(env.app, "SyncTimeLagFile");
        SyncEnv.await(() -> lag.getLong("TimeLag", 0) > 0);
        // a second charger plug-in within 12 hours asks for nothing
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(env.nextSyncStart());

        broadcast(new Intent("cn.dradaria.account.broadcastchange").putExtra("change", "login"));
        assertEquals(SyncManager.SYNC_ACCOUNT_CHANGED, startedCondition());
    }

    @Test
    public void signedOutTheNetworkAndTimerReceiversTurnOffUntilTheNextLogin() throws Exception {
        SignedIn.release(env.app);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        broadcast(new Intent("nubia.cloud.sync_ON_TIMER"));
        assertNull(env.nextSyncStart());
        PackageManager pm = env.app.getPackageManager();
        ComponentName network = new ComponentName(env.app, NetworkChangeReceiver.class);
        ComponentName timer = new ComponentName(env.app, OnTimeReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(network));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(timer));

        SignedIn.signIn("1001", "alice");
        broadcast(new Intent("cn.dradaria.account.broadcastchange").putExtra("change", "login"));
        assertEquals(SyncManager.SYNC_ACCOUNT_CHANGED, startedCondition());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(network));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(timer));
    }

    @Test
    public void theTimerSyncsEnabledModulesButNotDisabledOnes() throws Exception {
        env.notes.add("plan", null);
        SyncModuleCtrl ctrl = env.moduleCtrl();
        ctrl.setSyncEnable(false);
        env.start(SyncEnv.condition(SyncManager.SYNC_ON_TIMER));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ctrl.getLastSyncTime());

        // the switch in the user center turns the module on, which syncs it at once
        assertNull(env.run(SyncEnv.condition(SyncManager.SYNC_CONFIG_CHANGE)
                .putExtra(SyncManager.KEY_SYNC_TYPE_VALUE, SyncType.NOTEPAD.intValue())
                .putExtra(SyncManager.KEY_IS_SYNC_ENABLE, true)).error);
        assertTrue(ctrl.getLastSyncTime() > 0);

        env.notes.add("more", null);
        ctrl.saveLastSyncTime(0);
        assertNull(env.run(SyncEnv.condition(SyncManager.SYNC_ON_TIMER)).error);
        assertTrue(env.notes.notes().get(1).serverId > 0);
    }

    @Test
    public void job113RunsTheScheduledSync() throws Exception {
        env.notes.add("groceries", null);
        env.moduleCtrl().setSyncEnable(true);
        Intent work = new Intent().putExtra(SyncManager.KEY_SYNC_CONDITION, SyncManager.SYNC_ALL_ENABLE_FOR_JOBSERVICE);
        JobIntentService.enqueueWork(env.app, new ComponentName("com.talletia.cloud",
                "cn.dradaria.cloud.sync.service.JobIntentSyncService"), 113, work);
        Intent started = env.nextSyncStart();
        assertEquals(JobIntentSyncService.class.getName(), started.getComponent().getClassName());

        ServiceController<JobIntentSyncService> job = Robolectric.buildService(JobIntentSyncService.class, started).create();
        job.startCommand(0, 1);
        SyncModuleCtrl ctrl = env.moduleCtrl();
        SyncEnv.await(() -> env.notes.notes().get(0).serverId > 0 && ctrl.getLastSyncTime() > 0 && !ctrl.isWaitSync());
        job.destroy();
    }
}
