package com.braranor.weshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.braranor.backup.composer.TableProvider;
import com.braranor.httpd.utils.JsonUtils;
import com.braranor.share.evt.EvtCpWifi;
import com.braranor.share.evt.EvtUserConnMsg;
import com.braranor.share.sdk.handler.ASuserConnectionObserver;
import com.braranor.share.sdk.platform.ASlinkNodeInfo;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.CpParentItem;
import com.braranor.weshare.cpnew.SubFile;
import com.braranor.weshare.cpnew.evt.EvtCpItemStChanged;
import com.braranor.weshare.cpnew.evt.EvtTransEnd;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Phone clone over loopback: the old phone (sender) and the new phone (receiver) run in this one
 * process, each with its own WeShareEngine and command port. The test stands in for the Wi-Fi link
 * (it starts the command servers and lets the old phone find the new one) and for the selection
 * screen (it saves the chosen items).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCloneTest {
    private final List<Integer> transEnds = new CopyOnWriteArrayList<>();
    private final Set<String> states = ConcurrentHashMap.newKeySet();
    private final CountDownLatch otherPhone = new CountDownLatch(1);
    private WeShareEngine oldPhone;
    private WeShareEngine newPhone;
    private int newPhonePort;
    private volatile SQLiteDatabase newContacts;

    @Subscribe
    public void onTransEnd(EvtTransEnd evt) {
        transEnds.add(evt.getCount());
    }

    @Subscribe
    public void onItemState(EvtCpItemStChanged evt) {
        states.add(evt.getItem().getTitle() + ":" + evt.getState());
        // once the old phone has backed up its contacts, the store is the new phone's, still empty
        if (evt.getState() == 110 && "contacts".equals(evt.getItem().getTitle())) {
            newContacts = contacts();
        }
    }

    /**
     * Both phones share this process's local-node record; a handshake answer waits until the
     * record describes the new phone, as it would on a second device.
     */
    @Subscribe
    public void onPeerAccepted(EvtCpWifi evt) throws InterruptedException {
        otherPhone.await();
    }

    /** The old phone's link layer: it keeps the new phone once the handshake puts it online. */
    @Subscribe
    public void onUserConn(EvtUserConnMsg msg) {
        msg.dispatch(new ASuserConnectionObserver() {
            @Override
            public void onUserConnected(ASlinkNodeInfo node) {
                if (node.getRemoteTcpPort() == newPhonePort) {
                    oldPhone.setLinkNodeInfo(node);
                }
            }

            @Override
            public void onConnectionState(ASlinkNodeInfo node, int state) {
            }
        });
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHelper.init(app);
        ShadowStatFs.registerStats(ASlocalInfo.getExternalPath(), 1_000_000, 900_000, 900_000);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        System.clearProperty("weshare.cmd.port");
    }

    /** The phone's contacts store: the tables the contacts composers read and write. */
    private static SQLiteDatabase contacts() {
        String data = "mimetype TEXT, is_primary INTEGER DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT,"
                + " data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT,"
                + " data13 TEXT, data14 TEXT, data15 BLOB";
        return TableProvider.register("com.android.contacts",
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, deleted INTEGER DEFAULT 0,"
                        + " account_name TEXT, account_type TEXT, starred INTEGER DEFAULT 0, display_name TEXT,"
                        + " aggregation_mode INTEGER, sourceid TEXT)",
                "CREATE TRIGGER raw_contact_id AFTER INSERT ON raw_contacts BEGIN UPDATE raw_contacts"
                        + " SET contact_id = new._id WHERE _id = new._id AND contact_id IS NULL; END",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, " + data + ")",
                "CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, account_name TEXT, account_type TEXT,"
                        + " deleted INTEGER DEFAULT 0, sourceid TEXT)",
                "CREATE VIEW contacts AS SELECT DISTINCT contact_id AS _id, account_type FROM raw_contacts"
                        + " WHERE deleted = 0",
                "CREATE VIEW data_phones AS SELECT data.*, raw_contacts.account_type AS account_type FROM data"
                        + " JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id"
                        + " WHERE mimetype = 'vnd.android.cursor.item/phone_v2'").db();
    }

    private static List<String> phoneBook(SQLiteDatabase db) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT mimetype, data1 FROM data ORDER BY 1, 2", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + "|" + c.getString(1));
        }
        return rows;
    }

    private static CpItem item(String title, int type) {
        CpParentItem group = new CpParentItem();
        group.setType(type);
        group.setTotal(1);
        CpItem item = new CpItem();
        item.setItemType(type);
        item.setTitle(title);
        item.setParent(group);
        return item;
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void oldPhoneSendsItsFilesToTheNewPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the files chosen on the old phone, saved by its selection screen
        File docs = new File(app.getCacheDir(), "clone/docs");
        docs.mkdirs();
        byte[] report = "quarterly report".getBytes(StandardCharsets.UTF_8);
        byte[] photo = new byte[200_000];
        new java.util.Random(7).nextBytes(photo);
        Files.write(new File(docs, "report.txt").toPath(), report);
        Files.write(new File(docs, "photo.jpg").toPath(), photo);
        CpItem files = item("docs", 130);
        files.addSubFile(new SubFile(new File(docs, "report.txt").getAbsolutePath(), false, false));
        files.addSubFile(new SubFile(new File(docs, "photo.jpg").getAbsolutePath(), false, false));
        files.refreshTotalSize();
        // and the contacts, which the old phone backs up through the composers before sending
        SQLiteDatabase oldContacts = contacts();
        ContentValues raw = new ContentValues();
        raw.put("account_name", "Phone");
        raw.put("account_type", "Local Phone Account");
        long id = oldContacts.insertOrThrow("raw_contacts", null, raw);
        oldContacts.execSQL("INSERT INTO data (raw_contact_id, mimetype, data1, data2) VALUES"
                + " (" + id + ", 'vnd.android.cursor.item/name', 'Ada Lovelace', 'Ada'),"
                + " (" + id + ", 'vnd.android.cursor.item/phone_v2', '+44 20 7946 0018', '2')");
        List<String> phoneBook = phoneBook(oldContacts);
        CpItem contacts = item("contacts", 10);
        contacts.updateTiming(true, 0); // needs its backup made first
        // the call log cannot be backed up (this phone has none), so it is reported and skipped
        CpItem calls = item("calls", 30);
        calls.updateTiming(true, 0);
        new File(ASlocalInfo.getWeShareDir() + "cpCache").mkdirs();
        JsonUtils.writeFileByPath(ASlocalInfo.getWeShareDir() + "cpCache/cpList.json",
                new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(Arrays.asList(files, contacts, calls)));

        // each phone listens for commands on its own port
        newPhonePort = freePort();
        int oldPhonePort = freePort();
        newPhone = new WeShareEngine(app);
        oldPhone = new WeShareEngine(app);
        newPhone.initServiceAgent();
        oldPhone.initServiceAgent();
        ASlinkNodeInfo.getInstance().setRemoteTcpPort(newPhonePort);
        newPhone.getServiceAgent().startCmdServer();
        ASlinkNodeInfo.getInstance().setRemoteTcpPort(oldPhonePort);
        oldPhone.getServiceAgent().startCmdServer();
        newPhone.startNewEngine(false);

        // the old phone joined the new phone's hotspot and greets it
        oldPhone.getServiceAgent().connectPeer("127.0.0.1", newPhonePort);
        // from here on this process's local-node record describes the new phone
        System.setProperty("weshare.cmd.port", String.valueOf(newPhonePort));
        ASlinkNodeInfo.resetInstance();
        ASlinkNodeInfo.getInstance();
        otherPhone.countDown();
        awaitTrue(() -> oldPhone.getLinkNodeInfo() != null);

        // the old phone starts its server and tells the new phone the port; the transfer runs
        oldPhone.startOldEngine(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        awaitTrue(() -> transEnds.contains(30) && transEnds.contains(20)
                && states.contains("docs:410") && states.contains("contacts:410"));

        File received = new File(ASlocalInfo.getWeShareDir() + "recvNew/docs");
        assertArrayEquals(report, Files.readAllBytes(new File(received, "report.txt").toPath()));
        assertArrayEquals(photo, Files.readAllBytes(new File(received, "photo.jpg").toPath()));
        assertTrue(states.toString(), states.contains("docs:210"));
        assertTrue(states.toString(), states.contains("docs:330"));
        assertTrue(states.toString(), states.contains("contacts:210"));
        assertTrue(states.toString(), states.contains("calls:120"));
        assertTrue(states.toString(), states.contains("calls:320"));
        assertEquals(phoneBook, phoneBook(newContacts));
    }

    private interface Check {
        boolean ok();
    }

    private static void awaitTrue(Check check) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!check.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
