/*
 * Shows the space data restore help page, where the last occurrence of the recycle bin phrase in
 * the help text becomes a tappable, colored link. Tapping it calls openRecycleBin, which starts
 * the recycle bin activity in this same package by explicit class name. Failures while linking are
 * printed and the text is still shown; failures while opening are only logged.
 */
package cn.dradaria.cloud.usercenter.sync.set.help;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.cloud.common.ui.NBBaseActivity;
import cn.dradaria.cloud.usercenter.R;
import cn.dradaria.cloud.utils.LogUtil;

public class SpaceDataRestoreActivity extends NBBaseActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_space_data_restore);
        configureToolbar(R.string.space_data_restore);
        setSystemBarColor(getColor(R.color.activity_white_bg));

        // Unlike the other help pages, the tap stays inside this app instead of opening a web
        // address.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override public void onClick(View widget) {
                openRecycleBin();
            }
        };

        SpannableStringBuilder ssb2 = new SpannableStringBuilder();
        ssb2.append(getString(R.string.cloud_space_data_restore));
        String browseCloudHelp2 = getString(R.string.cloud_browse_recycle_bin);
        // lastIndexOf picks the final occurrence, so if the phrase also appears earlier only the
        // last one is linked. With no match, -1 makes setSpan throw into the catch.
        int startPos2 = getString(R.string.cloud_space_data_restore).lastIndexOf(browseCloudHelp2);
        int endPos2 = startPos2 + browseCloudHelp2.length();

        TextView browseCloudHelpTv2 = (TextView) findViewById(R.id.space_data_restore);
        try {
            ssb2.setSpan(clickableSpan2, startPos2, endPos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mfvc_primary_main_color_text)),
                    startPos2, endPos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            browseCloudHelpTv2.setMovementMethod(LinkMovementMethod.getInstance());
            browseCloudHelpTv2.setHighlightColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        browseCloudHelpTv2.setText(ssb2);
    }

    /**
     * Builds an intent with a custom action, an explicit class within this package, and an empty
     * extras bundle; the explicit class name picks the target. If starting fails, for example when
     * the activity is not found, only a debug line with the action string is logged.
     */
    private void openRecycleBin() {
        try {
            Bundle bundle = new Bundle();
            Intent intent = new Intent("nubia.cloud.SurfaceAdapter");
            String pkgName = getPackageName();
            intent.setClassName(pkgName, "cn.dradaria.cloud.sync.recyclebin.ui.RecyclebinActivity");
            intent.putExtras(bundle);

            startActivity(intent);
        } catch (Exception e) {
            LogUtil.d("SpaceDataRestoreActivity", "nubia.cloud.SurfaceAdapter");
        }
    }
}
