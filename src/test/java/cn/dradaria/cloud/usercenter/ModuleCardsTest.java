package cn.dradaria.cloud.usercenter;

import static cn.dradaria.cloud.usercenter.UserCenterEnv.await;
import static cn.dradaria.cloud.usercenter.UserCenterEnv.dialog;
import static cn.dradaria.cloud.usercenter.UserCenterEnv.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import cn.dradaria.cloud.PreferenceUtils;
import cn.dradaria.cloud.sync.service.IntentSyncService;
import cn.dradaria.cloud.sync.common.SyncManager;

import com.talletia.stubs.server.FinderApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;


/** The module cards of the main screen: sync switches, surface modules and the phone finder. */
@RunWith(RobolectricTestRunner.class)
public class ModuleCardsTest {
    private UserCenterEnv env;
    private ServiceController<IntentSyncService> sync;
    private CloudManagerActivity activity;

    @Before
    public void setUp() throws Exception {
        env = new UserCenterEnv();
        sync = ModuleServices.bind(env);
        PreferenceUtils.putEncryptedBoolean(env.app, "show_policy", false);
    }

    @After
    public void tearDown() throws Exception {
        sync.destroy();
        env.release();
    }

    /** The card whose icon is the given drawable (module names come from other apps' resources). */
    private View cardWithIcon(int icon) throws Exception {
        open(env.app.getString(R.string.mobileFinder));
        View[] found = new View[1];
        await(() -> (found[0] = withIcon(activity.findViewById(R.id.sync_content), icon)) != null);
        return found[0];
    }

    private static View withIcon(View view, int icon) {
        if (view.getId() == R.id.item) {
            ImageView image = view.findViewById(R.id.icon);
            return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == icon
                    ? (View) view.getParent() : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View card = withIcon(((ViewGroup) view).getChildAt(i), icon);
            if (card != null) return card;
        }
        return null;
    }

    private View open(String name) throws Exception {
        if (activity == null) {
            activity = Robolectric.buildActivity(CloudManagerActivity.class).setup().get();
        }
        await(() -> activity.findViewById(R.id.sync_content) != null
                && withText(activity.findViewById(R.id.sync_content), name) != null);
        return card(withText(activity.findViewById(R.id.sync_content), name));
    }

    /** The card (cloud_browse_content_item) a view belongs to. */
    private static View card(View child) {
        View view = child;
        while (view.findViewById(R.id.switch_view) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private void typePassword(String password) throws Exception {
        await(() -> dialog() != null && dialog().findViewById(R.id.password) != null);
        ((EditText) dialog().findViewById(R.id.password)).setText(password);
        dialog().findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void syncSwitchTurnsSyncOnAndOffAndShowsTheLastSyncTime() throws Exception {
        View card = cardWithIcon(R.drawable.note);
        Switch toggle = card.findViewById(R.id.switch_view);
        assertFalse(toggle.isChecked());

        card.findViewById(R.id.item).performClick();
        assertTrue(toggle.isChecked());
        Intent start = shadowOf(env.app).getNextStartedService();
        while (!start.hasExtra("key_is_sync_enable")) start = shadowOf(env.app).getNextStartedService();
        assertEquals(SyncManager.ACTION, start.getAction());
        assertTrue(start.getBooleanExtra("key_is_sync_enable", false));
        sync.withIntent(start).startCommand(0, 1);
        await(() -> text(card, R.id.description).startsWith(env.app.getString(R.string.last_sync_time)));

        card.findViewById(R.id.item).performClick();
        assertFalse(toggle.isChecked());
        await(() -> env.serverSwitchIs(4, 0));
    }

    @Test
    public void surfaceCardsOpenTheirScreens() throws Exception {
        open(env.app.getString(R.string.mobileFinder));
        String recycleBin = env.app.getString(R.string.sync_recyclebin_name);
        card(withText(activity.findViewById(R.id.sync_content), recycleBin)).findViewById(R.id.item).performClick();
        await(() -> env.started("cn.dradaria.cloud.sync.recyclebin.ui.RecyclebinActivity") != null);

        Thread.sleep(2100);
        String backup = env.app.getString(R.string.cloud_backup_title);
        card(withText(activity.findViewById(R.id.sync_content), backup)).findViewById(R.id.item).performClick();
        await(() -> env.started("com.talletia.cloud.backup.ui.activity.CloudBackUpMainActivity") != null);
    }

    @Test
    public void passwordModuleStartsDirectlyAndWithACloudSessionAfterTheVerifyResult() throws Exception {
        env.installCloudDisk();
        View card = cardWithIcon(R.drawable.cloud_storage);
        card.findViewById(R.id.item).performClick();
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = env.started("talletia.com.cn.filer.cloud.ui.CloudFileListActivity")) != null);
        assertFalse(opened[0].hasExtra("cloud_session"));

        activity.onActivityResult(CloudManagerActivity.REQUEST_FRAGMENT_RESULT, Activity.RESULT_OK, null);
        await(() -> (opened[0] = env.started("talletia.com.cn.filer.cloud.ui.CloudFileListActivity")) != null);
        assertTrue(opened[0].getStringExtra("cloud_session").endsWith("@alice"));
    }

    @Test
    public void finderCardTurnsOnAfterTheNoticeAndThePassword() throws Exception {
        View card = open(env.app.getString(R.string.mobileFinder));
        Switch toggle = card.findViewById(R.id.switch_view);
        assertFalse(toggle.isChecked());

        card.findViewById(R.id.item).performClick();
        String ok = env.app.getString(R.string.common_ok);
        await(() -> dialog() != null && withText(dialog().getWindow().getDecorView(),
                env.app.getString(R.string.finder_permission_notice)) != null);
        withText(dialog().getWindow().getDecorView(), ok).performClick();
        typePassword("secret");
        await(() -> "1".equals(FinderApi.state("switch")) && toggle.isChecked());
        assertTrue(env.app.getSharedPreferences("cloud_account", Context.MODE_PRIVATE).getBoolean("checked", false));
        assertTrue(env.app.getSharedPreferences("cloud_account", Context.MODE_PRIVATE).getBoolean("show_permission", false));
    }

    @Test
    public void finderCardShowsTheStateAndTurnsOffAfterThePassword() throws Exception {
        env.app.getSharedPreferences("cloud_account", Context.MODE_PRIVATE).edit().putBoolean("checked", true).commit();
        View card = open(env.app.getString(R.string.mobileFinder));
        Switch toggle = card.findViewById(R.id.switch_view);
        assertTrue(toggle.isChecked());

        card.findViewById(R.id.item).performClick();
        typePassword("secret");
        await(() -> "0".equals(FinderApi.state("switch")) && !toggle.isChecked());
        assertFalse(env.app.getSharedPreferences("cloud_account", Context.MODE_PRIVATE).getBoolean("checked", true));
    }
}
