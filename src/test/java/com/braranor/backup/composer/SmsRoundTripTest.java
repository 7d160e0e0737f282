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
public class SmsRoundTripTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ApplicationHelper.init(RuntimeEnvironment.getApplication());
    }

    static SQLiteDatabase sms() {
        return TableProvider.register("sms",
                "CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person INTEGER,"
                        + " date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0,"
                        + " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT,"
                        + " body TEXT, service_center TEXT, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1,"
                        + " error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)",
                "CREATE VIEW inbox AS SELECT * FROM sms WHERE type = 1",
                "CREATE VIEW sent AS SELECT * FROM sms WHERE type = 2").db();
    }

    /** The message format carries the read flag of received messages only. */
    private static List<String> dump(SQLiteDatabase db) {
        return RoundTrip.rows(db, "SELECT address, date, type, CASE type WHEN 1 THEN read END, locked, body FROM sms ORDER BY date");
    }

    @Test
    public void inboxAndSentMessagesComeBackEqual() {
        SQLiteDatabase source = sms();
        source.execSQL("INSERT INTO sms (thread_id, address, date, type, read, locked, body) VALUES"
                + " (1, '+15550100', 1704447000000, 1, 1, 0, 'Hello, are you there?'),"
                + " (1, '+15550100', 1704447060000, 2, 1, 1, 'Yes — 5 min; see you'),"
                + " (2, '10086', 1704447120000, 1, 0, 0, 'Code 1234\nline two')");
        List<String> expected = dump(source);

        String root = folder.getRoot().getPath();
        Composer backup = RoundTrip.backUp(DataType.SMS, root);
        assertEquals(3, backup.getErrorCount());
        assertEquals(8193, backup.prepareOutputDir());

        SQLiteDatabase target = sms();
        Composer restore = RoundTrip.restorer(DataType.SMS, root, root);
        assertEquals(8193, restore.prepareOutputDir());
        assertEquals(expected, dump(target));
    }
}
