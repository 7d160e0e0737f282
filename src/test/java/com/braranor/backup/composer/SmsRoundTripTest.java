package com.braranor.backup.composer;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import com.braranor.backup.composer.sms.SmsU960S3RestoreComposer;
import com.braranor.util.ApplicationHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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

    /** An SMS provider whose storage is full. */
    public static class FullProvider extends TableProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new SQLiteFullException("database or disk is full");
        }
    }

    @Test
    public void aMessageTheProviderRejectsIsNotReportedAsRestored() throws Exception {
        File zip = folder.newFile("sms.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("sms/msg_box.xml"));
            out.write("<msg_box><record _id=\"1.pdu\" msg_box=\"1\" isread=\"1\" date=\"1704447000000\"/></msg_box>"
                    .getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("sms/1.pdu"));
            // one leading byte, then a received "How are you?"
            out.write(new BigInteger("0107911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07", 16).toByteArray());
        }
        Robolectric.setupContentProvider(FullProvider.class, "sms");
        SmsU960S3RestoreComposer restore = new SmsU960S3RestoreComposer(RuntimeEnvironment.getApplication(), null);
        restore.setOutPath(zip.getPath());
        restore.isRemote();
        assertEquals(8194, restore.prepareOutputDir());
    }
}
