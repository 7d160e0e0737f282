package com.braranor.backup.composer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.braranor.backup.composer.launcher.LauncherInstance;
import com.braranor.util.ApplicationHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class LauncherRoundTripTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ApplicationHelper.init(RuntimeEnvironment.getApplication());
        // a local backup (the cloud backup marks the launcher handled and takes the desktop composer)
        LauncherInstance.getInstance().setHandled(false);
    }

    /** The launcher's favorites table, holding the given apps as {package, container, screen, x, y}. */
    static SQLiteDatabase launcher(Object[]... apps) {
        SQLiteDatabase db = TableProvider.register("com.talletia.mifavor.launcher.settings",
                "CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, container INTEGER,"
                        + " screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER,"
                        + " itemType INTEGER, appWidgetProvider TEXT)").db();
        for (Object[] app : apps) {
            db.execSQL("INSERT INTO favorites (title, intent, container, screen, cellX, cellY, spanX, spanY, itemType)"
                    + " VALUES (?, ?, ?, ?, ?, ?, 1, 1, 0)", new Object[] {app[0], "#Intent;action=android.intent.action.MAIN;"
                    + "component=" + app[0] + "/.Main;end", app[1], app[2], app[3], app[4]});
        }
        return db;
    }

    /** The items of a restored favorites XML, as "package container screen x y". */
    private static Set<String> items(String xml) {
        Set<String> items = new TreeSet<>();
        Matcher m = Pattern.compile("screen=\"(\\d+)\" launcher:x=\"(\\d+)\" launcher:y=\"(\\d+)\""
                + " launcher:container=\"(-?\\d+)\" launcher:packageName=\"([^\"]+)\"").matcher(xml);
        while (m.find()) items.add(m.group(5) + " " + m.group(4) + " " + m.group(1) + " " + m.group(2) + " " + m.group(3));
        return items;
    }

    @Test
    public void desktopLayoutIsHandedBackToTheLauncherInItsBackedUpPlaces() throws Exception {
        launcher(new Object[] {"com.example.phone", -101, 0, 0, 0}, new Object[] {"com.example.maps", -100, 0, 0, 0},
                new Object[] {"com.example.mail", -100, 0, 1, 0}, new Object[] {"com.example.clock", -100, 0, 2, 0});
        String root = folder.getRoot().getPath();
        Composer backup = RoundTrip.backUp(DataType.LAUNCHER, root);
        assertEquals(8193, backup.prepareOutputDir());

        // a new phone's launcher: the same apps in its own order
        launcher(new Object[] {"com.example.clock", -100, 0, 0, 0}, new Object[] {"com.example.phone", -100, 0, 1, 0},
                new Object[] {"com.example.mail", -100, 0, 2, 0}, new Object[] {"com.example.maps", -100, 0, 3, 0});
        Composer restore = RoundTrip.restorer(DataType.LAUNCHER, root, root);
        assertEquals(8193, restore.prepareOutputDir());
        restore.reportProgress(8193);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent notify = sent.get(sent.size() - 1);
        assertEquals("mifavor.launcher.LAYOUT_RESTORE", notify.getAction());
        String xml = new String(Files.readAllBytes(new File(notify.getStringExtra("srcPath")).toPath()));
        assertEquals(new TreeSet<>(List.of("com.example.phone -101 0 0 0", "com.example.maps -100 0 0 0",
                "com.example.mail -100 0 1 0", "com.example.clock -100 0 2 0")), items(xml));
    }

    @Test
    public void widgetTitleWithAnAmpersandIsHandedBackAsWellFormedXml() throws Exception {
        launcher(new Object[] {"com.example.clock", -100, 0, 0, 0}).execSQL("INSERT INTO favorites (title, container,"
                + " screen, cellX, cellY, spanX, spanY, itemType, appWidgetProvider) VALUES ('Tom & Jerry', -100, 0, 1, 0,"
                + " 2, 1, 4, 'com.example.clock/.Widget')");
        String root = folder.getRoot().getPath();
        assertEquals(8193, RoundTrip.backUp(DataType.LAUNCHER, root).prepareOutputDir());

        launcher(new Object[] {"com.example.clock", -100, 0, 0, 0});
        Composer restore = RoundTrip.restorer(DataType.LAUNCHER, root, root);
        assertEquals(8193, restore.prepareOutputDir());
        restore.reportProgress(8193);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        File xml = new File(sent.get(sent.size() - 1).getStringExtra("srcPath"));
        Element widget = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
                .getElementsByTagName("appwidget").item(0);
        assertEquals("Tom & Jerry", widget.getAttribute("launcher:title"));
    }

    @Test
    public void desktopLayoutBesideAnOlderLauncherXmlIsRestoredByTheLauncherComposer() throws Exception {
        launcher(new Object[] {"com.example.clock", -100, 0, 0, 0});
        String root = folder.getRoot().getPath();
        assertEquals(8193, RoundTrip.backUp(DataType.LAUNCHER, root).prepareOutputDir());
        RoundTrip.mediaFile(new File(root, "launcher"), "Launcher.xml", "<NewDataSet/>".getBytes(), 1704447000000L);

        launcher(new Object[] {"com.example.clock", -100, 0, 0, 0});
        assertEquals(8193, RoundTrip.restorer(DataType.LAUNCHER, root, root).prepareOutputDir());
    }
}
