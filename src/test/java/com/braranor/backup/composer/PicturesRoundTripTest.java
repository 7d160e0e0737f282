package com.braranor.backup.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.braranor.util.ApplicationHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PicturesRoundTripTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ApplicationHelper.init(RuntimeEnvironment.getApplication());
    }

    /** The media store's image table. */
    static SQLiteDatabase media() {
        return TableProvider.register("media",
                "CREATE TABLE external_images_media (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                        + " _size INTEGER, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER,"
                        + " date_modified INTEGER, datetaken INTEGER, height INTEGER, width INTEGER,"
                        + " orientation INTEGER, mime_type TEXT)").db();
    }

    private static File picture(SQLiteDatabase db, File dir, String name, byte[] data, long mtime) throws Exception {
        File f = RoundTrip.mediaFile(dir, name, data, mtime);
        db.execSQL("INSERT INTO external_images_media (_data, _display_name, _size, bucket_id, bucket_display_name,"
                + " date_added, date_modified, datetaken, mime_type) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 'image/jpeg')",
                new Object[] {f.getPath(), name, data.length, dir.getPath().hashCode(), dir.getName(), mtime / 1000, mtime / 1000, mtime});
        return f;
    }

    @Test
    public void picturesComeBackToTheirFolderWithTheirContentAndDate() throws Exception {
        SQLiteDatabase source = media();
        File trips = new File(Environment.getExternalStorageDirectory(), "Pictures/Trips");
        File a = picture(source, trips, "beach.jpg", new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5}, 1704447000000L);
        File b = picture(source, trips, "hill.jpg", new byte[] {(byte) 0xFF, (byte) 0xD8, 9, 8, 7}, 1704447100000L);
        RoundTrip.mediaFiles(DataType.PICS, folder.getRoot().getPath(), PicturesRoundTripTest::media, a, b);
    }

    @Test
    public void cameraRestoreBesideAnOlderCameraXmlBringsThePhotoBack() throws Exception {
        File root = folder.getRoot();
        RoundTrip.mediaFile(new File(root, "camera"), "Camera.xml", "<NewDataSet/>".getBytes(), 1704447000000L);
        RoundTrip.mediaFile(new File(root, "Camera"), "shot.jpg", new byte[] {(byte) 0xFF, (byte) 0xD8, 1}, 1704447000000L);
        Composer restore = RoundTrip.restorer(DataType.CAMERA, root.getPath(), root.getPath());
        assertEquals(8193, restore.prepareOutputDir());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/shot.jpg").exists());
    }
}
