package cn.dradaria.cloud.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.dradaria.cloud.accounts.SignedIn;
import cn.dradaria.cloud.ali.provider.ALiTransferProvider;
import cn.dradaria.cloud.ali.provider.DbOpenHelper;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.UploadFileTask;
import cn.dradaria.cloud.storage.common.provider.CloudFile;
import cn.dradaria.cloud.storage.common.provider.ExifInfo;
import cn.dradaria.cloud.storage.framework.NBStorageManager;
import cn.dradaria.cloud.storage.ui.utils.AccountChangeReceiver;

import com.dranotec.sdk.account.TobVendorAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageProvidersTest extends StorageHarness {
    private int transferRows() {
        try (Cursor c = app.getContentResolver().query(ALiTransferProvider.TRANSFER_CONTENT_URI,
                new String[]{DbOpenHelper.KEY_TARGET, DbOpenHelper.KEY_TASKCODE}, null, null, null)) {
            return c.getCount();
        }
    }

    private void uploadOne() throws Exception {
        File local = new File(app.getFilesDir(), "up/list.txt");
        StorageTransferTest.randomFile(local, 2000);
        StorageHarness.Progress up = new StorageHarness.Progress();
        storage.uploadFile(List.of(new UploadFileTask(local.getPath(), ROOT + "/list.txt", false,
                FileTransferTask.UpDownloadPolicy.OVERWRITE)), up);
        waitFor(() -> up.saw(FileTransferTask.STATE_TASK_DONE));
    }

    @Test
    public void listingsAndTransfersAreAnsweredByTheProviders() throws Exception {
        StorageHarness.<FileInfoRes>call(l -> storage.makeDir(ROOT + "/films", l));
        StorageHarness.<ListInfoRes>call(l -> storage.getFileList(ROOT, null, null, l));
        uploadOne();

        // The files table is scoped to the signed-in account, which is read off the main thread.
        CloudFile row = SignedIn.offMain(() -> {
            try (Cursor c = app.getContentResolver().query(CloudFile.CONTENT_URI, CloudFile.PROJECTION,
                    "cloud_path=?", new String[]{ROOT + "/films"}, null)) {
                assertTrue(c.moveToFirst());
                CloudFile file = new CloudFile();
                file.init(c);
                return file;
            }
        });
        assertTrue(row.isDir);
        assertEquals("films", row.displayName);
        try (Cursor c = app.getContentResolver().query(ExifInfo.CONTENT_URI, ExifInfo.PROJECTION, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        try (Cursor c = app.getContentResolver().query(ALiTransferProvider.TRANSFER_CONTENT_URI,
                new String[]{DbOpenHelper.KEY_TARGET, DbOpenHelper.KEY_TASKCODE}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(ROOT + "/list.txt", c.getString(0));
            assertEquals(FileTransferTask.STATE_TASK_DONE, c.getInt(1));
        }
        assertThrows(IllegalArgumentException.class, () -> app.getContentResolver().query(
                ALiTransferProvider.TRANSFER_CONTENT_URI, new String[]{"password"}, null, null, null));
    }

    @Test
    public void anOrSelectionFindsNoRowOfAnotherUser() throws Exception {
        StorageHarness.<FileInfoRes>call(l -> storage.makeDir(ROOT + "/films", l));
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("cloud_storage.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL("INSERT INTO files (userid, cloud_path) VALUES (9, '/other')");
        }
        int rows = SignedIn.offMain(() -> {
            try (Cursor c = app.getContentResolver().query(CloudFile.CONTENT_URI, CloudFile.PROJECTION,
                    "cloud_path=? OR cloud_path=?", new String[]{ROOT + "/films", "/other"}, null)) {
                return c.getCount();
            }
        });
        assertEquals(1, rows);
    }

    @Test
    public void aFinishedUploadIsStoredWithItsLocalFile() throws Exception {
        uploadOne();
        String local = new File(app.getFilesDir(), "up/list.txt").getPath();
        long deadline = System.currentTimeMillis() + 10000;
        int rows = 0;
        while (rows == 0 && System.currentTimeMillis() < deadline) {
            rows = SignedIn.offMain(() -> {
                try (Cursor c = app.getContentResolver().query(CloudFile.CONTENT_URI, CloudFile.PROJECTION,
                        "cloud_path=? AND local_path=?", new String[]{ROOT + "/list.txt", local}, null)) {
                    return c.getCount();
                }
            });
        }
        assertEquals(1, rows);
    }

    @Test
    public void logoutClearsTheStorageState() throws Exception {
        uploadOne();
        assertEquals(1, transferRows());

        SignedIn.release(app);
        new AccountChangeReceiver().handleAccountChange(app, new Intent().putExtra("change", "logout"));
        Intent work;
        do {
            work = shadowOf(app).getNextStartedService();
        } while (work.getComponent() == null
                || !StorageAccountChangeService.class.getName().equals(work.getComponent().getClassName()));
        Robolectric.buildService(StorageAccountChangeService.class, work).create().startCommand(0, 1);

        waitFor(() -> transferRows() == 0 && !TobVendorAccount.getInstance().isLogin());
        assertFalse(app.getSharedPreferences("ali_code", Context.MODE_PRIVATE).getBoolean("ali_login", false));
        assertFalse(NBStorageManager.isEngineReady());
    }
}
