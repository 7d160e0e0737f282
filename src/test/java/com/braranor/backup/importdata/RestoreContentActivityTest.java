package com.braranor.backup.importdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.cloud.usercenter.importData.activity.LocalBackupRestoreProcessActivity;
import cn.dradaria.cloud.usercenter.importData.activity.RestoreContentActivity;
import cn.dradaria.cloud.usercenter.importData.activity.WeShareService;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.common.PathInfo;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.composer.TableProvider;

import com.braranor.util.ApplicationHelper;
import com.talletia.cloud.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RestoreContentActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ApplicationHelper.init(RuntimeEnvironment.getApplication());
    }

    static void entry(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    static byte[] zipOf(String name, String text) throws Exception {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            entry(zip, name, text.getBytes(StandardCharsets.UTF_8));
        }
        return bos.toByteArray();
    }

    /** An exported archive: the manifest, and per type a descript.xml with its count and the data zip. */
    static File archive(File dir, boolean withManifest) throws Exception {
        File file = new File(dir, "export.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            if (withManifest) {
                entry(zip, "backupManifest.xml", "<backup_manifest/>".getBytes(StandardCharsets.UTF_8));
            }
            entry(zip, "sms/descript.xml",
                    "<backup_descript><amount>2</amount></backup_descript>".getBytes(StandardCharsets.UTF_8));
            entry(zip, "sms/sms.zip", zipOf("cloud_sms.xml", "<sms><action>sms</action>"
                    + "<item><address>+15550100</address><body>Hi there</body><date>1704447000000</date>"
                    + "<type>1</type><read>1</read></item>"
                    + "<item><address>+15550100</address><body>On my way</body><date>1704447060000</date>"
                    + "<type>2</type><read>1</read></item></sms>"));
        }
        return file;
    }

    static ActivityController<RestoreContentActivity> open(File archive) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestoreContentActivity.class)
                .putExtra("path", archive.getPath());
        return Robolectric.buildActivity(RestoreContentActivity.class, intent).setup();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // the SMS restore first waits up to about 11 s for the SMS interception to stop
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The permissions the process screen asks for, and the app's WeShareService as the started service it is: every
     * bind reaches the same one.
     */
    static WeShareService startedService() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS,
                android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.WRITE_CALL_LOG,
                android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR,
                android.Manifest.permission.READ_SMS, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WeShareService service = Robolectric.buildService(WeShareService.class).create().get();
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), WeShareService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                bind.getComponent(), service.onBind(bind));
        return service;
    }

    @Test
    public void archiveShowsTheCountOfItsFirstTypeAndStartsTheRestore() throws Exception {
        RestoreContentActivity activity = open(archive(folder.getRoot(), true)).get();
        View button = activity.findViewById(R.id.start_restore_btn);
        waitFor(() -> button.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_content).getVisibility());
        assertEquals(activity.getString(R.string.zas_sms),
                ((TextView) activity.findViewById(R.id.item_name)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.item_num)).getText().toString());

        button.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalBackupRestoreProcessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("RESTORE", next.getStringExtra("changephone_type"));
        assertTrue(next.getStringExtra("RESTOREPATH").endsWith("Android/data/com.talletia.cloud/tmpBackupData"));
        assertEquals(1, next.getIntegerArrayListExtra("restoreDataList").get(0).intValue());
    }

    @Test
    public void archiveWithFolderEntriesIsUnpacked() throws Exception {
        // many archivers write a folder as an entry of its own before the files in it
        File file = new File(folder.getRoot(), "folders.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("sms/"));
            zip.closeEntry();
            entry(zip, "backupManifest.xml", "<backup_manifest/>".getBytes(StandardCharsets.UTF_8));
            entry(zip, "sms/descript.xml",
                    "<backup_descript><amount>2</amount></backup_descript>".getBytes(StandardCharsets.UTF_8));
        }
        RestoreContentActivity activity = open(file).get();
        View button = activity.findViewById(R.id.start_restore_btn);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) activity.findViewById(R.id.item_num)).getText().toString());
    }

    @Test
    public void entriesKeepTheirNamesInAnyScript() throws Exception {
        File file = new File(folder.getRoot(), "names.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            entry(zip, "backupManifest.xml", "<backup_manifest/>".getBytes(StandardCharsets.UTF_8));
            entry(zip, "照片/海边.jpg", new byte[1]);
            entry(zip, "照片/沙滩.jpg", new byte[2]);
        }
        open(file);
        File photos = new File(PathInfo.getRootPath() + "tmpBackupData", "照片");
        waitFor(() -> new File(photos, "沙滩.jpg").length() == 2);
        assertEquals(1, new File(photos, "海边.jpg").length());
    }

    @Test
    public void importRestoresTheArchivesMessagesThroughTheProcessScreen() throws Exception {
        SQLiteDatabase sms = TableProvider.register("sms",
                "CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER,"
                        + " date_sent INTEGER DEFAULT 0, type INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                        + " status INTEGER DEFAULT -1, locked INTEGER DEFAULT 0, body TEXT)").db();
        RestoreContentActivity content = open(archive(folder.getRoot(), true)).get();
        View button = content.findViewById(R.id.start_restore_btn);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        Intent next = shadowOf(content).getNextStartedActivity();

        startedService();
        LocalBackupRestoreProcessActivity process =
                Robolectric.buildActivity(LocalBackupRestoreProcessActivity.class, next).setup().get();
        waitFor(() -> process.getEngine() != null && process.getEngine().isFinished());

        Cursor c = sms.rawQuery("SELECT address, body, type FROM sms ORDER BY date", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Hi there", c.getString(1));
        c.moveToNext();
        assertEquals("On my way", c.getString(1));
        c.close();
    }

    @Test
    public void archiveWithoutManifestShowsTheParseFailedDialog() throws Exception {
        open(archive(folder.getRoot(), false));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void restrictedBuildCopiesNoWifiConfigWhenCheckingForWifiData() {
        ShadowSystemProperties.override("ro.feature.zte_feature_cta_support", "true");
        assertFalse(CommonFunctions.hasBackupData(DataType.WIFI, folder.getRoot().getPath() + "/"));
        // the root copy of the saved networks goes to WeShare/wifi.bat, whose folder it makes first
        assertFalse(new File(Environment.getExternalStorageDirectory(), "WeShare").exists());
    }
}
