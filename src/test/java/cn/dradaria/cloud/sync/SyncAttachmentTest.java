package cn.dradaria.cloud.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.storage.NBCloudStorageService;
import cn.dradaria.cloud.storage.common.StorageEngineType;
import cn.dradaria.cloud.sync.attachment.AttachmentService;
import cn.dradaria.cloud.sync.common.SyncManager;
import cn.dradaria.cloud.sync.common.attachment.AttachmentData;
import cn.dradaria.cloud.sync.common.attachment.AttachmentManager;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;
import cn.dradaria.notepad.preset.NotePadSyncStorage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A note's attachment goes up with the sync, comes down on a pull, and AttachmentService fetches it by server id. */
@RunWith(RobolectricTestRunner.class)
public class SyncAttachmentTest {
    private SyncEnv env;

    @Before
    public void setUp() throws Exception {
        env = new SyncEnv();
        env.attachmentsAnyNetwork = true;
        env.clockMoves = true;
        env.installNotepad();
        // the cloud storage's engine service, which moves the files
        Intent engine = new Intent(StorageEngineType.NUBIA_PCS.getAction())
                .setClassName("com.talletia.cloud", NBCloudStorageService.class.getName());
        shadowOf(env.app).setComponentNameAndServiceForBindServiceForIntent(engine,
                new ComponentName("com.talletia.cloud", NBCloudStorageService.class.getName()),
                Robolectric.buildService(NBCloudStorageService.class, engine).create().get().onBind(engine));
    }

    @After
    public void tearDown() {
        env.release();
    }

    private void syncNow() throws Exception {
        new SharedPreferencesCtrl(env.app, SyncEnv.TOKEN).put(SyncManager.KEY_LAST_SYNC_TIME, 0L);
        assertNull(env.run(SyncEnv.condition(SyncManager.SYNC_CONFIG_CHANGE)
                .putExtra(SyncManager.KEY_SYNC_TYPE_VALUE, SyncType.NOTEPAD.intValue())
                .putExtra(SyncManager.KEY_IS_SYNC_ENABLE, true)).error);
    }

    @Test
    public void anAttachmentGoesUpWithItsNoteAndComesDownElsewhere() throws Exception {
        byte[] picture = "a picture of the whiteboard".getBytes(StandardCharsets.UTF_8);
        File photo = new File(env.app.getFilesDir(), "board.jpg");
        Files.write(photo.toPath(), picture);
        env.notes.add("meeting", photo.getPath());
        syncNow();
        long serverId = env.notes.notes().get(0).serverId;
        assertTrue(serverId > 0);

        // another phone: a fresh notepad pulls the note and its picture
        NotePadSyncStorage other = env.installNotepad();
        syncNow();
        SyncEnv.await(() -> !other.notes().isEmpty() && other.notes().get(0).attachment != null, true);
        assertEquals("meeting", other.notes().get(0).text);
        assertArrayEquals(picture, Files.readAllBytes(new File(other.notes().get(0).attachment).toPath()));

        // a module asks the attachment service for the file by its server id
        Intent intent = new Intent(AttachmentManager.ACTION).setPackage("com.talletia.cloud");
        shadowOf(env.app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(env.app, AttachmentService.class),
                Robolectric.buildService(AttachmentService.class, intent).create().get().onBind(intent));
        AtomicInteger progress = new AtomicInteger();
        List<AttachmentData> result = SyncEnv.offMain(() -> {
            try (AttachmentManager manager = new AttachmentManager(env.app)) {
                return manager.downloadAttachByServerIds(new long[]{serverId}, SyncType.NOTEPAD.intValue(),
                        (id, cur, max, data) -> progress.incrementAndGet());
            }
        });
        assertEquals(1, result.size());
        assertArrayEquals(picture, Files.readAllBytes(new File(result.get(0).getCachePath()).toPath()));
        assertTrue(progress.get() > 0);
    }
}
