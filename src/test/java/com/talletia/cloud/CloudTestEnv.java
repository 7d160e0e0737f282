package com.talletia.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.dradaria.cloud.accounts.SignedIn;

import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.util.ApplicationHelper;
import com.talletia.cloud.backup.module.CloudBackupService;
import com.talletia.cloud.backup.presenter.GetDataFromCloud;
import com.talletia.cloud.utils.LocalDataCache;
import com.talletia.start.AppStart;
import com.talletia.stubs.server.BackupApi;
import com.talletia.stubs.server.StubServer;
import com.talletia.zbackup.platservice.ZBackupPlatService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

/** Test set-up for the cloud backup tests: the loopback servers, the account app stand-in with a user, the phone's platform service. */
public final class CloudTestEnv {
    public static final String ACCOUNT = "10086";
    public static final String TOKEN = "backup-user-token";
    /** The device id the app reads from the phone's platform service (its hotspot band). */
    public static final String DEVICE = ZBackupPlatService.band;

    public static Application start() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHelper.init(app);
        com.talletia.cloud.utils.BackupHistoryHelper.clearAll(); // no cached history, as in a new process
        BackupApi.reset();
        SignedIn.accountApp(app, ACCOUNT, "user", "Nick", TOKEN);
        AppStart.platformService(app);
        ShadowStatFs.registerStats(ASlocalInfo.getExternalPath(), 1 << 20, 1 << 19, 1 << 19);
        SignedIn.acceptPolicy(app);
        return app;
    }

    /** The app's own CloudBackupService, created and handed to bindService as Android would. */
    public static CloudBackupService backupService(Application app) {
        Intent intent = new Intent(app, CloudBackupService.class);
        CloudBackupService service = Robolectric.buildService(CloudBackupService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CloudBackupService.class), service.onBind(intent));
        return service;
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    /** Starts a screen as Android would; settle() closes it again. */
    public static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The app's loaders are singletons: a test closes its screens and lets its loads end before the next test. */
    public static void settle() throws InterruptedException {
        await(() -> !GetDataFromCloud.getInstance().isLoading() && !LocalDataCache.getInstance().isCollecting());
        for (org.robolectric.android.controller.ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the app
            }
        }
        opened.clear();
        // replies still on their way belong to this test, not to the next one
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper until the condition holds (network replies arrive on pool threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs blocking work on a worker thread while the main looper delivers bindings and replies. */
    public static <T> T offMain(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<T> future = executor.submit(work);
            await(future::isDone);
            return future.get();
        } finally {
            executor.shutdownNow();
        }
    }
}
