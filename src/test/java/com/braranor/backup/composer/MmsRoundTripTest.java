package com.braranor.backup.composer;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.database.sqlite.SQLiteDatabase;

import com.braranor.backup.reporter.ProgressReporter;
import com.braranor.util.ApplicationHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MmsRoundTripTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ApplicationHelper.init(RuntimeEnvironment.getApplication());
    }

    private static List<String> dump(SQLiteDatabase db) throws Exception {
        List<String> rows = new ArrayList<>();
        // the format keeps the other party's address and the read flag of received messages
        Cursor c = db.rawQuery("SELECT p._id, p.date, p.msg_box, CASE p.msg_box WHEN 1 THEN p.read END, p.sub,"
                + " p.m_type, (SELECT group_concat(address || ':' || type) FROM addr WHERE msg_id = p._id"
                + " AND address != 'insert-address-token')"
                + " FROM pdu p ORDER BY p.date", null);
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < c.getColumnCount(); i++) sb.append(c.getString(i)).append('|');
            Cursor parts = db.rawQuery("SELECT _id, seq, ct, cl, text, _data FROM part WHERE mid = ? ORDER BY seq",
                    new String[] {c.getString(0)});
            while (parts.moveToNext()) {
                sb.append(parts.getString(1)).append(',').append(parts.getString(2)).append(',')
                        .append(parts.getString(3)).append(',').append(parts.getString(4));
                if (parts.getString(5) != null) {
                    try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver()
                            .openInputStream(android.net.Uri.parse("content://mms/part/" + parts.getString(0)))) {
                        sb.append(',').append(android.util.Base64.encodeToString(in.readAllBytes(), android.util.Base64.NO_WRAP));
                    }
                }
                sb.append(';');
            }
            parts.close();
            rows.add(sb.toString());
        }
        c.close();
        return rows;
    }

    @Test
    public void messagesWithAddressesAndPartsComeBackEqual() throws Exception {
        SQLiteDatabase source = MmsTestProvider.register();
        source.execSQL("INSERT INTO threads (recipients) VALUES ('+15550100')");
        source.execSQL("INSERT INTO pdu (_id, thread_id, date, read, sub, ct_t, m_type, v, msg_box, seen) VALUES"
                + " (1, 1, 1704447000, 1, 'Photo', 'application/vnd.wap.multipart.related', 132, 18, 1, 1),"
                + " (2, 1, 1704447060, 1, NULL, 'application/vnd.wap.multipart.related', 128, 18, 2, 1)");
        source.execSQL("INSERT INTO addr (msg_id, address, type) VALUES (1, '+15550100', 137), (1, 'insert-address-token', 151),"
                + " (2, 'insert-address-token', 137), (2, '+15550100', 151)");
        source.execSQL("INSERT INTO part (_id, mid, seq, ct, cl, text) VALUES (1, 1, 0, 'text/plain', 'text_0.txt', 'Look at this'),"
                + " (3, 2, 0, 'text/plain', 'text_0.txt', 'Nice!')");
        source.execSQL("INSERT INTO part (_id, mid, seq, ct, cl, _data) VALUES (2, 1, 1, 'image/jpeg', 'image.jpg', 'x')");
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver()
                .openOutputStream(MmsTestProvider.partData(RuntimeEnvironment.getApplication(), 2))) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        List<String> expected = dump(source);

        String root = folder.getRoot().getPath();
        Composer backup = RoundTrip.backUp(DataType.MMS, root);
        assertEquals(2, backup.getErrorCount());
        assertEquals(8193, backup.prepareOutputDir());
        assertEquals(true, new File(root, "Mms/mms.vmsg").exists());

        SQLiteDatabase target = MmsTestProvider.register();
        Composer restore = RoundTrip.restorer(DataType.MMS, root, root);
        // the engine always hands the restore a reporter
        restore.setReporter(new ProgressReporter(new Handler(Looper.getMainLooper())));
        assertEquals(8193, restore.prepareOutputDir());
        assertEquals(expected, dump(target));
    }

    @Test
    public void aMessageWithoutExpiryComesBackWithoutOne() throws Exception {
        SQLiteDatabase source = MmsTestProvider.register();
        source.execSQL("INSERT INTO threads (recipients) VALUES ('+15550100')");
        source.execSQL("INSERT INTO pdu (_id, thread_id, date, read, ct_t, m_type, v, msg_box, seen, exp) VALUES"
                + " (1, 1, 1704447000, 1, 'application/vnd.wap.multipart.related', 132, 18, 1, 1, NULL),"
                + " (2, 1, 1704447060, 1, 'application/vnd.wap.multipart.related', 132, 18, 1, 1, 1705051800)");
        source.execSQL("INSERT INTO addr (msg_id, address, type) VALUES (1, '+15550100', 137), (2, '+15550100', 137)");
        source.execSQL("INSERT INTO part (_id, mid, seq, ct, cl, text) VALUES (1, 1, 0, 'text/plain', 'text_0.txt', 'Hi'),"
                + " (2, 2, 0, 'text/plain', 'text_0.txt', 'Bye')");

        String root = folder.getRoot().getPath();
        assertEquals(8193, RoundTrip.backUp(DataType.MMS, root).prepareOutputDir());

        SQLiteDatabase target = MmsTestProvider.register();
        Composer restore = RoundTrip.restorer(DataType.MMS, root, root);
        restore.setReporter(new ProgressReporter(new Handler(Looper.getMainLooper())));
        assertEquals(8193, restore.prepareOutputDir());
        String sql = "SELECT date, exp FROM pdu ORDER BY date";
        assertEquals(RoundTrip.rows(source, sql), RoundTrip.rows(target, sql));
    }
}
