package cn.dradaria.cloud.usercenter;

import static cn.dradaria.cloud.usercenter.UserCenterEnv.await;
import static cn.dradaria.cloud.usercenter.UserCenterEnv.dialog;
import static cn.dradaria.cloud.usercenter.UserCenterEnv.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Switch;

import cn.dradaria.cloud.PreferenceUtils;

import com.talletia.stubs.server.FinderApi;
import com.talletia.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The setup-wizard page, the policy screen other processes open, and the app update screen. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterScreensTest {
    private UserCenterEnv env;

    @Before
    public void setUp() throws Exception {
        env = new UserCenterEnv();
    }

    @After
    public void tearDown() throws Exception {
        env.release();
    }

    @Test
    public void guidePageReportsBothSwitchesThenOpensTheNextWizardScreen() throws Exception {
        GuidePageActivity activity = Robolectric.buildActivity(GuidePageActivity.class,
                new Intent().putExtra("isSetUpWizardEnter", true)).setup().get();
        Switch finder = activity.findViewById(R.id.ns_cloud_finder);
        assertTrue(finder.isChecked());
        activity.findViewById(R.id.rv_item_open_cloud_finder).performClick();
        assertFalse(finder.isChecked());

        activity.findViewById(R.id.btn_next).performClick();
        // The finder choice is stored once the server took it; the storage choice goes in one batch.
        await(() -> "0".equals(FinderApi.state("switch"))
                && env.app.getSharedPreferences("cloud_account", Context.MODE_PRIVATE).getBoolean("show_permission", false));
        assertFalse(env.app.getSharedPreferences("cloud_account", Context.MODE_PRIVATE).getBoolean("checked", true));
        await(() -> env.serverSwitchIs(4, 1));
        // the server took the batch: the step ends and the wizard's next screen opens
        await(activity::isFinishing);
        assertNotNull(env.started("cn.dradaria.setupwizard.CHOOSE_THEME"));
    }

    @Test
    public void policyScreenAnswersWithThePolicyConfirmedBroadcast() throws Exception {
        PreferenceUtils.putEncryptedBoolean(env.app, "show_policy", true);
        ShowPolicyActivity activity = Robolectric.buildActivity(ShowPolicyActivity.class,
                new Intent("com.talletia.cloud.action.show_policy")).setup().get();
        await(() -> dialog() != null && withText(dialog().getWindow().getDecorView(), "Accept") != null);
        withText(dialog().getWindow().getDecorView(), "Accept").performClick();

        Intent answer = shadowOf(env.app).getBroadcastIntents().stream()
                .filter(i -> "com.talletia.cloud.action.policy_confirmed".equals(i.getAction())).findFirst().orElse(null);
        assertNotNull(answer);
        assertTrue(answer.getBooleanExtra("isAgreedPolicy", false));
        assertFalse(PreferenceUtils.getEncryptedBoolean(env.app, "show_policy", true));
        assertTrue(activity.isFinishing());
    }

    private VersionUpdateActivity update(byte[] apk, String md5) throws Exception {
        StubServer.start().route("/app/ZteCloud.apk", r -> StubServer.Reply.bytes(200, "application/octet-stream", apk));
        Bundle offer = new Bundle();
        offer.putString("apkDownloadUrl", StubServer.start().address() + "/app/ZteCloud.apk");
        offer.putString("versionName", "2.0");
        offer.putFloat("sizeFloat", 0.1f);
        offer.putString("md5", md5);
        VersionUpdateActivity activity = Robolectric.buildActivity(VersionUpdateActivity.class,
                new Intent().putExtra("messageBundle", offer)).setup().get();
        activity.findViewById(R.id.zas_version_update_btn).performClick();
        return activity;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    @Test
    public void updateDownloadsTheApkChecksItsMd5AndStartsTheInstall() throws Exception {
        byte[] apk = "PK apk bytes of version 2.0".getBytes("UTF-8");
        update(apk, md5(apk));
        Intent[] install = new Intent[1];
        await(() -> (install[0] = env.started(Intent.ACTION_VIEW)) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content", install[0].getData().getScheme());
    }

    @Test
    public void updateOnAPhoneOlderThanAndroid11DownloadsAndStartsTheInstall() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            byte[] apk = "PK apk bytes of version 2.0".getBytes("UTF-8");
            update(apk, md5(apk));
            await(() -> env.started(Intent.ACTION_VIEW) != null);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void updateWithAWrongMd5IsNotInstalled() throws Exception {
        byte[] apk = "PK tampered bytes".getBytes("UTF-8");
        VersionUpdateActivity activity = update(apk, md5("PK other bytes".getBytes("UTF-8")));
        await(() -> activity.findViewById(R.id.zas_version_update_btn).isEnabled());
        assertEquals(null, env.started(Intent.ACTION_VIEW));
        assertFalse(new java.io.File(com.braranor.share.sdk.platform.ASlocalInfo.getCloudDataPath() + "app/ZteCloud.apk").exists());
    }

    @Test
    public void cancellingTheDownloadStopsItAndStartsNoInstall() throws Exception {
        byte[] apk = "PK apk bytes of version 2.0".getBytes("UTF-8");
        CountDownLatch asked = new CountDownLatch(1), cancelled = new CountDownLatch(1), answered = new CountDownLatch(1);
        StubServer.start().route("/app/Slow.apk", r -> {
            asked.countDown();
            cancelled.await();
            answered.countDown();
            return StubServer.Reply.bytes(200, "application/octet-stream", apk);
        });
        Bundle offer = new Bundle();
        offer.putString("apkDownloadUrl", StubServer.start().address() + "/app/Slow.apk");
        offer.putString("md5", md5(apk));
        VersionUpdateActivity activity = Robolectric.buildActivity(VersionUpdateActivity.class,
                new Intent().putExtra("messageBundle", offer)).setup().get();
        activity.findViewById(R.id.zas_version_update_btn).performClick();
        assertTrue(asked.await(10, TimeUnit.SECONDS));

        withText(dialog().getWindow().getDecorView(), "Cancel").performClick();
        cancelled.countDown();
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(null, env.started(Intent.ACTION_VIEW));
    }
}
