/*
 * Shows the cloud user guide page. onCreate first hides the fourth guide entry when
 * Helper.isFeatureSupported returns false. It then turns the website address inside the guide text
 * into a tappable, colored link that opens it with a view intent. The link range is found by
 * searching the guide text for the address string, so the two strings must match exactly.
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

public class CloudUseGuideActivity extends NBBaseActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloud_use_guide);
        configureToolbar(R.string.cloud_user_guide);
        setSystemBarColor(getColor(R.color.activity_white_bg));

        // A tap opens the address in a new task, and a failure is only printed.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override public void onClick(View widget) {
                try {
                    Uri uri = Uri.parse(getResources().getString(R.string.cloud_website));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CloudUseGuideActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        hideUnsupportedGuide();

        SpannableStringBuilder ssb2 = new SpannableStringBuilder();
        ssb2.append(getString(R.string.cloud_user_guidetext));
        String browseCloudHelp2 = getString(R.string.cloud_website);
        // Example: if the address starts at index 20 and is 15 characters long, the span covers 20
        // to 35. With no match the start is -1, setSpan throws into the catch, and the text stays
        // plain.
        int startPos2 = getString(R.string.cloud_user_guidetext).indexOf(browseCloudHelp2);
        int endPos2 = startPos2 + browseCloudHelp2.length();

        TextView browseCloudHelpTv2 = (TextView) findViewById(R.id.user_guide_text1);
        try {
            ssb2.setSpan(clickableSpan2, startPos2, endPos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mfvc_primary_main_color_text)),
                    startPos2, endPos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView passes no taps to the ClickableSpan; the
            // transparent highlight stops a colored flash on the pressed link.
            browseCloudHelpTv2.setMovementMethod(LinkMovementMethod.getInstance());
            browseCloudHelpTv2.setHighlightColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        browseCloudHelpTv2.setText(ssb2);
    }

    /**
     * Hides both TextViews of the fourth entry together, so neither is left on screen alone when
     * the feature is unsupported.
     */
    private void hideUnsupportedGuide() {
        TextView helpGuide4 = (TextView) findViewById(R.id.help_guide4);

        TextView helpGuideinfo4 = (TextView) findViewById(R.id.help_guide_info4);

        if (!Helper.isFeatureSupported()) {
            helpGuide4.setVisibility(View.GONE);
            helpGuideinfo4.setVisibility(View.GONE);
        }
    }
}
