package com.braranor.httpd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import com.braranor.httpd.aidl.IHttpd;
import com.braranor.httpd.aidl.IHttpdCb;
import com.braranor.httpd.aidl.ISendPcCallback;
import com.braranor.httpd.service.HttpdService;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.activity.PcConnMainActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * PC share: the PC sharing screen has HttpdService start its server, which serves the browser
 * page at the address the screen shows and takes uploads, text, downloads and the phone's shares
 * over the WebSocket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PcShareTest.ShadowPipe.class)
public class PcShareTest {
    /**
     * Robolectric's pipe is a temporary file, whose reader stops at the end of what is written so
     * far; a FIFO gives the blocking pipe the zip download streams through.
     */
    @Implements(ParcelFileDescriptor.class)
    public static class ShadowPipe extends ShadowParcelFileDescriptor {
        @Implementation
        protected static ParcelFileDescriptor[] createPipe() throws IOException {
            File fifo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pipe" + System.nanoTime());
            try {
                new ProcessBuilder("mkfifo", fifo.getAbsolutePath()).start().waitFor();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // the write end opens read-write, so neither open waits for the other side
            ParcelFileDescriptor write = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_WRITE);
            ParcelFileDescriptor read = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_ONLY);
            fifo.delete();
            return new ParcelFileDescriptor[]{read, write};
        }
    }

    private final OkHttpClient http = new OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS).build();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private ServiceController<HttpdService> service;
    private IHttpd httpd;
    private String base;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHelper.init(app);
        // the phone's Wi-Fi, shared with the computer, is this machine's loopback
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Android creates the service and hands the screen's binding its binder
        service = Robolectric.buildService(HttpdService.class).create();
        IBinder binder = service.get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, HttpdService.class),
                new ComponentName(app, HttpdService.class), binder);
        Activity screen = Robolectric.buildActivity(PcConnMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        httpd = IHttpd.Stub.asInterface(binder);
        assertEquals(0, httpd.getPort()); // the mode: the PC server
        String[] shown = ((TextView) screen.findViewById(com.braranor.base.R.id.pc_conn_address)).getText().toString().split("\n");
        base = "http://127.0.0.1:" + httpd.getThreadCount();
        assertEquals(base + "/", shown[1]);
        httpd.registerCallback(new IHttpdCb.Stub() {
            @Override public void onPcUpload(String name, long size, String path, int state, int count) {
                events.add("upload " + name + " " + size + " " + state + " " + count);
            }
            @Override public void onPcDisConnect(String udn, boolean clear) { events.add("done " + clear); }
            @Override public void onPcConnect(String udn) { }
            @Override public void onPcUploadDetailInfo(String json) { events.add("progress"); }
            @Override public void onPcReceivedText(String text) { events.add("text " + text); }
        });
    }

    @After
    public void tearDown() throws Exception {
        stopServer(service.get());
    }

    /** Stops the service's web server; HttpdService.onDestroy would end the test process. */
    static void stopServer(HttpdService service) throws Exception {
        java.lang.reflect.Field server = HttpdService.class.getDeclaredField("server");
        server.setAccessible(true);
        ((com.braranor.httpd.service.IHttpServer) server.get(service)).stop();
    }

    private Response call(Request.Builder request) throws Exception {
        return http.newCall(request.build()).execute();
    }

    @Test
    public void pcUploadsFilesAndTextAndFetchesWhatThePhoneShares() throws Exception {
        // the browser page and the check
        try (Response page = call(new Request.Builder().url(base + "/"))) {
            assertEquals(200, page.code());
            assertTrue(page.body().string().contains("share.js"));
        }
        try (Response check = call(new Request.Builder().url(base + "/check"))) {
            JSONObject info = new JSONObject(check.body().string());
            assertEquals("android", info.getString("type"));
            assertEquals("*", check.header("Access-Control-Allow-Origin"));
        }

        // upload from the PC: written under the upload directory, reported started then done
        byte[] content = "hello from the pc".getBytes(StandardCharsets.UTF_8);
        try (Response up = call(new Request.Builder().url(base + "/files")
                .header("x-file-path", "docs%2F..%2Fnote.txt")
                .post(RequestBody.create(MediaType.parse("text/plain"), content)))) {
            assertEquals("success", up.body().string());
        }
        File uploaded = new File(service.get().fileType, "docs/note.txt");
        assertArrayEquals(content, Files.readAllBytes(uploaded.toPath()));
        assertTrue(events.contains("upload note.txt " + content.length + " 0 0"));
        assertTrue(events.contains("upload note.txt " + content.length + " 2 1"));
        assertTrue(httpd.getLastError().contains("\"fileCount\":1"));

        // text from the PC
        try (Response text = call(new Request.Builder().url(base + "/text")
                .post(RequestBody.create(MediaType.parse("text/plain"), "meet at 5")))) {
            assertEquals(200, text.code());
        }
        assertTrue(events.contains("text meet at 5"));

        // the phone shares a file, then two, over the WebSocket the page opened
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        BlockingQueue<Boolean> opened = new LinkedBlockingQueue<>();
        WebSocket ws = http.newWebSocket(new Request.Builder().url("ws://127.0.0.1:" + httpd.getThreadCount() + "/").build(),
                new WebSocketListener() {
                    @Override public void onOpen(WebSocket webSocket, Response response) { opened.add(true); }
                    @Override public void onMessage(WebSocket webSocket, String text) {
                        if (!text.contains("\"nop\"")) messages.add(text);
                    }
                });
        assertTrue(opened.poll(10, TimeUnit.SECONDS));
        File second = new File(uploaded.getParentFile(), "second.txt");
        Files.write(second.toPath(), "second".getBytes(StandardCharsets.UTF_8));
        BlockingQueue<Boolean> results = new LinkedBlockingQueue<>();
        ISendPcCallback callback = new ISendPcCallback.Stub() {
            @Override public void onSendResult(boolean ok, String err) { results.add(ok); }
        };
        httpd.sendToPc(null, new String[]{uploaded.getAbsolutePath()}, callback);
        assertTrue(results.poll(10, TimeUnit.SECONDS));
        JSONObject single = new JSONObject(new JSONObject(messages.poll(10, TimeUnit.SECONDS)).getString("b"));
        assertEquals("file", single.getString("type"));
        assertEquals("note.txt", single.getString("fileName"));

        // one file downloads with Range support
        try (Response part = call(new Request.Builder().url(base + "/download/" + single.getString("key"))
                .header("Range", "bytes=6-9"))) {
            assertEquals(206, part.code());
            assertEquals("from", part.body().string());
        }

        httpd.sendToPc(null, new String[]{uploaded.getAbsolutePath(), second.getAbsolutePath()}, callback);
        assertTrue(results.poll(10, TimeUnit.SECONDS));
        JSONObject several = new JSONObject(new JSONObject(messages.poll(10, TimeUnit.SECONDS)).getString("b"));
        assertEquals("files", several.getString("type"));
        assertEquals(2, several.getInt("count"));
        try (Response zip = call(new Request.Builder().url(base + "/download/" + several.getString("key")))) {
            ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.body().bytes()));
            StringBuilder names = new StringBuilder();
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) names.append(e.getName()).append(';');
            assertTrue(names.toString(), names.toString().contains("note.txt"));
            assertTrue(names.toString(), names.toString().contains("second.txt"));
        }
        ws.close(1000, null);

        // the PC ends the share
        try (Response done = call(new Request.Builder().url(base + "/done"))) {
            assertEquals(200, done.code());
        }
        assertTrue(events.contains("done true"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTapOnTheServersNotificationBringsBackThePcSharingScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(service.get()).getLastForegroundNotification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        List<ResolveInfo> screens = app.getPackageManager().queryIntentActivities(started, 0);
        assertEquals(1, screens.size());
        assertEquals(PcConnMainActivity.class.getName(), screens.get(0).activityInfo.name);
    }

    @Test
    public void sharesOutliveAServerRestartButNotThreeHours() throws Exception {
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt");
        Files.write(shared.toPath(), "the plan".getBytes(StandardCharsets.UTF_8));
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        WebSocket ws = http.newWebSocket(new Request.Builder().url("ws://127.0.0.1:" + httpd.getThreadCount() + "/").build(),
                new WebSocketListener() {
                    @Override public void onOpen(WebSocket webSocket, Response response) { messages.add("open"); }
                    @Override public void onMessage(WebSocket webSocket, String text) {
                        if (text.contains("\"send\"")) messages.add(text);
                    }
                });
        assertEquals("open", messages.poll(10, TimeUnit.SECONDS));
        httpd.sendToPc(null, new String[]{shared.getAbsolutePath()}, new ISendPcCallback.Default());
        String key = new JSONObject(new JSONObject(messages.poll(10, TimeUnit.SECONDS)).getString("b")).getString("key");
        ws.close(1000, null);

        // the record is saved when the server stops and read back when it starts again
        stopServer(service.get());
        assertTrue(httpd.hasFeature(0));
        base = "http://127.0.0.1:" + httpd.getThreadCount();
        try (Response again = call(new Request.Builder().url(base + "/download/" + key))) {
            assertEquals("the plan", again.body().string());
        }

        // a record whose newest share is over three hours old is dropped at the next start
        stopServer(service.get());
        File records = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pcsrecord.txt");
        String old = String.valueOf(System.currentTimeMillis() - 3 * 60 * 60 * 1000 - 60_000);
        Files.write(records.toPath(), new org.json.JSONObject()
                .put(old, new org.json.JSONArray().put(shared.getAbsolutePath())).toString().getBytes(StandardCharsets.UTF_8));
        assertTrue(httpd.hasFeature(0));
        assertTrue(!records.exists());
    }
}
