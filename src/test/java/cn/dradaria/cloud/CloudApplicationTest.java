package cn.dradaria.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;

import cn.dradaria.cloud.common.AppObjContainer;
import cn.dradaria.cloud.settings.common.CloudSettings;
import cn.dradaria.cloud.storage.CloudStorageApplication;

import com.dradaria.reyun.sdk.ReYunSDKManager;
import com.talletia.start.AppStart;
import com.talletia.zbackup.BindPlatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = CloudApplication.class)
public class CloudApplicationTest {
    private final CloudApplication app = (CloudApplication) RuntimeEnvironment.getApplication();

    private List<String> registeredActions() {
        List<String> actions = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            IntentFilter filter = wrapper.getIntentFilter();
            for (int i = 0; i < filter.countActions(); i++) {
                actions.add(filter.getAction(i));
            }
        }
        return actions;
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean containerReady() {
        try {
            return AppObjContainer.get() != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** A new process starts without the app objects of the one before (statics outlive a test here). */
    private static void newProcess() throws Exception {
        java.lang.reflect.Field instance = AppObjContainer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field analytics = ReYunSDKManager.class.getDeclaredField("initialized");
        analytics.setAccessible(true);
        analytics.set(ReYunSDKManager.getManager(), false);
    }

    @Test
    public void mainProcessSetsUpReceiversTheHourlyJobAndThePlatformService() throws Exception {
        List<String> actions = registeredActions();
        assertTrue(actions.contains("cn.dradaria.action.GAME_MODE"));
        assertTrue(actions.contains("org_zx_AuthComp_zte_account_logout"));
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(111);
        assertNotNull(job);
        assertTrue(job.isRequireCharging());
        assertEquals(3600000L, job.getMinLatencyMillis());
        assertEquals(PowerJobService.class.getName(), job.getService().getClassName());

        // the platform service of the device, once installed, is bound at start
        AppStart.platformService(app);
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BindPlatService.getInstance().isConnected());
        assertTrue(BindPlatService.getInstance().setWifiApConfiguration("clone-ap", "secret123", 4));
        assertEquals("clone-ap", BindPlatService.getInstance().getWifiApSsid());
    }

    @Test
    public void analyticsStartOnlyOnceThePolicyIsAccepted() throws Exception {
        newProcess();
        app.onCreate();
        waitFor(CloudApplicationTest::containerReady);
        assertFalse(ReYunSDKManager.getManager().isInitialized());

        PreferenceUtils.putEncryptedBoolean(app, "show_policy", false);
        newProcess();
        app.onCreate();
        waitFor(() -> ReYunSDKManager.getManager().isInitialized());
    }

    @Test
    public void storageProcessTakesOverTheStorageSettings() throws Exception {
        waitFor(CloudApplicationTest::containerReady);
        CloudSettings.App.putBoolean(app.getContentResolver(), "nubia_cloud_log_open", true);
        CloudSettings.App.putBoolean(app.getContentResolver(), "nubia_cloud_ali_check_style", true);
        ActivityManager.RunningAppProcessInfo storage = new ActivityManager.RunningAppProcessInfo(
                "com.talletia.cloud:storage", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(storage));
        newProcess();
        app.onCreate();
        waitFor(() -> CloudStorageApplication.getInstance().getLogEnabled()
                && CloudStorageApplication.getInstance().getDailyMode());
    }
}
