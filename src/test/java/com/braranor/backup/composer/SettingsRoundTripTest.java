package com.braranor.backup.composer;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.braranor.util.ApplicationHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsRoundTripTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ApplicationHelper.init(RuntimeEnvironment.getApplication());
    }

    /** The system settings table as the settings provider serves it. */
    static SQLiteDatabase settings() {
        return TableProvider.register("settings",
                "CREATE TABLE system (_id INTEGER PRIMARY KEY, name TEXT UNIQUE ON CONFLICT REPLACE, value TEXT)").db();
    }

    private static List<String> dump(SQLiteDatabase db) {
        return RoundTrip.rows(db, "SELECT name, value FROM system ORDER BY name");
    }

    @Test
    public void speedDialAndDisplaySettingsComeBackEqual() {
        SQLiteDatabase source = settings();
        source.execSQL("INSERT INTO system (name, value) VALUES ('speed_number2', '+15550100'),"
                + " ('accelerometer_rotation', '0'), ('screen_off_timeout', '60000'), ('font_scale', '1.2')");
        String root = folder.getRoot().getPath();
        Composer backup = RoundTrip.backUp(DataType.SETTINGS, root);
        assertEquals(8193, backup.prepareOutputDir());

        SQLiteDatabase target = settings();
        Composer restore = RoundTrip.restorer(DataType.SETTINGS, root, root + "/");
        assertEquals(8193, restore.prepareOutputDir());
        // only the speed dial and display groups are backed up
        source.execSQL("DELETE FROM system WHERE name = 'font_scale'");
        assertEquals(dump(source), dump(target));
    }
}
