package cn.dradaria.databackup.newsolution.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import cn.dradaria.notepad.preset.NoteBackupService;

import com.braranor.backup.composer.notepad.NotepadBackupProComposer;
import com.braranor.util.ApplicationHelper;
import com.braranor.backup.composer.notepad.NotepadRestoreProComposer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class BackupClientTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static <T> T offMain(java.util.concurrent.Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<T> future = executor.submit(work);
            while (!future.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return future.get();
        } finally {
            executor.shutdownNow();
        }
    }

    private void bind() throws Exception {
        ApplicationHelper.init(app);
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = NoteBackupService.PACKAGE;
        engine.serviceInfo.name = NoteBackupService.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(NoteBackupService.ACTION), engine);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(NoteBackupService.ACTION).setComponent(new ComponentName(NoteBackupService.PACKAGE, NoteBackupService.class.getName())),
                new ComponentName(NoteBackupService.PACKAGE, NoteBackupService.class.getName()), NoteBackupService.getBinder(app));
        NoteBackupService.notes.clear();
        NoteBackupService.notes.addAll(Arrays.asList("buy milk", "call mum"));

        ReflectionHelpers.setStaticField(BackupClient.class, "instance", null); // a fresh client, as in a new process
        BackupClient client = BackupClient.getInstance();
        client.init();
        long deadline = System.currentTimeMillis() + 5000;
        while (!client.hasRecord(NoteBackupService.PACKAGE) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(client.hasRecord(NoteBackupService.PACKAGE));
    }

    @Test
    public void notesAreBackedUpAndRestoredTheRightWayRound() throws Exception {
        bind();
        File out = new File(app.getFilesDir(), "backup");
        NotepadBackupProComposer backup = new NotepadBackupProComposer(app, out.getPath());
        backup.isRemote();
        assertEquals(8193, (int) offMain(backup::prepareOutputDir));
        assertTrue(new File(backup.getOutPath(), "backup.zip").length() > 0);

        NoteBackupService.notes.clear();
        NotepadRestoreProComposer restore = new NotepadRestoreProComposer(app, out.getPath());
        assertEquals(8193, (int) offMain(restore::prepareOutputDir));
        assertEquals(Arrays.asList("buy milk", "call mum"), NoteBackupService.notes);
    }

    @Test
    public void aBackupThatCannotBeUnpackedFailsAndTheEngineKeepsItsCopy() throws Exception {
        bind();
        NotepadBackupProComposer backup = new NotepadBackupProComposer(app, new File(app.getFilesDir(), "b").getPath());
        backup.isRemote();
        // a folder stands where the backup's descript.xml is to be copied
        assertTrue(new File(backup.getOutPath(), "descript.xml").mkdirs());
        assertEquals(8194, (int) offMain(backup::prepareOutputDir));
        assertEquals(1, app.getCacheDir().list((dir, name) -> name.startsWith("note_backup_")).length);
    }
}
