package com.braranor.backup.composer;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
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
public class BookmarkRoundTripTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ApplicationHelper.init(RuntimeEnvironment.getApplication());
    }

    /** The browser's bookmark provider. */
    static SQLiteDatabase browser() {
        return TableProvider.register("browser",
                "CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, title TEXT, url TEXT, visits INTEGER DEFAULT 0,"
                        + " date INTEGER, created INTEGER, bookmark INTEGER DEFAULT 0, favicon BLOB)").db();
    }

    private static List<String> dump(SQLiteDatabase db) {
        return RoundTrip.rows(db, "SELECT title, url, bookmark FROM bookmarks WHERE bookmark = 1 ORDER BY url");
    }

    @Test
    public void bookmarksComeBackEqualAndHistoryStaysOut() {
        SQLiteDatabase source = browser();
        source.execSQL("INSERT INTO bookmarks (title, url, bookmark, created) VALUES"
                + " ('Example', 'https://example.com/', 1, 1704447000000),"
                + " ('Docs — API', 'https://example.org/docs?a=1&b=2', 1, 1704447100000),"
                + " ('Visited only', 'https://example.net/', 0, 1704447200000)");
        String root = folder.getRoot().getPath();
        Composer backup = RoundTrip.backUp(DataType.BROWSER, root);
        assertEquals(8193, backup.prepareOutputDir());

        SQLiteDatabase target = browser();
        Composer restore = RoundTrip.restorer(DataType.BROWSER, root, root + "/");
        assertEquals(8193, restore.prepareOutputDir());
        assertEquals(dump(source), dump(target));
        Cursor c = target.rawQuery("SELECT count(*) FROM bookmarks", null);
        c.moveToFirst();
        assertEquals(2, c.getInt(0));
        c.close();
    }
}
