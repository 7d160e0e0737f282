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

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallLogRoundTripTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ApplicationHelper.init(RuntimeEnvironment.getApplication());
    }

    static SQLiteDatabase calls() {
        return TableProvider.register("call_log",
                "CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER,"
                        + " type INTEGER, numbertype INTEGER, new INTEGER DEFAULT 1, name TEXT)").db();
    }

    private static List<String> dump(SQLiteDatabase db) {
        return RoundTrip.rows(db, "SELECT number, date, duration, type, numbertype FROM calls ORDER BY date");
    }

    @Test
    public void callsOfTheBackedUpTypesComeBackEqual() {
        SQLiteDatabase source = calls();
        source.execSQL("INSERT INTO calls (number, date, duration, type, numbertype) VALUES"
                + " ('+15550100', 1704447000000, 65, 1, 2), ('+15550101', 1704447100000, 0, 3, 1),"
                + " ('+15550102', 1704447200000, 12, 2, 2), ('+15550103', 1704447300000, 0, 4, 2)");
        String root = folder.getRoot().getPath();
        Composer backup = RoundTrip.backUp(DataType.CALLHISTORY, root);
        assertEquals(8193, backup.prepareOutputDir());
        assertEquals(true, new File(root, "CallHistory/CallHistory.db").exists());

        SQLiteDatabase target = calls();
        Composer restore = RoundTrip.restorer(DataType.CALLHISTORY, root, root + "/");
        assertEquals(8193, restore.prepareOutputDir());
        // type 4 (voicemail) is not backed up
        source.execSQL("DELETE FROM calls WHERE type = 4");
        assertEquals(dump(source), dump(target));
    }
}
