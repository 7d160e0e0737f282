/*
 * Shows the cloud account usage help page and turns the website address inside one help paragraph
 * into a tappable, colored link. onCreate builds the paragraph in a SpannableStringBuilder and
 * finds the address by searching the paragraph text. It then lays a click span and a color span
 * over that range before handing the text to the TextView. A tap opens the address in whatever app
 * handles ACTION_VIEW.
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

public class CloudAccountUsageActivity extends NBBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloud_account_usage);
        configureToolbar(R.string.cloud_account_usage);
        setSystemBarColor(getColor(R.color.activity_white_bg));

        // Reads the address again on each tap and opens it with a view intent. NEW_TASK lets it
        // start as its own task, and any failure, such as no app able to open it, is only printed.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override public void onClick(View widget) {
                try {
                    Uri uri = Uri.parse(getResources().getString(R.string.cloud_website));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CloudAccountUsageActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getString(R.string.cloud_help_account_usage3));
        String browseCloudHelp = getString(R.string.cloud_website);
        // If the paragraph lacks the address, indexOf gives -1 and setSpan below throws. The catch
        // then skips the link setup, and the text still shows, unlinked.
        int startPos = getString(R.string.cloud_help_account_usage3).indexOf(browseCloudHelp);
        int endPos = startPos + browseCloudHelp.length();

        TextView browseCloudHelpTv = (TextView) findViewById(R.id.account_usage3);
        try {
            ssb.setSpan(clickableSpan, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mfvc_primary_main_color_text)),
                    startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            browseCloudHelpTv.setMovementMethod(LinkMovementMethod.getInstance());
            browseCloudHelpTv.setHighlightColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        browseCloudHelpTv.setText(ssb);
    }
}
