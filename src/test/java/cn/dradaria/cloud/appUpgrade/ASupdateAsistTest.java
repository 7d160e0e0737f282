package cn.dradaria.cloud.appUpgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import cn.dradaria.cloud.usercenter.VersionUpdateActivity;

import com.braranor.util.ApplicationHelper;
import com.talletia.stubs.server.StubServer;
import com.talletia.stubs.server.UpdateApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ASupdateAsistTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        UpdateApi.reset();
        ApplicationHelper.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ShadowActivity.IntentForResult check() throws InterruptedException {
        new ASupdateAsist(activity).startUpdate();
        long deadline = System.currentTimeMillis() + 2500;
        ShadowActivity.IntentForResult started = null;
        while (started == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        return started;
    }

    @Test
    public void newerReleaseOpensTheUpdateScreenWithItsDetails() throws Exception {
        UpdateApi.publish("com.talletia.cloud", 2, "2.0", new byte[3 * 1024 * 1024], "fixes", "abc");
        ShadowActivity.IntentForResult started = check();
        assertNotNull(started);
        assertEquals(2222, started.requestCode);
        assertEquals(VersionUpdateActivity.class.getName(), started.intent.getComponent().getClassName());
        Bundle bundle = started.intent.getBundleExtra("messageBundle");
        assertEquals(2, bundle.getInt("versionCode"));
        assertEquals("2.0", bundle.getString("versionName"));
        assertEquals(3.0f, bundle.getFloat("sizeFloat"), 0.001f);
        assertEquals("abc", bundle.getString("md5"));
    }

    @Test
    public void sameVersionOpensNothing() throws Exception {
        UpdateApi.publish("com.talletia.cloud", 1, "1.0", new byte[1024], "same", "abc");
        assertNull(check());
    }
}
