package com.braranor.backup.composer;

import static org.junit.Assert.assertArrayEquals;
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
import java.nio.file.Files;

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
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        f.setLastModified(mtime);
        db.execSQL("INSERT INTO external_images_media (_data, _display_name, _size, bucket_id, bucket_display_name,"
                + " date_added, date_modified, datetaken, mime_type) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 'image/jpeg')",
                new Object[] {f.getPath(), name, data.length, dir.getPath().hashCode(), dir.getName(), mtime / 1000, mtime / 1000, mtime});
        return f;
    }

    @Test
    public void picturesComeBackToTheirFolderWithTheirContentAndDate() throws Exception {
        SQLiteDatabase source = media();
        File trips = new File(Environment.getExternalStorageDirectory(), "Pictures/Trips");
        byte[] first = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5};
        byte[] second = {(byte) 0xFF, (byte) 0xD8, 9, 8, 7};
        File a = picture(source, trips, "beach.jpg", first, 1704447000000L);
        File b = picture(source, trips, "hill.jpg", second, 1704447100000L);

        String root = folder.getRoot().getPath();
        Composer backup = RoundTrip.backUp(DataType.PICS, root);
        assertEquals(2, backup.getErrorCount());
        assertEquals(8193, backup.prepareOutputDir());
        RoundTrip.recordCount(backup, root);

        // restore onto a phone without these pictures
        assertTrue(a.delete() && b.delete() && trips.delete());
        media();
        Composer restore = RoundTrip.restorer(DataType.PICS, root, root);
        assertEquals(8193, restore.prepareOutputDir());
        assertArrayEquals(first, Files.readAllBytes(a.toPath()));
        assertArrayEquals(second, Files.readAllBytes(b.toPath()));
        assertEquals(1704447000000L, a.lastModified());
    }
}
