package com.braranor.backup.composer;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.braranor.util.ApplicationHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsRoundTripTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ApplicationHelper.init(RuntimeEnvironment.getApplication());
    }

    static final String DATA_COLUMNS = "mimetype TEXT, is_primary INTEGER DEFAULT 0, data1 TEXT, data2 TEXT,"
            + " data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT,"
            + " data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB";

    static TableProvider contacts() {
        return TableProvider.register("com.android.contacts",
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, deleted INTEGER DEFAULT 0,"
                        + " account_name TEXT, account_type TEXT, starred INTEGER DEFAULT 0, display_name TEXT,"
                        + " aggregation_mode INTEGER, sourceid TEXT)",
                "CREATE TRIGGER raw_contact_id AFTER INSERT ON raw_contacts BEGIN UPDATE raw_contacts"
                        + " SET contact_id = new._id WHERE _id = new._id AND contact_id IS NULL; END",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, " + DATA_COLUMNS + ")",
                "CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, account_name TEXT, account_type TEXT,"
                        + " deleted INTEGER DEFAULT 0, sourceid TEXT)",
                "CREATE VIEW contacts AS SELECT DISTINCT contact_id AS _id, account_type FROM raw_contacts"
                        + " WHERE deleted = 0",
                "CREATE VIEW data_phones AS SELECT data.*, raw_contacts.account_type AS account_type FROM data"
                        + " JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id"
                        + " WHERE mimetype = 'vnd.android.cursor.item/phone_v2'");
    }

    private static long row(SQLiteDatabase db, String table, Object... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof byte[]) cv.put((String) pairs[i], (byte[]) pairs[i + 1]);
            else cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return db.insertOrThrow(table, null, cv);
    }

    /** Each data row as "mimetype|data1|...|data10" with group rows named by group title. */
    private static List<String> dump(SQLiteDatabase db) {
        List<String> rows = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT d.mimetype, d.data1, d.data2, d.data3, d.data4, d.data5, d.data7,"
                + " d.data9, d.data10, g.title, hex(d.data15) FROM data d LEFT JOIN groups g ON"
                + " d.mimetype = 'vnd.android.cursor.item/group_membership' AND g._id = d.data1"
                + " ORDER BY 1, 2", null);
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            boolean group = "vnd.android.cursor.item/group_membership".equals(c.getString(0));
            for (int i = 0; i < c.getColumnCount(); i++) {
                String value = group && i == 1 ? null : c.getString(i);
                sb.append(value == null || value.isEmpty() ? "-" : value).append('|');
            }
            rows.add(sb.toString());
        }
        c.close();
        return rows;
    }

    @Test
    public void contactsWithGroupsComeBackEqual() {
        SQLiteDatabase source = contacts().db();
        long friends = row(source, "groups", "title", "Friends", "account_name", "Phone", "account_type", "Local Phone Account");
        long raw = row(source, "raw_contacts", "starred", 1, "account_name", "Phone", "account_type", "Local Phone Account");
        row(source, "data", "raw_contact_id", raw, "mimetype", "vnd.android.cursor.item/name",
                "data1", "Zoë Ann Lee", "data2", "Zoë", "data3", "Lee", "data5", "Ann");
        row(source, "data", "raw_contact_id", raw, "mimetype", "vnd.android.cursor.item/phone_v2",
                "data1", "+1 555 0100", "data2", 2);
        row(source, "data", "raw_contact_id", raw, "mimetype", "vnd.android.cursor.item/email_v2",
                "data1", "zoe@example.com", "data2", 2);
        row(source, "data", "raw_contact_id", raw, "mimetype", "vnd.android.cursor.item/postal-address_v2",
                "data2", 1, "data4", "1 Main St; Apt 2", "data7", "Springfield", "data9", "12345", "data10", "US",
                "data1", "1 Main St; Apt 2 Springfield 12345 US");
        row(source, "data", "raw_contact_id", raw, "mimetype", "vnd.android.cursor.item/note",
                "data1", "line one\nline two");
        row(source, "data", "raw_contact_id", raw, "mimetype", "vnd.android.cursor.item/photo",
                "data15", new byte[] {1, 2, 3, 4});
        row(source, "data", "raw_contact_id", raw, "mimetype", "vnd.android.cursor.item/group_membership",
                "data1", friends);
        long other = row(source, "raw_contacts", "starred", 0, "account_name", "Phone", "account_type", "Local Phone Account");
        row(source, "data", "raw_contact_id", other, "mimetype", "vnd.android.cursor.item/name",
                "data1", "Bob", "data2", "Bob");
        row(source, "data", "raw_contact_id", other, "mimetype", "vnd.android.cursor.item/phone_v2",
                "data1", "555-0199", "data2", 0, "data3", "Boat");
        List<String> expected = dump(source);

        String root = folder.getRoot().getPath();
        Composer backup = RoundTrip.backUp(DataType.PHONEBOOK, root);
        assertEquals(2, backup.getErrorCount());
        assertEquals(8193, backup.prepareOutputDir());

        SQLiteDatabase target = contacts().db();
        Composer restore = RoundTrip.restorer(DataType.PHONEBOOK, root, root);
        assertEquals(8193, restore.prepareOutputDir());

        assertEquals(expected, dump(target));
        Cursor c = target.rawQuery("SELECT starred FROM raw_contacts ORDER BY _id", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
        assertEquals(true, new File(root, "Contact/contact.vcf").exists());
    }

    @Test
    public void cloudContactsPastTheFirstMegabyteKeepTheirChineseText() throws Exception {
        // the cloud backup's contact file: a JSON array of data rows, then the group map; the
        // notes take it past the 1 MB that the restore reads at a time
        JSONArray rows = new JSONArray();
        List<String> values = new ArrayList<>();
        String note = "备".repeat(400);
        for (int id = 1; id <= 1000; id++) {
            values.add("张伟" + id + "|");
            values.add(note + "|");
            rows.put(new JSONObject().put("contact_id", id).put("mimetype", "vnd.android.cursor.item/name")
                    .put("data1", "张伟" + id).put("data2", "伟" + id).put("data3", "张"));
            rows.put(new JSONObject().put("contact_id", id).put("mimetype", "vnd.android.cursor.item/note")
                    .put("data1", note));
        }
        rows.put(new JSONObject());
        byte[] json = rows.toString().getBytes(StandardCharsets.UTF_8);
        // starts a character just before the first read's end, so its bytes fall on both sides
        int lead = 0;
        while ((json[(1 << 20) - 1 - lead] & 0xC0) != 0xC0) lead++;
        File contact = new File(folder.getRoot(), "Contact/contact");
        contact.getParentFile().mkdirs();
        Files.write(contact.toPath(), (" ".repeat(lead) + rows).getBytes(StandardCharsets.UTF_8));

        SQLiteDatabase target = contacts().db();
        // as the cloud restore creates it
        Composer restore = ComposerFactory.createRestoreComposer(DataType.PHONEBOOK, RuntimeEnvironment.getApplication(),
                folder.getRoot().getPath() + "/");
        restore.isRemote();
        assertEquals(8193, restore.prepareOutputDir());
        assertEquals(values, RoundTrip.rows(target, "SELECT data1 FROM data ORDER BY _id"));
    }
}
