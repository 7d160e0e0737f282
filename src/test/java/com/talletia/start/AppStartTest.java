package com.talletia.start;

import static cn.dradaria.cloud.usercenter.UserCenterEnv.dialog;
import static cn.dradaria.cloud.usercenter.UserCenterEnv.withText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import cn.dradaria.cloud.PreferenceUtils;
import cn.dradaria.cloud.usercenter.CloudManagerActivity;
import cn.dradaria.cloud.usercenter.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The app started as the README's start command starts it: consent first, then the main screen's cards. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static View inDialog(String text) {
        return dialog() != null ? withText(dialog().getWindow().getDecorView(), text) : null;
    }

    @Test
    public void theLauncherAsksForConsentThenShowsTheMainScreensCards() throws Exception {
        AppStart.installOtherApps();
        Activity activity = AppStart.launch(AppStart.intent());
        assertTrue(activity instanceof CloudManagerActivity);
        await(() -> inDialog("Accept") != null);
        inDialog("Accept").performClick();
        assertFalse(PreferenceUtils.getEncryptedBoolean(activity, "show_policy", true));

        await(() -> activity.findViewById(R.id.sync_content) != null && withText(activity.findViewById(R.id.sync_content),
                activity.getString(R.string.sync_recyclebin_name)) != null);
        View cards = activity.findViewById(R.id.sync_content);
        assertNotNull(withText(cards, activity.getString(R.string.manage_common_cloud_sync)));
        assertNotNull(withText(cards, activity.getString(R.string.cloud_backup_title)));
        assertNotNull(withText(cards, activity.getString(R.string.mobileFinder)));
        assertTrue(AppStart.save(activity, new File("target/start")).contains(activity.getString(R.string.sync_recyclebin_name)));
    }
}
