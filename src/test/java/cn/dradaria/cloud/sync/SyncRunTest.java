package cn.dradaria.cloud.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.common.SyncManager;
import cn.dradaria.cloud.sync.common.SyncModuleCtrl;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;
import cn.dradaria.notepad.preset.NotePadSyncStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One sync run of the notepad module through IntentSyncService and SyncTaskEngine. */
@RunWith(RobolectricTestRunner.class)
public class SyncRunTest {
    private SyncEnv env;

    @Before
    public void setUp() throws Exception {
        env = new SyncEnv();
    }

    @After
    public void tearDown() {
        env.release();
    }

    private void switchOn() throws Exception {
        SyncEnv.Recorder run = env.run(SyncEnv.condition(SyncManager.SYNC_CONFIG_CHANGE)
                .putExtra(SyncManager.KEY_SYNC_TYPE_VALUE, SyncType.NOTEPAD.intValue())
                .putExtra(SyncManager.KEY_IS_SYNC_ENABLE, true));
        assertNull(run.error);
    }

    @Test
    public void pushedItemsGetServerIdsAndComeBackAfterAReset() throws Exception {
        NotePadSyncStorage phone = env.notes;
        phone.add("milk", null);
        phone.add("eggs", null);

        switchOn();
        SyncModuleCtrl ctrl = env.moduleCtrl();
        assertTrue(ctrl.getLastSyncTime() > 0);
        assertFalse(ctrl.isWaitSync());

        assertEquals(2, phone.notes().size());
        for (NotePadSyncStorage.Note note : phone.notes()) {
            assertTrue(note.serverId > 0);
        }
        assertTrue(phone.version() > 0);
        assertTrue(ctrl.iSyncEnable());

        // the phone's data is wiped: a fresh notepad and no sync record in the app
        NotePadSyncStorage wiped = env.installNotepad();
        new SharedPreferencesCtrl(env.app, SyncEnv.TOKEN).put(SyncManager.KEY_LAST_SYNC_TIME, 0L);
        switchOn();
        assertEquals(2, wiped.notes().size());

        assertEquals(phone.version(), wiped.version());
        assertEquals("milk", wiped.notes().get(0).text);
        assertEquals(phone.notes().get(1).serverId, wiped.notes().get(1).serverId);
    }

    @Test
    public void moreThanNinetyItemsGoUpAsAZippedFile() throws Exception {
        for (int i = 0; i < 95; i++) {
            env.notes.add("note " + i, null);
        }
        switchOn();
        for (NotePadSyncStorage.Note note : env.notes.notes()) {
            assertTrue(note.serverId > 0);
        }

        NotePadSyncStorage wiped = env.installNotepad();
        new SharedPreferencesCtrl(env.app, SyncEnv.TOKEN).put(SyncManager.KEY_LAST_SYNC_TIME, 0L);
        switchOn();
        assertEquals(95, wiped.notes().size());
        assertEquals("note 94", wiped.notes().get(94).text);
    }
}
