package com.talletia.scratchd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.*;
import com.talletia.stubs.server.BackupApi;
import com.talletia.stubs.server.StubServer;
import com.talletia.zcloud.sdk.IGeneralListener;
import com.talletia.zcloud.sdk.ZBackupAPI;
import com.talletia.zcloud.sdk.ZCloudSpaceAPI;
import com.talletia.zcloud.sdk.backup.entity.BackupConfig;
import com.talletia.zcloud.sdk.space.entity.UpgradePlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ScratchOssTest {
    @Test
    public void ossAndSpace() throws Exception {
        StubServer.start();
        BackupApi.reset();
        BackupApi.addPlan(1, 50, 6f, 9f, "AUTO_RENEW", "MONTH");
        final Object[] got = new Object[2];
        ZBackupAPI.getInstance().getConfig(RuntimeEnvironment.getApplication(), "tok", new IGeneralListener<BackupConfig>() {
            public void onSuccess(BackupConfig c) { got[0] = c; }
            public void onError(int code, String m) { got[0] = "err" + code + m; }
        });
        for (int i = 0; i < 50 && got[0] == null; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
        assertTrue(String.valueOf(got[0]), got[0] instanceof BackupConfig);
        BackupConfig c = (BackupConfig) got[0];
        ClientConfiguration conf = new ClientConfiguration();
        OSSClient oss = new OSSClient(RuntimeEnvironment.getApplication(), c.getOssEndpoint(),
                new OSSAuthCredentialsProvider(c.getStsServerUrl() + "?token=tok"), conf);
        PutObjectRequest put = new PutObjectRequest(c.getBucketName(), "acc/dev/config", "hello".getBytes());
        ObjectMetadata md = new ObjectMetadata(); md.addUserMetadata("x-oss-meta-modify-time", "5"); put.setMetadata(md);
        put.setCRC64(OSSRequest.CRC64Config.YES);
        oss.putObject(put);
        oss.putObject(new PutObjectRequest(c.getBucketName(), "acc/dev/x y+z", "w".getBytes()));
        ListObjectsRequest l = new ListObjectsRequest(c.getBucketName()); l.setPrefix("acc/"); l.setMaxKeys(1);
        ListObjectsResult r = oss.listObjects(l);
        assertEquals(1, r.getObjectSummaries().size());
        assertEquals("acc/dev/config", r.getObjectSummaries().get(0).getKey());
        l.setMarker(r.getNextMarker());
        r = oss.listObjects(l);
        assertEquals("acc/dev/x y+z", r.getObjectSummaries().get(0).getKey());
        GetObjectRequest g = new GetObjectRequest(c.getBucketName(), "acc/dev/config"); g.setCRC64(OSSRequest.CRC64Config.YES);
        GetObjectResult gr = oss.getObject(g);
        assertEquals("5", gr.getMetadata().getUserMetadata().get("x-oss-meta-modify-time"));
        DeleteMultipleObjectResult d = oss.deleteMultipleObject(new DeleteMultipleObjectRequest(c.getBucketName(), Arrays.asList("acc/dev/config", "acc/dev/x y+z"), false));
        assertEquals(2, d.getDeletedObjects().size());
        l.setMarker(null);
        assertEquals(0, oss.listObjects(new ListObjectsRequest(c.getBucketName(), "acc/", null, null, 100)).getObjectSummaries().size());

        got[1] = null;
        ZCloudSpaceAPI.getInstance().init(RuntimeEnvironment.getApplication(), "tok", new IGeneralListener<Boolean>() {
            public void onSuccess(Boolean b) { got[1] = b; }
            public void onError(int code, String m) { got[1] = "err" + code; }
        });
        for (int i = 0; i < 50 && got[1] == null; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
        assertEquals(Boolean.TRUE, got[1]);
        got[1] = null;
        ZCloudSpaceAPI.getInstance().listUpgradePlans(new IGeneralListener<List<UpgradePlan>>() {
            public void onSuccess(List<UpgradePlan> p) { got[1] = p; }
            public void onError(int code, String m) { got[1] = "err" + code; }
        });
        for (int i = 0; i < 50 && got[1] == null; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
        List<UpgradePlan> plans = (List<UpgradePlan>) got[1];
        assertEquals(UpgradePlan.BillingCycleEnum.MONTH, plans.get(0).getBillingCycle());
        assertEquals(50, plans.get(0).getCapacity().intValue());
    }
}
