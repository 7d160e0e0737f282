package com.braranor.backup.composer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braranor.backup.ui.engine.BackupParameter;
import com.braranor.backup.utils.VersionInfo3G;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A data type's backup and restore composers from ComposerFactory, set up as the backup engine sets them up. */
public final class RoundTrip {
    private RoundTrip() {
    }

    /** The type's backup composer writing into root; the test runs it (prepareOutputDir). */
    static Composer backUp(DataType type, String root) {
        Composer backup = ComposerFactory.createBackupComposerByParameter(new BackupParameter(type, null),
                RuntimeEnvironment.getApplication());
        backup.setOutPathAndCreate(root);
        return backup;
    }

    /** The engine records each type's count in backup.xml under root, which the restore reads back. */
    static void recordCount(Composer backup, String root) {
        VersionInfo3G.getInstance2().updateCount(backup);
        VersionInfo3G.getInstance2().writeBackupXml(root + "/");
        VersionInfo3G.getInstance2().resetData();
        VersionInfo3G.getInstance2().load(root + "/");
    }

    /** The type's restore composer reading the backup under root; the test runs it (prepareOutputDir). */
    static Composer restorer(DataType type, String root, String outPath) {
        BackupParameter param = new BackupParameter(type, null);
        param.setName(root);
        Composer restore = ComposerFactory.createRestoreComposerByParameter(param, RuntimeEnvironment.getApplication(), root);
        restore.isRemote();
        restore.setOutPath(outPath);
        return restore;
    }

    /** The rows the query answers, each as its columns joined by '|'. */
    public static List<String> rows(SQLiteDatabase db, String sql) {
        List<String> rows = new ArrayList<>();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) sb.append(c.getString(i)).append('|');
            rows.add(sb.toString());
        }
        c.close();
        return rows;
    }

    /** A media file in dir with its bytes and date; the caller adds its row to the media table. */
    static File mediaFile(File dir, String name, byte[] data, long mtime) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        f.setLastModified(mtime);
        return f;
    }

    /**
     * A media type's round trip: its files (in one folder, each with its row in the media table) are backed up, then
     * they and their folder leave the phone and emptyTable gives a fresh media table; the restore brings each file
     * back with its bytes and date.
     */
    static void mediaFiles(DataType type, String root, Runnable emptyTable, File... files) throws Exception {
        byte[][] data = new byte[files.length][];
        long[] dates = new long[files.length];
        for (int i = 0; i < files.length; i++) {
            data[i] = Files.readAllBytes(files[i].toPath());
            dates[i] = files[i].lastModified();
        }
        Composer backup = backUp(type, root);
        assertEquals(files.length, backup.getErrorCount());
        assertEquals(8193, backup.prepareOutputDir());
        recordCount(backup, root);

        for (File f : files) {
            assertTrue(f.delete());
        }
        assertTrue(files[0].getParentFile().delete());
        emptyTable.run();
        Composer restore = restorer(type, root, root);
        assertEquals(8193, restore.prepareOutputDir());
        for (int i = 0; i < files.length; i++) {
            assertArrayEquals(data[i], Files.readAllBytes(files[i].toPath()));
            assertEquals(dates[i], files[i].lastModified());
        }
    }
}
