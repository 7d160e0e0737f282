package com.braranor.backup.composer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DocumentsRoundTripTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ApplicationHelper.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /** The media store's file table. */
    static SQLiteDatabase media() {
        return TableProvider.register("media",
                "CREATE TABLE external_file (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
                        + " title TEXT, date_modified INTEGER)").db();
    }

    private static File document(SQLiteDatabase db, File dir, String name, String text) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        db.execSQL("INSERT INTO external_file (_data, _display_name, _size, title, date_modified) VALUES (?, ?, ?, ?, ?)",
                new Object[] {f.getPath(), name, f.length(), name, f.lastModified() / 1000});
        return f;
    }

    @Test
    public void documentsComeBackToTheirFolderWithTheirContent() throws Exception {
        SQLiteDatabase source = media();
        File docs = new File(Environment.getExternalStorageDirectory(), "Documents/Work");
        File report = document(source, docs, "report.pdf", "%PDF-1.4 report");
        File notes = document(source, docs, "notes.txt", "first line\nsecond line");

        String root = folder.getRoot().getPath();
        Composer backup = RoundTrip.backUp(DataType.DOC, root);
        assertEquals(2, backup.getErrorCount());
        assertEquals(8193, backup.prepareOutputDir());
        RoundTrip.recordCount(backup, root);

        byte[] reportBytes = Files.readAllBytes(report.toPath());
        byte[] notesBytes = Files.readAllBytes(notes.toPath());
        assertTrue(report.delete() && notes.delete() && docs.delete());
        media();
        Composer restore = RoundTrip.restorer(DataType.DOC, root, root);
        assertEquals(8193, restore.prepareOutputDir());
        assertArrayEquals(reportBytes, Files.readAllBytes(report.toPath()));
        assertArrayEquals(notesBytes, Files.readAllBytes(notes.toPath()));
    }
}
