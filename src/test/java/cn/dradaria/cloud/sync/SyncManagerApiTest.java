package cn.dradaria.cloud.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.accounts.SignedIn;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.common.SyncManager;
import cn.dradaria.cloud.sync.common.SyncStatus;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

import com.talletia.stubs.server.AccountApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The public SyncManager API over the binder; and the error paths a sync can take. */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerApiTest {
    private SyncEnv env;

    @Before
    public void setUp() throws Exception {
        env = new SyncEnv();
    }

    @After
    public void tearDown() {
        env.release();
    }

    private SyncEnv.Recorder sync() throws Exception {
        SyncEnv.Recorder recorder = new SyncEnv.Recorder();
        SyncEnv.offMain(() -> {
            try (SyncManager manager = new SyncManager(env.app)) {
                manager.sync(SyncEnv.TOKEN, recorder);
            }
            return null;
        });
        SyncEnv.await(() -> recorder.ends.get() > 0);
        return recorder;
    }

    @Test
    public void syncByTokenReportsProgressCompletionAndLastSyncTime() throws Exception {
        env.notes.add("call mum", null);
        env.moduleCtrl().setSyncEnable(true);

        SyncEnv.Recorder recorder = sync();
        long time = recorder.completed.getLong(SyncStatus.KEY_LAST_SYNC_TIME, 0);
        assertTrue(time > 0);
        assertTrue(recorder.progress.size() > 0);
        assertTrue(env.notes.notes().get(0).serverId > 0);
        assertEquals(time, (long) SyncEnv.offMain(() -> {
            try (SyncManager manager = new SyncManager(env.app)) {
                return manager.getLastSyncTime(SyncEnv.TOKEN);
            }
        }));

        // a registered listener is told the last sync time at once, and can be removed again
        SyncEnv.Recorder registered = new SyncEnv.Recorder();
        SyncEnv.offMain(() -> {
            try (SyncManager manager = new SyncManager(env.app)) {
                assertTrue(manager.regeditSyncListener(SyncEnv.TOKEN, registered));
                assertEquals(time, registered.completed.getLong(SyncStatus.KEY_LAST_SYNC_TIME, 0));
                assertTrue(manager.unregeditSyncListener(SyncEnv.TOKEN, registered));
            }
            return null;
        });

        // right after a sync, another one is refused as too frequent
        assertEquals(ErrorCode.SYNC_TOO_FREQUENT.getCode(), (int) sync().error);
    }

    @Test
    public void aDisabledModuleOrNoAccountDoesNotSync() throws Exception {
        env.notes.add("secret", null);
        env.moduleCtrl().setSyncEnable(false);
        assertEquals(ErrorCode.SYNC_DISABLE.getCode(), (int) sync().error);

        env.moduleCtrl().setSyncEnable(true);
        SignedIn.release(env.app);
        assertEquals(ErrorCode.ACCOUNT_NOT_EXISTS.getCode(), (int) sync().error);
        assertEquals(0, env.notes.notes().get(0).serverId);
    }

    @Test
    public void noCloudTokenFailsTheSync() throws Exception {
        NubiaAccountManager.getInstance(env.app).setAgreedPolicy(false); // no cloud token is handed out
        env.notes.add("first", null);

        SyncEnv.Recorder run = env.run(SyncEnv.condition(SyncManager.SYNC_CONFIG_CHANGE)
                .putExtra(SyncManager.KEY_SYNC_TYPE_VALUE, SyncType.NOTEPAD.intValue())
                .putExtra(SyncManager.KEY_IS_SYNC_ENABLE, true));
        assertEquals(ErrorCode.SYNC_ERROR.getCode(), (int) run.error);
        assertEquals(0, env.moduleCtrl().getLastSyncTime());
    }

    @Test
    public void anExpiredCloudTokenFailsTheSyncAndClearsTheCloudAccount() throws Exception {
        env.notes.add("first", null);
        env.moduleCtrl().setSyncEnable(true);
        assertTrue(sync().completed != null);

        SharedPreferencesCtrl cloudAccount = new SharedPreferencesCtrl(env.app, "cloud_account");
        cloudAccount.put("checked", true);
        AccountApi.reset(); // the server forgets the cloud token the app holds
        new SharedPreferencesCtrl(env.app, SyncEnv.TOKEN).put(SyncManager.KEY_LAST_SYNC_TIME, 0L);
        env.notes.add("second", null);

        assertEquals(ErrorCode.SYNC_ERROR.getCode(), (int) sync().error);
        assertEquals(false, cloudAccount.getBoolean("checked", false));
        assertEquals(0, env.notes.notes().get(1).serverId);
    }
}
