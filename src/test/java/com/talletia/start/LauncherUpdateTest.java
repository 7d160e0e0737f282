package com.talletia.start;

import static com.talletia.start.AppStartTest.await;
import static com.talletia.start.AppStartTest.inDialog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.dradaria.cloud.usercenter.R;
import cn.dradaria.cloud.usercenter.VersionUpdateActivity;

import com.dranotec.sdk.common.MD5Util;
import com.talletia.stubs.server.UpdateApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher's own update check, as the app starts: the prompt, then Update downloads and checks the announced apk. */
@RunWith(RobolectricTestRunner.class)
public class LauncherUpdateTest {
    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers();
    }

    @Test
    public void theLauncherPromptsForANewerVersionAndUpdateInstallsTheAnnouncedApk() throws Exception {
        String apk = "PK apk of version 2.3.0";
        UpdateApi.publish("com.talletia.cloud", 2, "2.3.0", apk.getBytes("UTF-8"), "fixes", MD5Util.getMD5(apk));
        AppStart.installOtherApps();
        Activity activity = AppStart.launch(AppStart.intent());
        await(() -> inDialog("Accept") != null);
        inDialog("Accept").performClick();

        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(VersionUpdateActivity.class.getName(), prompt.getComponent().getClassName());
        Robolectric.buildActivity(VersionUpdateActivity.class, prompt).setup().get()
                .findViewById(R.id.zas_version_update_btn).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
