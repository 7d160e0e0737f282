package cn.dradaria.cloud.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import cn.dradaria.cloud.accounts.SignedIn;
import cn.dradaria.cloud.common.AppObjContainer;
import cn.dradaria.cloud.service.CloudManagerService;
import cn.dradaria.cloud.service.ICloudManagerIml;
import cn.dradaria.cloud.service.common.CloudManager;
import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.common.SyncListener;
import cn.dradaria.cloud.sync.common.SyncManager;
import cn.dradaria.cloud.sync.common.SyncModuleCtrl;
import cn.dradaria.cloud.sync.common.SyncStatus;
import cn.dradaria.cloud.sync.service.IntentSyncService;
import cn.dradaria.cloud.sync.service.JobIntentSyncService;
import cn.dradaria.notepad.preset.NotePadSyncStorage;

import com.talletia.stubs.server.AccountApi;
import com.talletia.stubs.server.StubServer;
import com.talletia.stubs.server.SyncApi;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Test set-up for the sync tests: a signed-in account, the loopback servers, the app's module
 * lookup service, the notepad app's sync service (found by action nubia.cloud.SyncAdapter) and the
 * sync service itself, bound as the app binds them.
 */
final class SyncEnv {
    static final String NOTE_PKG = "cn.dradaria.notepad.preset";
    static final String NOTE_CLS = "cn.dradaria.notepad.preset.NotePadSyncService";
    static final String TOKEN = NotePadSyncStorage.TOKEN;

    final Application app;
    NotePadSyncStorage notes;
    final ServiceController<IntentSyncService> sync;
    private final SyncManager watcher;
    /** Whether the module lets attachments move on any network and battery state. */
    boolean attachmentsAnyNetwork;
    /** Whether waiting for a sync moves the clock (file transfers report on a schedule). */
    boolean clockMoves;

    SyncEnv() throws Exception {
        StubServer.start();
        SyncApi.reset();
        AccountApi.reset();
        app = SignedIn.signIn("1001", "alice");
        // as the app's start does, once for each test's application
        java.lang.reflect.Field container = AppObjContainer.class.getDeclaredField("instance");
        container.setAccessible(true);
        container.set(null, null);
        AppObjContainer.init(app);
        bind(new Intent(CloudManager.ACTION).setPackage(CloudManager.AppPackageName), CloudManagerService.class,
                new ICloudManagerIml(app).asBinder());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        installNotepad();
        Intent syncIntent = new Intent(SyncManager.ACTION).setPackage(SyncManager.AppPackageName);
        sync = Robolectric.buildService(IntentSyncService.class, syncIntent).create();
        bind(new Intent(SyncManager.ACTION).setPackage(SyncManager.AppPackageName), IntentSyncService.class,
                sync.get().onBind(new Intent(syncIntent)));
        watcher = new SyncManager(app);
        module();
        shadowOf(app).clearStartedServices();
    }

    private void bind(Intent intent, Class<?> service, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service), binder);
    }

    /** Installs (or, after a data reset, reinstalls) the notepad app's sync service. */
    NotePadSyncStorage installNotepad() {
        notes = new NotePadSyncStorage(new File(app.getFilesDir(), "notepad-" + System.nanoTime()));
        ServiceInfo info = new ServiceInfo();
        info.packageName = NOTE_PKG;
        info.name = NOTE_CLS;
        info.labelRes = 1;
        shadowOf(app.getPackageManager()).addStringResource(NOTE_PKG, info.labelRes, "Notes");
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = NOTE_PKG;
        info.metaData = new Bundle();
        info.metaData.putInt("nubia.cloud.module.Type", SyncType.NOTEPAD.intValue());
        info.metaData.putString("nubia.cloud.module.Token", TOKEN);
        info.metaData.putString("nubia.cloud.module.RecyclebinAction", "cn.dradaria.notepad.RECYCLE_BIN");
        info.metaData.putBoolean("nubia.cloud.module.AttachNoCondition", attachmentsAnyNetwork);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = info;
        Intent action = new Intent("nubia.cloud.SyncAdapter");
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(action, NOTE_PKG);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(action, resolveInfo);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("nubia.cloud.SyncAdapter").setClassName(NOTE_PKG, NOTE_CLS),
                new ComponentName(NOTE_PKG, NOTE_CLS), notes);
        return notes;
    }

    /** The notepad module as the app finds it (a lookup by token also refreshes its settings for the account). */
    SyncModule module() throws Exception {
        return offMain(() -> {
            try (CloudManager manager = new CloudManager(app)) {
                return (SyncModule) manager.findModule(TOKEN);
            }
        });
    }

    SyncModuleCtrl moduleCtrl() throws Exception {
        return module().createModuleCtrl(app, SyncModuleCtrl.HANDLER);
    }

    /** Hands a start intent to the sync service, as startService does. */
    void start(Intent intent) {
        sync.withIntent(intent).startCommand(0, 1);
    }

    /** The next start of the sync service with a sync condition (bindings and other services are skipped), or null. */
    Intent nextSyncStart() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            boolean sync = SyncManager.ACTION.equals(intent.getAction()) || (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(JobIntentSyncService.class.getName()));
            if (sync && intent.hasExtra(SyncManager.KEY_SYNC_CONDITION)) {
                return intent;
            }
        }
        return null;
    }

    static Intent condition(int code) {
        return new Intent(SyncManager.ACTION).setPackage(SyncManager.AppPackageName)
                .putExtra(SyncManager.KEY_SYNC_CONDITION, code);
    }

    /** Records what a sync listener is told. */
    static class Recorder implements SyncListener {
        final List<SyncStatus> progress = new CopyOnWriteArrayList<>();
        final AtomicInteger ends = new AtomicInteger();
        volatile SyncStatus completed;
        volatile Integer error;

        @Override
        public void onProgress(SyncStatus status) {
            progress.add(status);
        }

        @Override
        public long progressInterval() {
            return 0;
        }

        @Override
        public void onComplete(SyncStatus status) {
            completed = status;
            ends.incrementAndGet();
        }

        @Override
        public void onException(int code, String message) {
            error = code;
            ends.incrementAndGet();
        }
    }

    /** Hands a start intent to the sync service and waits until the notepad module's sync has ended. */
    Recorder run(Intent intent) throws Exception {
        Recorder recorder = new Recorder();
        offMain(() -> watcher.regeditSyncListener(TOKEN, recorder));
        int registered = recorder.ends.get();
        recorder.error = null;
        start(intent);
        await(() -> recorder.ends.get() > registered, clockMoves);
        return recorder;
    }

    /** Lets the main looper run (bindings, task results) until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, false);
    }

    /** As await; with clockMoves the clock moves too, so reports scheduled on loopers come due. */
    static void await(BooleanSupplier condition, boolean clockMoves) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            if (clockMoves) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T> T offMain(Callable<T> work) throws Exception {
        return SignedIn.offMain(work);
    }

    void release() {
        watcher.close();
        sync.destroy();
        SignedIn.release(app);
    }
}
