package cn.dradaria.cloud.storage;

import static cn.dradaria.cloud.storage.StorageHarness.ROOT;
import static cn.dradaria.cloud.storage.StorageHarness.call;
import static cn.dradaria.cloud.storage.StorageHarness.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.accounts.SignedIn;
import cn.dradaria.cloud.ali.framework.ALiStorageEngine;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.storage.common.bean.QuotaRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.UserInfoRes;
import cn.dradaria.cloud.utils.SimpleListener;

import com.talletia.stubs.server.AccountApi;
import com.talletia.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class StorageSignInTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StorageHarness.start();
    }

    @After
    public void tearDown() throws Exception {
        StorageHarness.stop(app);
    }

    @Test
    public void firstCallSignsInCreatesDefaultFoldersAndAnnouncesSpace() throws Exception {
        ListInfoRes photos = call(l -> storage(app).getFileList(ROOT + "/照片", null, null, l));

        assertEquals(1, photos.list.size());
        assertEquals(ROOT + "/照片/云相册", photos.list.get(0).path);
        assertTrue(photos.list.get(0).isDir);
        assertTrue(app.getSharedPreferences("ali_code", Context.MODE_PRIVATE).getBoolean("ali_login", false));
        boolean announced = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            announced |= "com.talletia.cloud.UPDATE_PDS_TOTAL_SIZE".equals(intent.getAction())
                    && "cn.dradaria.cloud.space.SpaceInfoReceiver".equals(intent.getComponent().getClassName());
        }
        assertTrue(announced);
    }

    @Test
    public void aRefusedCloudTokenIsRenewedOnceAndSignInGoesOn() throws Exception {
        SignedIn.offMain(() -> NubiaAccountManager.getInstance(app).getCloudToken());
        AccountApi.reset();

        QuotaRes quota = call(l -> storage(app).getQuota(l));

        assertTrue(quota.getTotal() > 0);
        assertEquals(1, AccountApi.tokenRequests());
    }

    @Test
    public void aUserInfoRequestWithNoNetworkIsReportedOnce() throws Exception {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        System.setProperty("cloud.server", "http://127.0.0.1:1");
        try {
            SignedIn.offMain(() -> {
                new ALiStorageEngine(app, null).getUserInfo(new SimpleListener<UserInfoRes>() {
                    @Override
                    public void onComplete(UserInfoRes res) {
                        codes.add(0);
                    }

                    @Override
                    public void onException(int code, String message) {
                        codes.add(code);
                    }
                });
                return null;
            });
        } finally {
            StubServer.start();
        }
        assertEquals(List.of(ErrorCode.NETWORK_ERROR.getCode()), codes);
    }
}
