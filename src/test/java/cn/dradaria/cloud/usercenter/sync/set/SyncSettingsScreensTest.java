package cn.dradaria.cloud.usercenter.sync.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.cloud.usercenter.R;
import cn.dradaria.cloud.usercenter.sync.set.help.CloudAccountUsageActivity;
import cn.dradaria.cloud.usercenter.sync.set.help.CloudBakUseGuideActivity;
import cn.dradaria.cloud.usercenter.sync.set.help.CloudUseGuideActivity;
import cn.dradaria.cloud.usercenter.sync.set.help.SpaceDataManageActivity;
import cn.dradaria.cloud.usercenter.sync.set.help.SpaceDataRestoreActivity;
import cn.dradaria.cloud.usercenter.sync.set.help.SpaceNotEnoughActivity;

import com.braranor.base.Helper;
import com.braranor.util.ApplicationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sync settings, help and about screens open with their layouts, and their links work. */
@RunWith(RobolectricTestRunner.class)
public class SyncSettingsScreensTest {

    @Before
    public void setUp() {
        ApplicationHelper.init(RuntimeEnvironment.getApplication()); // as the app's start does
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Taps the link inside a text view. */
    private static Intent followLink(Activity activity, int textId) {
        TextView text = activity.findViewById(textId);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(text);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void helpListsItsGuidesAndOpensEach() {
        SettingHelpActivity help = open(SettingHelpActivity.class);
        ListView list = help.findViewById(R.id.heip_lv);
        int guides = Helper.isFeatureEnabled() ? 7 : 6;
        assertEquals(guides, list.getAdapter().getCount());
        Class<?>[] screens = {CloudUseGuideActivity.class, CloudAccountUsageActivity.class, CloudBakUseGuideActivity.class,
                SpaceDataManageActivity.class, SpaceDataRestoreActivity.class, SpaceNotEnoughActivity.class};
        for (int i = 0; i < screens.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            list.performItemClick(row, i, i);
            assertEquals(screens[i].getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(help.getString(R.string.cloud_user_guide),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_title)).getText().toString());
    }

    @Test
    public void helpScreensLinkToTheWebsiteTheRecycleBinAndMoreSpace() {
        String website = open(CloudUseGuideActivity.class).getString(R.string.cloud_website);
        for (Object[] screen : new Object[][]{{CloudUseGuideActivity.class, R.id.user_guide_text1},
                {CloudAccountUsageActivity.class, R.id.account_usage3}, {SpaceDataManageActivity.class, R.id.data_manage4}}) {
            Intent web = followLink(open((Class<? extends Activity>) screen[0]), (int) screen[1]);
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals(website, web.getDataString());
        }
        int guideVisibility = open(CloudUseGuideActivity.class).findViewById(R.id.help_guide4).getVisibility();
        assertEquals(Helper.isFeatureSupported() ? View.VISIBLE : View.GONE, guideVisibility);

        Intent bin = followLink(open(SpaceDataRestoreActivity.class), R.id.space_data_restore);
        assertEquals("nubia.cloud.SurfaceAdapter", bin.getAction());
        assertEquals("cn.dradaria.cloud.sync.recyclebin.ui.RecyclebinActivity", bin.getComponent().getClassName());

        Intent upgrade = followLink(open(SpaceNotEnoughActivity.class), R.id.space_not_enough2);
        assertEquals("com.talletia.cloud.action_extend_space", upgrade.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), upgrade.getPackage());
        assertTrue(upgrade.hasExtra("key_used_space"));

        open(CloudBakUseGuideActivity.class);
    }

    @Test
    public void aboutShowsTheVersionAndOpensPolicyAgreementAndSdkList() {
        SettingAboutActivity about = open(SettingAboutActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.setting_about_app_version)).getText().toString()
                .startsWith(about.getString(R.string.zas_app_version_info)));
        String detail = ((TextView) about.findViewById(R.id.cloud_setting_about_apk_detail)).getText().toString();
        assertEquals(about.getString(Helper.isFeatureEnabled() ? R.string.cloud_about_cloud_service_text
                : R.string.cloud_about_cloud_service_text_tmp), detail);

        about.findViewById(R.id.privacy_policy).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals("com.talletia.cloud.action.VIEW", privacy.getAction());
        assertEquals(about.getString(R.string.privacy_url), privacy.getDataString());
        assertEquals(about.getPackageName(), privacy.getPackage());

        about.findViewById(R.id.user_protocol).performClick();
        assertEquals(about.getString(R.string.user_agreement_url), shadowOf(about).getNextStartedActivity().getDataString());

        about.findViewById(R.id.third_sdk_list).performClick();
        Intent sdk = shadowOf(about).getNextStartedActivity();
        assertEquals(SDKShowActivity.class.getName(), sdk.getComponent().getClassName());
        SDKShowActivity sdks = Robolectric.buildActivity(SDKShowActivity.class, sdk).setup().get();
        assertTrue(((TextView) sdks.findViewById(R.id.name_first)).getText().toString().endsWith("OSS SDK"));
        assertTrue(((TextView) sdks.findViewById(R.id.name_second)).getText().toString().endsWith("PDS SDK"));
    }
}
