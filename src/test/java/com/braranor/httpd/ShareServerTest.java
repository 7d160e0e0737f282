package com.braranor.httpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.braranor.httpd.aidl.IHttpd;
import com.braranor.httpd.service.HttpdService;
import com.braranor.util.ApplicationHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Browser share: HttpdService in mode 1 runs ShareServer, which lists the shared files, answers
 * the version check and serves the files themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareServerTest {
    private final OkHttpClient http = new OkHttpClient();
    private ServiceController<HttpdService> service;
    private IHttpd httpd;
    private String base;

    @Before
    public void setUp() throws Exception {
        ApplicationHelper.init(RuntimeEnvironment.getApplication());
        service = Robolectric.buildService(HttpdService.class).create();
        httpd = IHttpd.Stub.asInterface(service.get().onBind(new Intent()));
        assertTrue(httpd.hasFeature(1));
        assertEquals(1, httpd.getPort());
        base = "http://127.0.0.1:" + httpd.getThreadCount();
    }

    @After
    public void tearDown() throws Exception {
        PcShareTest.stopServer(service.get());
    }

    private String get(String path) throws Exception {
        try (Response r = http.newCall(new Request.Builder().url(base + path).build()).execute()) {
            assertEquals(path, 200, r.code());
            return r.body().string();
        }
    }

    @Test
    public void browserListsTheSharedFilesChecksTheVersionAndDownloads() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File photo = new File(dir, "b.jpg");
        File note = new File(dir, "a.txt");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        Files.write(note.toPath(), "shared note".getBytes(StandardCharsets.UTF_8));
        JSONArray shared = new JSONArray()
                .put(new JSONObject().put("name", note.getAbsolutePath()).put("folder", false))
                .put(new JSONObject().put("name", "Photos").put("folder", true).put("children",
                        new JSONArray().put(new JSONObject().put("name", photo.getAbsolutePath()).put("folder", false))));
        File list = new File(dir, "share_list.json");
        Files.write(list.toPath(), shared.toString().getBytes(StandardCharsets.UTF_8));
        httpd.setRootDir(new JSONObject().put("content", list.getAbsolutePath()).toString());
        httpd.setHost("5766");

        JSONArray folders = new JSONObject(get("/cmd/listfolder")).getJSONArray("fileList");
        assertEquals(2, folders.length());
        assertEquals("Photos", folders.getJSONObject(1).getString("name"));

        // listfile flattens the folders into one entry holding every file
        JSONArray files = new JSONObject(get("/cmd/listfile")).getJSONArray("fileList")
                .getJSONObject(0).getJSONArray("children");
        assertEquals(2, files.length());
        assertEquals(photo.getAbsolutePath(), files.getJSONObject(1).getString("name"));

        assertEquals("ok", new JSONObject(get("/cmd/checkversion?protversion=22&appversion=1")).getString("status"));
        JSONObject newer = new JSONObject(get("/cmd/checkversion?protversion=23&appversion=1"));
        assertEquals("highVersion", newer.getString("status"));
        assertEquals(5766, newer.getInt("remotePort"));
        assertEquals("lowVersion", new JSONObject(get("/cmd/checkversion?protversion=21&appversion=1")).getString("status"));

        assertEquals("shared note", get("/static" + note.getAbsolutePath()));
        assertTrue(get("/index.html").contains("share.js"));
        assertTrue(get("/js/share.js").contains("/cmd/listfolder"));
    }

    @Test
    public void aThumbnailThatCannotBeMadeIsAnsweredNotFound() throws Exception {
        String missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").getAbsolutePath();
        try (Response r = http.newCall(new Request.Builder().url(base + "/static/small" + missing).build()).execute()) {
            assertEquals(404, r.code());
        }
    }
}
