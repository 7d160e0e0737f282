package com.braranor.weshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braranor.backup.composer.RoundTrip;
import com.braranor.backup.composer.TableProvider;
import com.braranor.base.R;
import com.braranor.share.evt.EvtAp;
import com.braranor.share.evt.EvtCpWifi;
import com.braranor.share.sdk.platform.ASlinkNodeInfo;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.share.sdk.provide.ASpicProvider;
import com.braranor.share.sdk.service.ASUdpMonitor;
import com.braranor.share.sdk.wifi.ASWifiAPAdmin;
import com.braranor.share.sdk.wifi.WifiDirect;
import com.braranor.share.ui.widget.ListCustomDialog;
import com.braranor.share.ui.widget.mfv.EvtRotateScreen;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.activity.PhoneToPhoneShareActivity;
import com.braranor.weshare.activity.select.MyPackagesData;
import com.braranor.weshare.cpnew.CpEngineNew;
import com.braranor.weshare.cpnew.conn.control.ConnAp;
import com.braranor.weshare.cpnew.conn.control.ConnDialogEnum;
import com.braranor.weshare.cpnew.conn.control.ReConnAsAp;
import com.braranor.weshare.cpnew.conn.listener.OnReConnLisener;
import com.braranor.weshare.cpnew.evt.EvtCpItemStChanged;
import com.braranor.weshare.cpnew.evt.EvtTransEnd;
import com.braranor.weshare.cpnew.restore.RestoreEngine;
import com.talletia.start.AppStart;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Phone clone over loopback: the old phone (sender) is started from its screen; the new phone
 * (receiver) is a second WeShareEngine in this same process, listening on a command port of its
 * own, as its screen sets it up (whose own start has a test of its own).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCloneTest {
    private final List<Integer> transEnds = new CopyOnWriteArrayList<>();
    private final Set<String> states = ConcurrentHashMap.newKeySet();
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
        if (evt.getState() == 110 && "Contacts".equals(evt.getItem().getTitle())) {
            newContacts = contacts();
        }
    }

    /**
     * Both phones share this process's local-node record: once the new phone accepts the old one,
     * the record describes the new phone, whose answer carries its own command port.
     */
    @Subscribe
    public void onPeerAccepted(EvtCpWifi evt) {
        ASlinkNodeInfo.getInstance().setRemoteTcpPort(newPhonePort);
    }

    @Before
    public void setUp() throws Exception {
        AppStart.installOtherApps(); // the phone's other apps, as the start installs them
        ApplicationHelper.init(RuntimeEnvironment.getApplication());
        ShadowStatFs.registerStats(ASlocalInfo.getExternalPath(), 1_000_000, 900_000, 900_000);
        ASpicProvider.releaseInstance();
        EventBus.getDefault().register(this);
        // the screen binds WeShareService, which Android creates for it
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        System.clearProperty("robolectric.bindRealServices");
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
        return RoundTrip.rows(db, "SELECT mimetype, data1 FROM data ORDER BY 1, 2");
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Ticks the screen's row with this text; the row must be listed. */
    private static void tick(Activity screen, String row) {
        ViewGroup items = screen.findViewById(R.id.cp_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            CheckBox box = (CheckBox) items.getChildAt(i);
            if (box.getText().toString().equals(row)) {
                box.setChecked(true);
                return;
            }
        }
        throw new AssertionError(row + " is not listed");
    }

    @Test
    public void oldPhoneSendsTheTickedDataToTheNewPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the old phone's pictures, in its media store
        byte[] small = "a small picture".getBytes(StandardCharsets.UTF_8);
        byte[] photo = new byte[200_000];
        new Random(7).nextBytes(photo);
        SQLiteDatabase media = TableProvider.register("media",
                "CREATE TABLE external_images_media (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
                        + " bucket_id INTEGER, bucket_display_name TEXT, width INTEGER, height INTEGER, orientation INTEGER,"
                        + " date_added TEXT, date_modified TEXT, datetaken INTEGER)").db();
        File camera = new File(app.getCacheDir(), "DCIM/Camera");
        camera.mkdirs();
        for (String name : new String[] {"small.jpg", "photo.jpg"}) {
            File picture = new File(camera, name);
            Files.write(picture.toPath(), name.equals("small.jpg") ? small : photo);
            media.execSQL("INSERT INTO external_images_media (_data, _display_name, _size, bucket_id, bucket_display_name,"
                    + " date_added, date_modified, datetaken) VALUES (?, ?, ?, 7, 'Camera', '1700000000', '1700000000', 0)",
                    new Object[] {picture.getPath(), name, picture.length()});
        }
        // and its contacts, which it backs up through the composers before sending
        SQLiteDatabase oldContacts = contacts();
        ContentValues raw = new ContentValues();
        raw.put("account_name", "Phone");
        raw.put("account_type", "Local Phone Account");
        long id = oldContacts.insertOrThrow("raw_contacts", null, raw);
        oldContacts.execSQL("INSERT INTO data (raw_contact_id, mimetype, data1, data2) VALUES"
                + " (" + id + ", 'vnd.android.cursor.item/name', 'Ada Lovelace', 'Ada'),"
                + " (" + id + ", 'vnd.android.cursor.item/phone_v2', '+44 20 7946 0018', '2')");
        List<String> phoneBook = phoneBook(oldContacts);

        // the new phone listens for the old one and waits for its data
        newPhonePort = freePort();
        WeShareEngine newPhone = new WeShareEngine(app);
        newPhone.initServiceAgent();
        ASlinkNodeInfo.getInstance().setRemoteTcpPort(newPhonePort);
        newPhone.getServiceAgent().startCmdServer();
        newPhone.startNewEngine(false);

        // the old phone's screen lists its data; the user ticks the contacts, the (empty) call log
        // and the pictures, enters what the new phone shows and sends
        ASlinkNodeInfo.getInstance().setRemoteTcpPort(freePort());
        ActivityController<PhoneToPhoneShareActivity> controller =
                Robolectric.buildActivity(PhoneToPhoneShareActivity.class).setup();
        Activity screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        tick(screen, "Contacts (1)");
        tick(screen, "Call log (0)");
        tick(screen, "Pictures (2)");
        ((EditText) screen.findViewById(R.id.cp_ssid)).setText("z-backup-4321");
        ((EditText) screen.findViewById(R.id.cp_password)).setText("secret");
        ((EditText) screen.findViewById(R.id.cp_address)).setText("127.0.0.1:" + newPhonePort);
        screen.findViewById(R.id.cp_send).performClick();

        // the phone joins the new phone's hotspot, as the platform reports it
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("z-backup-4321");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(joined);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED)));
        awaitTrue(() -> transEnds.contains(30) && transEnds.contains(20)
                && states.contains("Pictures:410") && states.contains("Contacts:410"));

        File received = new File(ASlocalInfo.getWeShareDir() + "recvNew/Camera");
        assertArrayEquals(small, Files.readAllBytes(new File(received, "small.jpg").toPath()));
        assertArrayEquals(photo, Files.readAllBytes(new File(received, "photo.jpg").toPath()));
        assertTrue(states.toString(), states.contains("Pictures:210"));
        assertTrue(states.toString(), states.contains("Pictures:330"));
        assertTrue(states.toString(), states.contains("Contacts:210"));
        // the call log cannot be backed up (this phone has none), so it is reported and skipped
        assertTrue(states.toString(), states.contains("Call log:120"));
        assertTrue(states.toString(), states.contains("Call log:320"));
        assertEquals(phoneBook, phoneBook(newContacts));
        // the new phone's app list reached the old phone
        awaitTrue(() -> MyPackagesData.getInstance().getRemoteAppsResult() != null);
        assertTrue(MyPackagesData.getInstance().getRemoteAppsResult().contains("com.talletia.payment"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.cp_new_ST_FINISH),
                ((TextView) screen.findViewById(R.id.cp_status)).getText().toString());
        controller.destroy();
    }

    @Test
    public void theRestoreEndsWhenTheTransferEndedBeforeItsThreadRan() throws Exception {
        CpEngineNew engine = new CpEngineNew(RuntimeEnvironment.getApplication());
        RestoreEngine restore = engine.getRestoreEngine();
        restore.onEvtTransEnd(new EvtTransEnd(30));
        restore.startEngine();
        restore.join(10_000);
        EventBus.getDefault().unregister(engine);
        EventBus.getDefault().unregister(engine.getRecvEngine());
        assertFalse(restore.isAlive());
    }

    @Test
    public void newPhoneShowsItsHotspotAndListensForTheOldPhone() throws Exception {
        int port = freePort();
        ASlinkNodeInfo.getInstance().setRemoteTcpPort(port);
        ActivityController<PhoneToPhoneShareActivity> controller =
                Robolectric.buildActivity(PhoneToPhoneShareActivity.class).setup();
        Activity screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RadioButton) screen.findViewById(R.id.cp_role_new)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // the platform brings the local-only hotspot up: ASWifiAPAdmin's callback reports its network
        EventBus.getDefault().post(new EvtAp("z-backup-4321", "secret12", 276));
        TextView info = screen.findViewById(R.id.cp_hotspot);
        awaitTrue(() -> info.getText().toString().endsWith(":" + port));
        assertTrue(info.getText().toString(), info.getText().toString().contains("z-backup-4321"));
        assertTrue(info.getText().toString(), info.getText().toString().contains("secret12"));
        awaitTrue(() -> {
            try (Socket oldPhone = new Socket("127.0.0.1", port)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        controller.destroy();
    }

    @Test
    public void anAddressWithoutAPortIsRefused() {
        ActivityController<PhoneToPhoneShareActivity> controller =
                Robolectric.buildActivity(PhoneToPhoneShareActivity.class).setup();
        Activity screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        CharSequence before = ((TextView) screen.findViewById(R.id.cp_status)).getText();
        ((EditText) screen.findViewById(R.id.cp_address)).setText("127.0.0.1:");
        screen.findViewById(R.id.cp_send).performClick();
        assertEquals(before.toString(), ((TextView) screen.findViewById(R.id.cp_status)).getText().toString());
        controller.destroy();
    }

    @Test
    public void releasingTheEngineLetsThePhoneSleep() {
        WeShareEngine engine = new WeShareEngine(RuntimeEnvironment.getApplication());
        engine.acquireWakeLock();
        engine.release();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void newPhoneTellsTheUserWhenItsHotspotGoesDown() throws Exception {
        ASlinkNodeInfo.getInstance().setRemoteTcpPort(freePort());
        ActivityController<PhoneToPhoneShareActivity> controller =
                Robolectric.buildActivity(PhoneToPhoneShareActivity.class).setup();
        Activity screen = controller.get();
        ((RadioButton) screen.findViewById(R.id.cp_role_new)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().post(new EvtAp("z-backup-4321", "secret12", 276));
        TextView info = screen.findViewById(R.id.cp_hotspot);
        awaitTrue(() -> info.getVisibility() == View.VISIBLE);
        // the platform reports the hotspot down, from ASWifiAPAdmin's callback as when it comes up
        EventBus.getDefault().post(new EvtAp(277));
        String disconnected = screen.getString(R.string.zas_qr_dl_disconnect_content);
        awaitTrue(() -> disconnected.equals(ShadowToast.getTextOfLatestToast()));
        controller.destroy();
    }

    @Test
    public void aDatagramFromAnotherPhoneReachesTheUdpMonitorsObserver() throws Exception {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        List<String> received = new CopyOnWriteArrayList<>();
        ASUdpMonitor monitor = new ASUdpMonitor(socket);
        monitor.setObserver((fromIP, msg) -> received.add(fromIP + " " + msg));
        monitor.start();
        try (DatagramSocket peer = new DatagramSocket()) {
            byte[] hello = "hello".getBytes(StandardCharsets.UTF_8);
            peer.send(new DatagramPacket(hello, hello.length, socket.getLocalSocketAddress()));
        }
        awaitTrue(() -> !received.isEmpty());
        monitor.stopListening();
        monitor.join();
        assertEquals(List.of("127.0.0.1 hello"), received);
    }

    /** A phone whose Wi-Fi hotspot is on. */
    @Implements(WifiManager.class)
    public static class HotspotOnWifiManager extends ShadowWifiManager {
        @Implementation
        protected boolean isWifiApEnabled() {
            return true;
        }
    }

    @Test
    @Config(shadows = HotspotOnWifiManager.class)
    public void theHotspotLinkShowsItsNetworkOnceTheHotspotIsUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiConfiguration hotspot = new WifiConfiguration();
        hotspot.SSID = "z-backup-4321";
        new ASWifiAPAdmin(app).setWifiApConfiguration(hotspot);
        List<String> shown = new CopyOnWriteArrayList<>();
        ConnAp ap = new ConnAp(app, new WeShareEngine(app), msg -> shown.add(msg.getData().getString("ssid")));
        EventBus.getDefault().register(ap);
        ap.connectPending = true;
        EventBus.getDefault().post(new EvtAp(276));
        awaitTrue(() -> !shown.isEmpty());
        ap.release();
        assertEquals(List.of("z-backup-4321"), shown);
    }

    @Test
    public void theHotspotReconnectReportsThePhoneItFinds() {
        List<ASlinkNodeInfo> found = new ArrayList<>();
        ReConnAsAp reConn = new ReConnAsAp(new WeShareEngine(RuntimeEnvironment.getApplication()), null, new OnReConnLisener() {
            @Override
            public void showReConnDialog(ConnDialogEnum dialogToShow) {
            }

            @Override
            public void onReConnNodeFound(ASlinkNodeInfo node) {
                found.add(node);
            }
        });
        reConn.onApNodeFound(ASlinkNodeInfo.getInstance());
        assertEquals(List.of(ASlinkNodeInfo.getInstance()), found);
    }

    @Test
    public void wifiDirectAsksForItsGroupOnTheFirstChannel() {
        Application app = RuntimeEnvironment.getApplication();
        new WifiDirect(app).start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app.getSystemService(WifiP2pManager.class)).getOperatingChannel());
    }

    @Test
    public void aListDialogShowsItsRowsAgainWhenTheScreenTurns() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListCustomDialog list = new ListCustomDialog(activity,
                new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"Old phone", "New phone"}));
        EventBus.getDefault().register(list);
        EventBus.getDefault().post(new EvtRotateScreen());
        EventBus.getDefault().unregister(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ArrayList<View> rows = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(rows, "New phone", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, rows.size());
        list.getDialog().dismiss();
    }

    private interface Check {
        boolean ok();
    }

    /** Waits for the phones' threads, letting the main looper's time run on meanwhile. */
    private static void awaitTrue(Check check) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!check.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
