package cn.dradaria.cloud.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.dradaria.cloud.PreferenceUtils;
import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.accounts.SignedIn;
import cn.dradaria.cloud.storage.space.SpaceCtrl;

import com.talletia.cloud.backup.IGetCloudBackupService;
import com.talletia.cloud.space.ICloudSpaceService;
import com.talletia.stubs.server.AccountApi;
import com.talletia.stubs.server.BackupApi;
import com.talletia.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SpaceInfoManagerTest {
    private static final long GIB = 1024L * 1024 * 1024;
    private final Context app = RuntimeEnvironment.getApplication();

    /** Each test runs as a new process would: without the manager of the test before. */
    @Before
    public void newProcess() throws Exception {
        java.lang.reflect.Field instance = SpaceInfoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        SignedIn.release(RuntimeEnvironment.getApplication());
    }

    private Intent userSpaceBroadcast() {
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.talletia.cloud.USER_SPACE".equals(sent.getAction())) {
                return sent;
            }
        }
        return null;
    }

    private void signedInWithBackups() throws Exception {
        StubServer.start();
        AccountApi.reset();
        SignedIn.signIn("1001", "alice");
        // the policy screen's answer: accepted
        PreferenceUtils.putEncryptedBoolean(app, "show_policy", false);
        NubiaAccountManager.getInstance(app).setAgreedPolicy(true);
        // the cloud backup service reports 1 GiB of backups
        ComponentName backup = new ComponentName(app.getPackageName(), "com.talletia.cloud.backup.GetCloudBackupService");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(backup), backup, new IGetCloudBackupService.Stub() {
                    @Override
                    public long getCloudBackupUsedSpace() {
                        return GIB;
                    }
                });
    }

    private Intent awaitUserSpace() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (userSpaceBroadcast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return userSpaceBroadcast();
    }

    @Test
    public void purchasedBackupAndDriveSpaceAreMergedResizedCachedAndBroadcast() throws Exception {
        signedInWithBackups();
        AtomicReference<TotalSpaceInfo> merged = new AtomicReference<>();
        AtomicReference<String> last = new AtomicReference<>("nothing");
        SpaceInfoManager manager = SpaceInfoManager.getInstance(app);
        manager.addListener(info -> {
            last.set("total=" + info.getTotal() + " backups=" + info.getCloudBackupUsed() + " drive=" + info.getPdsSpaceInfo());
            if (info.getPdsSpaceInfo() != null && info.getCloudBackupUsed() > 0 && info.getTotal() > 0) {
                merged.set(info);
            }
        });

        manager.getAllSpaceInfo();
        long deadline = System.currentTimeMillis() + 15000;
        while ((merged.get() == null || userSpaceBroadcast() == null) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // 5 GiB free capacity, 1 GiB of backups, an empty 10 GiB drive
        TotalSpaceInfo info = merged.get();
        assertNotNull(last.get(), info);
        assertEquals(5 * GIB, info.getTotal());
        assertEquals(GIB, info.getCloudBackupUsed());
        assertEquals(0, info.getPdsSpaceInfo().spaceUsed);

        Intent broadcast = userSpaceBroadcast();
        assertNotNull(broadcast);
        assertEquals("org.zx.AuthComp", broadcast.getPackage());
        assertEquals(5 * GIB, broadcast.getLongExtra("total", 0));
        String userToken = SignedIn.offMain(() -> NubiaAccountManager.getInstance(app).getUserToken());
        assertTrue(app.getSharedPreferences("space_sp", Context.MODE_PRIVATE).contains(userToken + "total"));

        // the drive was resized to what the backups leave: 5 - 1 = 4 GiB
        assertEquals(4 * GIB, driveTotalOnceResized());

        // the cloud storage's broadcast and the space service trigger the same refresh
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        new SpaceInfoReceiver().onReceive(app, new Intent("com.talletia.cloud.UPDATE_PDS_TOTAL_SIZE"));
        assertNotNull(awaitUserSpace());
        ICloudSpaceService space = ICloudSpaceService.Stub.asInterface(
                Robolectric.setupService(CloudSpaceService.class).onBind(new Intent()));
        assertEquals(0, (long) SignedIn.offMain(space::getUsedSpace));
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        SignedIn.offMain(() -> {
            space.refreshSpace();
            return null;
        });
        assertNotNull(awaitUserSpace());

        // a free capacity of 2048 GB is counted whole, not wrapped past 32 bits
        BackupApi.setFreeSize(SignedIn.TOKEN, 2048);
        manager.getAllSpaceInfo();
        String whole = "total=" + 2048 * GIB + " ";
        deadline = System.currentTimeMillis() + 15000;
        while (!last.get().startsWith(whole) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        BackupApi.reset();
        assertTrue(last.get(), last.get().startsWith(whole));
    }

    /** The drive's total once the round's resize has reached the server (so no request outlives the test). */
    private long driveTotalOnceResized() throws Exception {
        AtomicReference<SpaceCtrl.SpaceInfo> drive = new AtomicReference<>();
        long deadline = System.currentTimeMillis() + 10000;
        while ((drive.get() == null || drive.get().spaceTotal != 4 * GIB) && System.currentTimeMillis() < deadline) {
            SignedIn.offMain(() -> {
                GetPdsSpaceInfo.getSpace(app, new GetPdsSpaceInfo.SpaceInfoListener() {
                    @Override
                    public void onSpaceInfo(SpaceCtrl.SpaceInfo spaceInfo) {
                        drive.set(spaceInfo);
                    }

                    @Override
                    public void onException(int errorCode, String errorMsg) {
                    }
                });
                return null;
            });
            Thread.sleep(50);
        }
        return drive.get().spaceTotal;
    }
}
