package com.talletia.cloud.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.accounts.SignedIn;
import cn.dradaria.cloud.accounts.secret.CryptoManage;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

import com.talletia.cloud.CloudTestEnv;
import com.talletia.stubs.server.AccountApi;
import com.talletia.stubs.server.FinderApi;
import com.talletia.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudPushMessageReceiverTest {
    private static Intent push(int module) {
        return new Intent("com.talletia.cloud.PUSH_MESSAGE").setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("extra", "{\"push_type\":\"sync\",\"alias\":\"a1\",\"sync_module\":" + module + ",\"versionCode\":1}");
    }

    @Test
    public void aSyncPushStartsTheModulesSyncOnlyWhenItsSyncIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.example.notes";
        info.serviceInfo.name = "com.example.notes.SyncAdapterService";
        info.serviceInfo.metaData = new Bundle();
        info.serviceInfo.metaData.putInt("nubia.cloud.module.Type", 7);
        info.serviceInfo.metaData.putString("nubia.cloud.module.Token", "notes_sync");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("nubia.cloud.SyncAdapter"), info);

        shadowOf(app).clearStartedServices();
        app.sendBroadcast(push(7));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        new SharedPreferencesCtrl(app, "notes_sync").put("key_is_sync_enable", true);
        app.sendBroadcast(push(7));
        shadowOf(Looper.getMainLooper()).idle();
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals("cn.dradaria.cloud.sync.service.JobIntentSyncService", sync.getComponent().getClassName());
        assertEquals(7, sync.getIntExtra("key_sync_type_value", 0));
        assertEquals(1, sync.getIntExtra("key_sync_condition", 0));
    }

    @Test
    public void fetchSecretKeyAndCheckPushRegistrationAskTheOwnServer() throws Exception {
        StubServer.start();
        FinderApi.reset();
        AccountApi.reset();
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.accountApp(app, "20001", "pushuser", "Nick pushuser", SignedIn.TOKEN);
        try {
            // a fresh install: the start's check comes before the consent, and its upload is refused
            SignedIn.offMain(() -> {
                CloudPushUtil.checkPushRegistration(app);
                return null;
            });
            CloudTestEnv.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof CloudAliasRequestTask));
            assertNull(FinderApi.state("device"));

            SignedIn.acceptPolicy(app);
            SignedIn.offMain(() -> NubiaAccountManager.getInstance(app).getCloudToken());
            CryptoManage.key = "";
            CloudPushUtil.clearSecretKey(app);
            CloudPushUtil.fetchSecretKey(app);
            // the task sets the key, then saves it
            CloudTestEnv.await(() -> !new SharedPreferencesCtrl(app, "cloud_push").getString("device_tag", "").isEmpty());
            assertEquals(CryptoManage.key, new SharedPreferencesCtrl(app, "cloud_push").getString("device_tag", ""));

            // a later check (the next start's) uploads it
            CloudPushUtil.checkPushRegistration(app);
            CloudTestEnv.await(() -> FinderApi.state("device") != null);
        } finally {
            SignedIn.release(app);
        }
    }
}
