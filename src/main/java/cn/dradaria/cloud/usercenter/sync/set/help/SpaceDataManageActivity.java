/*
 * Shows the space data management help page, whose last numbered item ends with a tappable website
 * link. When Helper reports the feature unsupported, the third item is hidden and the last item is
 * numbered 3 instead of 4, so the numbering stays continuous. The link range is found in the
 * message without its prefix, then shifted by the prefix length to match the built text.
 */
package cn.dradaria.cloud.usercenter.sync.set.help;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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

import com.braranor.base.Helper;

public class SpaceDataManageActivity extends NBBaseActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_space_data_manage);
        configureToolbar(R.string.space_data_manage);
        setSystemBarColor(getColor(R.color.activity_white_bg));

        // A tap opens the website address with a view intent in a new task; failures are only
        // printed.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override public void onClick(View widget) {
                try {
                    Uri uri = Uri.parse(getResources().getString(R.string.cloud_website));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SpaceDataManageActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        SpannableStringBuilder ssb2 = new SpannableStringBuilder();
        // Item numbering shifts down by one when the third item is hidden
        String order = "4. ";
        if (!Helper.isFeatureSupported()) {
            order = "3. ";
            findViewById(R.id.data_manage3).setVisibility(View.GONE);
        }
        ssb2.append(order).append(getString(R.string.cloud_data_manage4));
        String browseCloudHelp2 = getString(R.string.cloud_website);
        // The search runs on the message without the number prefix, so the prefix length is added.
        // Example: with "4. " (3 characters) and the address at index 12 of the message, the span
        // runs from 15 to 15 plus the address length.
        int startPos2 = getString(R.string.cloud_data_manage4).indexOf(browseCloudHelp2) + order.length();
        int endPos2 = startPos2 + browseCloudHelp2.length();

        // If span or link setup throws, the error is printed and the text is still set below
        // without a working link.
        TextView browseCloudHelpTv2 = (TextView) findViewById(R.id.data_manage4);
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
}
