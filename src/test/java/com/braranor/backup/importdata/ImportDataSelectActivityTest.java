package com.braranor.backup.importdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.cloud.usercenter.importData.activity.ImportDataSelectActivity;
import cn.dradaria.cloud.usercenter.importData.activity.LocalBackupRestoreProcessActivity;
import cn.dradaria.cloud.usercenter.importData.activity.WeShareService;
import cn.dradaria.cloud.usercenter.sync.set.SettingHelpActivity;

import com.braranor.backup.composer.DataType;
import com.braranor.backup.composer.RoundTrip;
import com.braranor.backup.composer.TableProvider;
import com.braranor.util.ApplicationHelper;
import com.talletia.cloud.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImportDataSelectActivityTest {
    @Before
    public void setUp() {
        ApplicationHelper.init(RuntimeEnvironment.getApplication());
    }

    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            names.add(((android.widget.TextView) row.findViewById(R.id.f_name)).getText().toString());
        }
        return names;
    }

    private static void open(ListView list, String name) throws Exception {
        RestoreContentActivityTest.waitFor(() -> list.getAdapter() != null && shown(list).contains(name));
        int row = shown(list).indexOf(name);
        list.performItemClick(null, row, row);
    }

    /** The screen the activity started last, run through create, start and resume. */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    @Test
    public void storageListsFoldersAndContactFiles() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File exports = new File(root, "Exports");
        exports.mkdirs();
        new File(exports, "phone.zip").createNewFile();
        new File(exports, "people.vcf").createNewFile();
        new File(exports, "photo.jpg").createNewFile();

        ImportDataSelectActivity activity = Robolectric.buildActivity(ImportDataSelectActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.sel_list);
        RestoreContentActivityTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && shown(list).contains("Exports"));
        int folder = shown(list).indexOf("Exports");
        list.performItemClick(null, folder, folder);
        RestoreContentActivityTest.waitFor(() -> shown(list).contains("people.vcf"));
        assertEquals(true, shown(list).contains("phone.zip"));
        // pictures and other files are left out of the list
        assertEquals(false, shown(list).contains("photo.jpg"));
    }

    @Test
    public void afterALocalBackupTheImportFromHelpRestoresTheArchiveInTheFolder() throws Exception {
        SQLiteDatabase sms = TableProvider.register("sms",
                "CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER,"
                        + " date_sent INTEGER DEFAULT 0, type INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                        + " status INTEGER DEFAULT -1, locked INTEGER DEFAULT 0, body TEXT)",
                "CREATE VIEW inbox AS SELECT * FROM sms WHERE type = 1",
                "CREATE VIEW sent AS SELECT * FROM sms WHERE type = 2").db();
        sms.execSQL("INSERT INTO sms (thread_id, address, date, type, read, body)"
                + " VALUES (1, '+15550199', 1704440000000, 1, 1, 'Kept here')");
        WeShareService service = RestoreContentActivityTest.startedService();

        File root = Environment.getExternalStorageDirectory();
        Intent backup = new Intent(RuntimeEnvironment.getApplication(), LocalBackupRestoreProcessActivity.class)
                .putExtra("changephone_type", "BACKUP").putExtra("new_file", "first")
                .putExtra("Note", "Before the move")
                .putExtra("BACKUPPATH", root.getPath())
                .putIntegerArrayListExtra("DATA_TYPE", new ArrayList<>(Arrays.asList(DataType.SMS.ordinal())));
        LocalBackupRestoreProcessActivity first =
                Robolectric.buildActivity(LocalBackupRestoreProcessActivity.class, backup).setup().get();
        RestoreContentActivityTest.waitFor(() -> first.getEngine() != null && first.getEngine().isFinished());
        assertTrue(new File(root, "WeShare/backup/Data/first/Sms/sms.vmsg").length() > 0);
        first.findViewById(R.id.BackupCancleButton).performClick();
        // the screen's commands reach the service; once the task is over its screen's exit stops it
        ComponentName weShare = new ComponentName(RuntimeEnvironment.getApplication(), WeShareService.class);
        for (Intent command; (command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (weShare.equals(command.getComponent())) {
                service.onStartCommand(command, 0, 0);
            }
        }
        assertTrue(shadowOf(service).isStoppedBySelf());

        File oldPhone = new File(root, "OldPhone");
        oldPhone.mkdirs();
        RestoreContentActivityTest.archive(oldPhone, true);
        new File(oldPhone, "readme.txt").createNewFile();
        SettingHelpActivity help = Robolectric.buildActivity(SettingHelpActivity.class).setup().get();
        ListView topics = help.findViewById(R.id.heip_lv);
        int retrieve = topics.getAdapter().getCount() - 1;
        topics.performItemClick(null, retrieve, retrieve);
        Activity guide = next(help);
        guide.findViewById(R.id.import_btn).performClick();
        Activity select = next(guide);
        ListView list = select.findViewById(R.id.sel_list);
        open(list, "OldPhone");
        open(list, "export.zip");
        assertEquals(false, shown(list).contains("readme.txt"));
        Activity content = next(select);
        View start = content.findViewById(R.id.start_restore_btn);
        RestoreContentActivityTest.waitFor(() -> start.getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) content.findViewById(R.id.item_num)).getText().toString());
        start.performClick();
        LocalBackupRestoreProcessActivity restore = (LocalBackupRestoreProcessActivity) next(content);
        RestoreContentActivityTest.waitFor(() -> restore.getEngine().isFinished());

        assertEquals(Arrays.asList("Kept here|", "Hi there|", "On my way|"),
                RoundTrip.rows(sms, "SELECT body FROM sms ORDER BY date"));
    }
}
