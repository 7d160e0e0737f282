package com.braranor.backup.composer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;

import com.braranor.util.ApplicationHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmRoundTripTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ApplicationHelper.init(RuntimeEnvironment.getApplication());
        PackageInfo clock = new PackageInfo();
        clock.packageName = "talletia.com.cn.alarmclock";
        clock.versionCode = 1;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(clock);
    }

    /** The vendor alarm clock's provider. */
    static SQLiteDatabase clock() {
        return TableProvider.register("talletia.com.cn.alarmclock",
                "CREATE TABLE alarm (_id INTEGER PRIMARY KEY, hour INTEGER, minutes INTEGER, daysofweek INTEGER,"
                        + " alarmtime INTEGER, enabled INTEGER, vibrate INTEGER, message TEXT, alert TEXT,"
                        + " snooze INTEGER, duration INTEGER, crescendo INTEGER, name TEXT)",
                "CREATE TABLE alarm_setting (_id INTEGER PRIMARY KEY, Volume_up INTEGER, Volume_silence_ring INTEGER,"
                        + " Duration INTEGER, keypress_setting INTEGER, first_startup INTEGER,"
                        + " countdown_vibrator INTEGER)").db();
    }

    static final String ALARMS = "SELECT hour, minutes, daysofweek, alarmtime, enabled, vibrate, message,"
            + " snooze, duration, crescendo FROM alarm ORDER BY hour, minutes";
    static final String SETTINGS = "SELECT Volume_up, Volume_silence_ring, Duration, keypress_setting,"
            + " first_startup, countdown_vibrator FROM alarm_setting";

    @Test
    public void alarmsAndClockSettingsComeBackEqual() {
        SQLiteDatabase source = clock();
        source.execSQL("INSERT INTO alarm (hour, minutes, daysofweek, alarmtime, enabled, vibrate, message, alert,"
                + " snooze, duration, crescendo, name) VALUES (7, 30, 31, 1704439800000, 1, 1, 'Work', 'content://a/1',"
                + " 10, 5, 0, NULL), (9, 0, 96, 1704618000000, 0, 0, 'Weekend', NULL, 5, 10, 1, 'weekend')");
        source.execSQL("INSERT INTO alarm_setting (Volume_up, Volume_silence_ring, Duration, keypress_setting,"
                + " first_startup, countdown_vibrator) VALUES (1, 0, 15, 2, 0, 1)");
        String root = folder.getRoot().getPath();
        Composer backup = RoundTrip.backUp(DataType.ALARM, root);
        assertEquals(8193, backup.prepareOutputDir());

        SQLiteDatabase target = clock();
        Composer restore = RoundTrip.restorer(DataType.ALARM, root, root + "/");
        assertEquals(8193, restore.prepareOutputDir());
        assertEquals(RoundTrip.rows(source, ALARMS), RoundTrip.rows(target, ALARMS));
        assertEquals(RoundTrip.rows(source, SETTINGS), RoundTrip.rows(target, SETTINGS));
        // the ringtone is the restoring device's own default alarm sound (none here)
        assertEquals("[|, |]", RoundTrip.rows(target, "SELECT alert FROM alarm").toString());
    }
}
