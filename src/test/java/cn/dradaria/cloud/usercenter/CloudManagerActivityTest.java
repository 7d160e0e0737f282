package cn.dradaria.cloud.usercenter;

import static cn.dradaria.cloud.usercenter.UserCenterEnv.await;
import static cn.dradaria.cloud.usercenter.UserCenterEnv.dialog;
import static cn.dradaria.cloud.usercenter.UserCenterEnv.withText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListPopupWindow;
import android.widget.TextView;

import cn.dradaria.cloud.PreferenceUtils;
import cn.dradaria.cloud.sync.service.IntentSyncService;
import cn.dradaria.cloud.usercenter.sync.set.SettingAboutActivity;
import cn.dradaria.cloud.usercenter.sync.set.SettingHelpActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The launcher screen: consent, the signed-in main screen with its cards, and the overflow menu. */
@RunWith(RobolectricTestRunner.class)
public class CloudManagerActivityTest {
    private UserCenterEnv env;
    private ServiceController<IntentSyncService> sync;

    @Before
    public void setUp() throws Exception {
        env = new UserCenterEnv();
        // created at the app's start, on the main thread, as CloudApplication does
        cn.dradaria.cloud.accounts.NubiaAccountManager.getInstance(env.app);
        sync = ModuleServices.bind(env);
    }

    @After
    public void tearDown() throws Exception {
        sync.destroy();
        env.release();
    }

    private static ListPopupWindow menu(CloudManagerActivity activity) throws Exception {
        activity.findViewById(R.id.settings).performClick();
        java.lang.reflect.Field field = CloudManagerActivity.class.getDeclaredField("menuPopup");
        field.setAccessible(true);
        return (ListPopupWindow) field.get(activity);
    }


    @Test
    public void refusedConsentEndsTheApp() throws Exception {
        // a fresh install: the policy is not yet accepted
        PreferenceUtils.putEncryptedBoolean(env.app, "show_policy", true);
        CloudManagerActivity activity = Robolectric.buildActivity(CloudManagerActivity.class).setup().get();
        await(() -> dialog() != null && withText(dialog().getWindow().getDecorView(), "Refuse") != null);
        withText(dialog().getWindow().getDecorView(), "Refuse").performClick();
        assertTrue(activity.isFinishing());
        assertTrue(PreferenceUtils.getEncryptedBoolean(env.app, "show_policy", true));
    }

    @Test
    public void theMainScreensUpgradeButtonAndMenuOpenTheSpacePurchaseHelpAndAbout() throws Exception {
        CloudManagerActivity activity = Robolectric.buildActivity(CloudManagerActivity.class).setup().get();
        await(() -> ((TextView) activity.findViewById(R.id.total_storage)).getText().length() > 0);
        assertNull(dialog());
        activity.findViewById(R.id.btn_upgrade_storage).performClick();
        assertNotNull(env.started("com.talletia.cloud.action_extend_space"));

        menu(activity).performItemClick(1);
        assertNotNull(env.started(SettingHelpActivity.class.getName()));
        menu(activity).performItemClick(2);
        assertNotNull(env.started(SettingAboutActivity.class.getName()));
    }
}
