package com.dranotec.sdk;

import static org.junit.Assert.*;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;

import com.dranotec.sdk.account.TobVendorAccount;
import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.photoods.TobPhotoOdsManager;
import com.dranotec.sdk.photoods.response.TobUpdatePhotoOdsListResponse;
import com.dranotec.sdk.transfer.TobTransferDelegate;
import com.dranotec.sdk.transfer.TobUploadTask;
import com.dranotec.sdk.transfer.TobDownloadTask;
import com.talletia.stubs.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScratchSdkTest {
    static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("cloud.server") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) { o.write(form.getBytes()); }
        try (InputStream in = c.getInputStream()) { return new JSONObject(new String(in.readAllBytes())); }
    }

    @Test
    public void sdkFlow() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StubServer.start();
        Context ctx = RuntimeEnvironment.getApplication();
        JSONObject ct = post("/user/check_token.zte", "token_id=t1&device=d&sso_info=" + URLEncoder.encode("{\"token_id\":\"t1\"}", "UTF-8"));
        JSONObject oauth = post("/user/ali_oauth_token.zte", "cloud_token=" + ct.getString("cloud_token")).getJSONObject("data");
        TobInitializer.initTob("files", new String[0], ctx);
        final int[] err = {-5};
        TobVendorAccount.getInstance().loginByVendor(oauth.getString("access_token"), oauth.getString("default_drive_id"), oauth.getString("domain_id"),
                new TobRequest<>(r -> err[0] = r.getErrorNo()));
        assertEquals(0, err[0]);
        final TobUpdatePhotoOdsListResponse[] res = new TobUpdatePhotoOdsListResponse[1];
        TobPhotoOdsManager.updatePhotoOdsList(0, null, null, -1, new TobRequest<>(r -> res[0] = r));
        System.out.println("root list err=" + res[0].getErrorNo());
        TobPhotoOdsManager.addPhotoOdsFolder(0, "apps", new TobRequest<>(r -> System.out.println("add folder " + r.getErrorNo())));
        long appsId = TobPhotoOdsManager.getPhotoOdsIdByPath("/apps");
        System.out.println("apps id " + appsId);
        File f = new File(ctx.getFilesDir(), "hello.txt");
        byte[] data = new byte[300000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        Files.write(f.toPath(), data);
        TobUploadTask up = new TobUploadTask(0, f.getAbsolutePath());
        CountDownLatch done = new CountDownLatch(1);
        up.setDelegate(new D("up", done));
        up.start();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        TobPhotoOdsManager.updatePhotoOdsList(0, null, null, -1, new TobRequest<>(r -> res[0] = r));
        System.out.println("root list n=" + res[0].getFolderList().length);
        for (com.dranotec.sdk.photoods.model.TobPhotoOds o : res[0].getFolderList()) System.out.println("item " + o.getServerPath() + " id=" + o.getPhotoOdsId() + " name=" + o.getPhotoOdsName());
        com.dranotec.sdk.photoods.model.TobPhotoOds ods = TobPhotoOdsManager.getPhotoOds("/apps/nubia_cloud/hello.txt");
        System.out.println("ods " + ods.getDownloadUrl() + " size " + ods.getPhotoOdsSize());
        File target = new File(ctx.getFilesDir(), "dl/hello.txt");
        TobDownloadTask dl = new TobDownloadTask(ctx, target.getAbsolutePath(), ods);
        CountDownLatch done2 = new CountDownLatch(1);
        dl.setDelegate(new D("dl", done2));
        dl.start();
        assertTrue(done2.await(20, TimeUnit.SECONDS));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    static class D implements TobTransferDelegate {
        String n; CountDownLatch l;
        D(String n, CountDownLatch l) { this.n = n; this.l = l; }
        public void onStart() { System.out.println(n + " start"); }
        public void onPause() { System.out.println(n + " pause"); }
        public void onCancel() { System.out.println(n + " cancel"); }
        public void onDestroy() { }
        public void reportSnapInfo(int p, double s) { System.out.println(n + " snap " + p + " " + s); }
        public void reportSnapInfo(int p, long s) { System.out.println(n + " snap " + p + " " + s); }
        public void onPause(long v) { System.out.println(n + " pause " + v); }
        public void onError(int e) { System.out.println(n + " error " + e); l.countDown(); }
        public void onComplete() { System.out.println(n + " complete"); l.countDown(); }
    }
}
