package com.braranor.backup.composer;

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
public class AudioRoundTripTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ApplicationHelper.init(RuntimeEnvironment.getApplication());
    }

    /** The media store's audio table. */
    static SQLiteDatabase media() {
        return TableProvider.register("media",
                "CREATE TABLE external_audio_media (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                        + " _size INTEGER, artist TEXT, date_added INTEGER, date_modified INTEGER)").db();
    }

    private static File song(SQLiteDatabase db, File dir, String name, byte[] data, long mtime) throws Exception {
        File f = RoundTrip.mediaFile(dir, name, data, mtime);
        db.execSQL("INSERT INTO external_audio_media (_data, _display_name, _size, artist, date_added, date_modified)"
                + " VALUES (?, ?, ?, 'Band', ?, ?)", new Object[] {f.getPath(), name, data.length, mtime / 1000, mtime / 1000});
        return f;
    }

    @Test
    public void songsComeBackToTheirFolderWithTheirContentAndDate() throws Exception {
        SQLiteDatabase source = media();
        File live = new File(Environment.getExternalStorageDirectory(), "Music/Live");
        File a = song(source, live, "intro.mp3", new byte[] {'I', 'D', '3', 4, 0, 1}, 1704447000000L);
        File b = song(source, live, "outro.mp3", new byte[] {'I', 'D', '3', 4, 0, 2, 3}, 1704447100000L);
        RoundTrip.mediaFiles(DataType.AUDIO, folder.getRoot().getPath(), AudioRoundTripTest::media, a, b);
    }
}
