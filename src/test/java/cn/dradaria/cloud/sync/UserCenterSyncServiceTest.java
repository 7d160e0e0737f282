package cn.dradaria.cloud.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.cloud.sync.common.SyncManager;
import cn.dradaria.cloud.usercenter.aidl.IUserCenterSyncService;
import cn.dradaria.cloud.usercenter.sync.UserCenterSyncManagerService;
import cn.dradaria.usercenter.aidl.ISyncCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The user-center bridge lists the sync modules, switches one on and reports its status changes. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterSyncServiceTest {
    private SyncEnv env;
    private ServiceController<UserCenterSyncManagerService> controller;
    private IUserCenterSyncService service;

    @Before
    public void setUp() throws Exception {
        env = new SyncEnv();
        controller = Robolectric.buildService(UserCenterSyncManagerService.class).create();
        service = (IUserCenterSyncService) controller.get().onBind(new Intent());
    }

    @After
    public void tearDown() {
        controller.destroy();
        env.release();
    }

    @Test
    public void listsModulesSwitchesOneOnAndReportsItsStatus() throws Exception {
        JSONArray modules = new JSONArray(SyncEnv.offMain(service::getSyncStatus));
        assertEquals(1, modules.length());
        JSONObject notes = modules.getJSONObject(0);
        assertEquals(SyncEnv.NOTE_PKG, notes.getString("packageName"));
        assertEquals("Notes", notes.getString("title"));
        assertEquals("false", notes.getString("status"));

        List<Integer> styles = new CopyOnWriteArrayList<>();
        service.registerCallback("com.talletia.usercenter", new ISyncCallback.Stub() {
            @Override
            public void onSyncStatusChanged(String packageName, int style, String message, String error) {
                assertEquals(SyncEnv.NOTE_PKG, packageName);
                styles.add(style);
            }
        });
        SyncEnv.await(() -> !styles.isEmpty());
        assertEquals(3, (int) styles.get(0)); // first report: the last sync time

        env.notes.add("todo", null);
        service.querySyncInfo(SyncEnv.NOTE_PKG, true);
        Intent start = env.nextSyncStart();
        assertEquals(SyncManager.SYNC_CONFIG_CHANGE, start.getIntExtra(SyncManager.KEY_SYNC_CONDITION, 0));
        env.start(start);
        SyncEnv.await(() -> styles.contains(1));
        assertTrue(env.notes.notes().get(0).serverId > 0);

        Bundle status = new Bundle();
        SyncEnv.offMain(() -> {
            service.exchangeBundle(new Bundle(), status);
            return null;
        });
        assertTrue(status.getBoolean("isSyncOnOff"));
    }
}
