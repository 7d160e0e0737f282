package cn.dradaria.cloud.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.R;
import cn.dradaria.cloud.sync.common.SyncManager;
import cn.dradaria.cloud.sync.common.recyclebin.GarbageData;
import cn.dradaria.cloud.sync.common.recyclebin.RecyclebinManager;
import cn.dradaria.cloud.sync.common.recyclebin.SummaryData;
import cn.dradaria.cloud.sync.recyclebin.service.RecyclebinService;
import cn.dradaria.cloud.sync.recyclebin.ui.RecyclebinActivity;
import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.NBResponse;
import cn.dradaria.cloud.utils.ParcelableJson;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;
import cn.dradaria.cloud.utils.SimpleListener;
import cn.dradaria.notepad.preset.NotePadSyncStorage;

import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.stubs.server.SyncApi;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The recycle bin service lists deleted notes per module, a page of them, restores and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class RecyclebinTest {
    private static final Jsonable.Creator<GarbageData> GARBAGE = new Jsonable.Creator<GarbageData>() {
        @Override
        public GarbageData createFromJson(ParcelableJson json) throws JSONException {
            return new GarbageData(json) {
            };
        }

        @Override
        public GarbageData[] newArray(int size) {
            return new GarbageData[size];
        }
    };

    private SyncEnv env;
    private RecyclebinManager bin;
    private String session;

    /** Holds what one listener call delivered. */
    static class Result<T> implements SimpleListener<T> {
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onComplete(T result) {
            value.set(result);
        }

        @Override
        public void onException(int code, String message) {
            value.set(code);
        }

        @SuppressWarnings("unchecked")
        T await() throws InterruptedException {
            SyncEnv.await(() -> value.get() != null);
            return (T) value.get();
        }
    }

    @Before
    public void setUp() throws Exception {
        env = new SyncEnv();
        Intent intent = new Intent(RecyclebinManager.ACTION).setPackage("com.talletia.cloud");
        shadowOf(env.app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(env.app, RecyclebinService.class),
                Robolectric.buildService(RecyclebinService.class, intent).create().get().onBind(intent));
        bin = new RecyclebinManager(env.app);
        session = SyncEnv.offMain(() -> NubiaAccountManager.getInstance(env.app).requestCloudSession(null)
                .getString("cloud_session"));
    }

    @After
    public void tearDown() {
        bin.close();
        env.release();
    }

    private void syncNow() throws Exception {
        new SharedPreferencesCtrl(env.app, SyncEnv.TOKEN).put(SyncManager.KEY_LAST_SYNC_TIME, 0L);
        assertNull(env.run(SyncEnv.condition(SyncManager.SYNC_CONFIG_CHANGE)
                .putExtra(SyncManager.KEY_SYNC_TYPE_VALUE, SyncType.NOTEPAD.intValue())
                .putExtra(SyncManager.KEY_IS_SYNC_ENABLE, true)).error);
    }

    @Test
    public void deletedNotesAreListedRestoredAndDeleted() throws Exception {
        NotePadSyncStorage phone = env.notes;
        NotePadSyncStorage.Note keep = phone.add("keep", null);
        NotePadSyncStorage.Note old = phone.add("old", null);
        NotePadSyncStorage.Note junk = phone.add("junk", null);
        syncNow();
        long oldId = old.serverId;
        long junkId = junk.serverId;
        phone.delete(old.localId);
        phone.delete(junk.localId);
        syncNow();
        assertEquals(1, phone.notes().size());

        Result<List<SummaryData>> summary = new Result<>();
        SyncEnv.offMain(() -> {
            bin.collect(session, summary, SummaryData.CREATOR);
            return null;
        });
        SummaryData notepad = summary.await().get(0);
        assertEquals(SyncType.NOTEPAD, notepad.getType());
        assertEquals(2, notepad.getCount());

        Result<List<GarbageData>> page = new Result<>();
        SyncEnv.offMain(() -> {
            bin.list(session, SyncType.NOTEPAD, 1, 20, page, GARBAGE);
            return null;
        });
        List<GarbageData> garbage = page.await();
        assertEquals(2, garbage.size());
        assertEquals(oldId, garbage.get(0).getServerID());
        assertTrue(garbage.get(0).getDeletedTime() > 0);

        Result<NBResponse> restored = new Result<>();
        SyncEnv.offMain(() -> {
            bin.restore(session, SyncType.NOTEPAD, new long[]{oldId}, restored);
            return null;
        });
        assertTrue(restored.await().isOK());
        assertEquals(2, phone.notes().size());
        assertEquals("old", phone.notes().get(1).text);

        Result<NBResponse> deleted = new Result<>();
        SyncEnv.offMain(() -> {
            bin.delete(session, SyncType.NOTEPAD, notepad.getServerVersion(), new long[]{junkId}, deleted);
            return null;
        });
        assertTrue(deleted.await().isOK());
        Result<List<SummaryData>> after = new Result<>();
        SyncEnv.offMain(() -> {
            bin.collect(session, after, SummaryData.CREATOR);
            return null;
        });
        assertEquals(0, after.await().get(0).getCount());
    }

    private RecyclebinActivity open() {
        Intent intent = new Intent("nubia.cloud.SurfaceAdapter")
                .setClassName(env.app, RecyclebinActivity.class.getName()).putExtras(new Bundle());
        return Robolectric.buildActivity(RecyclebinActivity.class, intent).setup().get();
    }

    @Test
    public void theScreenListsModulesWithDeletedCountsAndOpensAModulesBin() throws Exception {
        NotePadSyncStorage.Note gone = env.notes.add("gone", null);
        env.notes.add("kept", null);
        syncNow();
        env.notes.delete(gone.localId);
        syncNow();

        RecyclebinActivity activity = open();
        ViewGroup list = activity.findViewById(R.id.recycle_fragment_list);
        SyncEnv.await(() -> list.getChildCount() == 1
                && ((TextView) list.getChildAt(0).findViewById(R.id.recyclebin_item_summary)).getText().toString().startsWith("1 "));
        assertEquals("Notes", ((TextView) list.getChildAt(0).findViewById(R.id.recyclebin_item_title)).getText().toString());

        list.getChildAt(0).performClick();
        Intent bin = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.dradaria.notepad.RECYCLE_BIN", bin.getAction());
        assertEquals(SyncEnv.NOTE_PKG, bin.getPackage());
        assertTrue(bin.getStringExtra("cloud_session").endsWith("@alice"));
        // the module's bin reports that it is done with the cloud: the screen closes
        shadowOf(activity).receiveResult(bin, 100, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anExpiredSessionClosesTheScreen() throws Exception {
        SyncApi.refuseSessions();
        RecyclebinActivity activity = open();
        SyncEnv.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
