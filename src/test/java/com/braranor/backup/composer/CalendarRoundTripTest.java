package com.braranor.backup.composer;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.braranor.util.ApplicationHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarRoundTripTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ApplicationHelper.init(RuntimeEnvironment.getApplication());
    }

    static SQLiteDatabase calendar() {
        SQLiteDatabase db = TableProvider.register("com.android.calendar",
                "CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT)",
                "CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, eventLocation TEXT,"
                        + " description TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT, eventTimezone TEXT,"
                        + " lastDate INTEGER, allDay INTEGER DEFAULT 0, rrule TEXT, rdate TEXT, exrule TEXT, exdate TEXT,"
                        + " hasAlarm INTEGER DEFAULT 0, _sync_id TEXT, eventType INTEGER DEFAULT 0,"
                        + " deleted INTEGER DEFAULT 0, selfAttendeeStatus INTEGER, hasAttendeeData INTEGER,"
                        + " account_name TEXT DEFAULT 'Phone', account_type TEXT DEFAULT 'LOCAL')",
                "CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)")
                .db();
        ContentValues cal = new ContentValues();
        cal.put("account_name", "Phone");
        cal.put("account_type", "LOCAL");
        db.insert("calendars", null, cal);
        return db;
    }

    private static List<String> dump(SQLiteDatabase db) {
        return RoundTrip.rows(db, "SELECT title, eventLocation, description, dtstart, nullif(dtend, ''), duration,"
                + " eventTimezone, allDay, rrule, hasAlarm, (SELECT group_concat(minutes) FROM reminders r"
                + " WHERE r.event_id = e._id) FROM events e ORDER BY dtstart");
    }

    @Test
    public void eventsWithRemindersAndRepeatRulesComeBackEqual() {
        SQLiteDatabase source = calendar();
        source.execSQL("INSERT INTO events (calendar_id, title, eventLocation, description, dtstart, duration,"
                + " eventTimezone, rrule, hasAlarm) VALUES (1, 'Team sync', 'Room 4; east', 'Agenda, notes\nand more',"
                + " 1704447000000, 'P3600S', 'Europe/Paris', 'FREQ=WEEKLY;BYDAY=MO', 1)");
        source.execSQL("INSERT INTO reminders (event_id, minutes, method) VALUES (1, 15, 1), (1, 60, 1)");
        source.execSQL("INSERT INTO events (calendar_id, title, dtstart, dtend, eventTimezone, allDay)"
                + " VALUES (1, 'Holiday', 1704153600000, 1704240000000, 'UTC', 1)");
        List<String> expected = dump(source);

        String root = folder.getRoot().getPath();
        Composer backup = RoundTrip.backUp(DataType.CALENDAR, root);
        assertEquals(2, backup.getErrorCount());
        assertEquals(8193, backup.prepareOutputDir());

        SQLiteDatabase target = calendar();
        Composer restore = RoundTrip.restorer(DataType.CALENDAR, root, root);
        assertEquals(8193, restore.prepareOutputDir());
        assertEquals(expected, dump(target));
    }

    @Test
    public void theCloneCopyKeepsTheRepeatRule() {
        SQLiteDatabase source = calendar();
        source.execSQL("INSERT INTO events (calendar_id, title, dtstart, duration, eventTimezone, rrule)"
                + " VALUES (1, 'Team sync', 1704447000000, 'P3600S', 'Europe/Paris', 'FREQ=WEEKLY;BYDAY=MO')");

        String root = folder.getRoot().getPath();
        Composer backup = ComposerFactory.createBackupComposer(DataType.CALENDAR, RuntimeEnvironment.getApplication(), root, true);
        backup.isRemote();
        backup.setOutPathAndCreate(root);
        assertEquals(8193, backup.prepareOutputDir());

        SQLiteDatabase target = calendar();
        Composer restore = ComposerFactory.createRestoreComposer(DataType.CALENDAR, RuntimeEnvironment.getApplication(), root);
        assertEquals(8193, restore.prepareOutputDir());
        assertEquals(RoundTrip.rows(source, "SELECT title, rrule FROM events"), RoundTrip.rows(target, "SELECT title, rrule FROM events"));
    }

    @Test
    public void aReminderInHoursAndMinutesComesBackAsItsMinutes() throws Exception {
        SQLiteDatabase source = calendar();
        source.execSQL("INSERT INTO events (calendar_id, title, dtstart, duration, eventTimezone, hasAlarm)"
                + " VALUES (1, 'Dentist', 1704447000000, 'P3600S', 'Europe/Paris', 1)");
        source.execSQL("INSERT INTO reminders (event_id, minutes, method) VALUES (1, 90, 1)");
        List<String> expected = dump(source);

        String root = folder.getRoot().getPath();
        assertEquals(8193, RoundTrip.backUp(DataType.CALENDAR, root).prepareOutputDir());
        // other calendars write the same reminder in hours and minutes
        Path file = Files.walk(folder.getRoot().toPath()).filter(p -> p.endsWith("calendar.vcs")).findFirst().get();
        Files.writeString(file, Files.readString(file).replace("TRIGGER:-PT90M", "TRIGGER:-PT1H30M"));

        SQLiteDatabase target = calendar();
        assertEquals(8193, RoundTrip.restorer(DataType.CALENDAR, root, root).prepareOutputDir());
        assertEquals(expected, dump(target));
    }
}
