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
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoRoundTripTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ApplicationHelper.init(RuntimeEnvironment.getApplication());
    }

    /** The media store's video table. */
    static SQLiteDatabase media() {
        return TableProvider.register("media",
                "CREATE TABLE external_video_media (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                        + " _size INTEGER, duration INTEGER, date_added INTEGER, date_modified INTEGER, mime_type TEXT)").db();
    }

    private static File video(SQLiteDatabase db, File dir, String name, byte[] data, long mtime) throws Exception {
        File f = RoundTrip.mediaFile(dir, name, data, mtime);
        db.execSQL("INSERT INTO external_video_media (_data, _display_name, _size, duration, date_added, date_modified,"
                + " mime_type) VALUES (?, ?, ?, 65000, ?, ?, 'video/mp4')", new Object[] {f.getPath(), name, data.length, mtime / 1000, mtime / 1000});
        return f;
    }

    @Test
    public void videosComeBackToTheirFolderWithTheirContentAndDate() throws Exception {
        SQLiteDatabase source = media();
        File clips = new File(Environment.getExternalStorageDirectory(), "Movies/Holiday");
        File a = video(source, clips, "sea.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 1}, 1704447000000L);
        File b = video(source, clips, "city.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 2, 3}, 1704447100000L);
        RoundTrip.mediaFiles(DataType.VIDEO, folder.getRoot().getPath(), VideoRoundTripTest::media, a, b);
    }

    @Test
    public void theBackupRecordsEachVideosMimeType() throws Exception {
        SQLiteDatabase source = media();
        video(source, new File(Environment.getExternalStorageDirectory(), "Movies"), "sea.mp4",
                new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 1}, 1704447000000L);
        Composer backup = RoundTrip.backUp(DataType.VIDEO, folder.getRoot().getPath());
        assertEquals(8193, backup.prepareOutputDir());
        String info = new String(Files.readAllBytes(new File(backup.getOutPath(), "VideoInfo.json").toPath()));
        assertTrue(info, info.contains("\"mimeType\":\"video/mp4\""));
    }
}
