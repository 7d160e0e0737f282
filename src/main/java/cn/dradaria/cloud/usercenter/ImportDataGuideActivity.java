/*
 * Data retrieval guide screen. The import button opens ImportDataSelectActivity. In the
 * explanation text, the web site string is turned into a coloured, clickable link that opens it in
 * a browser.
 */
package cn.dradaria.cloud.usercenter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dradaria.cloud.common.ui.NBBaseActivity;
import cn.dradaria.cloud.usercenter.importData.activity.ImportDataSelectActivity;

public class ImportDataGuideActivity extends NBBaseActivity {

    private Button importButton;

    /**
     * Only the import button needs a handler; the link text is built in onCreate.
     */
    private void initViews() {
        importButton = findViewById(R.id.import_btn);
        importButton.setOnClickListener(this::onImportClicked);
    }

    /**
     * Starts the selection screen on top of this one, without finishing this screen.
     */
    private void onImportClicked(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ImportDataSelectActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_data_guide);
        configureToolbar(R.string.data_retrieve);
        setSystemBarColor(getColor(R.color.activity_white_bg));
        initViews();

        // Parses the nubia_web_site string as a URI and views it in a new task. A failure, such as
        // no app able to handle it, is only printed.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Uri uri = Uri.parse(getResources().getString(R.string.nubia_web_site));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(getString(R.string.cloud_data_retrieve1));
        String link_text = getString(R.string.nubia_web_site);
        // If the site text does not occur in the paragraph, indexOf returns -1 and setSpan throws.
        // The catch below then leaves the text shown without a link or colour.
        int linkTextStartIndex = getString(R.string.cloud_data_retrieve1).indexOf(link_text);
        // The end is exclusive. For example, a start of 10 and a link length of 8 gives a span
        // over characters 10 to 17.
        int linkTextEndIndex = linkTextStartIndex + link_text.length();

        TextView cloud_data_retrieve1_textview = findViewById(R.id.text_1);
        try {
            spannableStringBuilder.setSpan(clickableSpan, linkTextStartIndex, linkTextEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.mfvc_primary_main_color_text)),
                    linkTextStartIndex,
                    linkTextEndIndex,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what delivers taps to the ClickableSpan. The transparent
            // highlight hides the tap highlight.
            cloud_data_retrieve1_textview.setMovementMethod(LinkMovementMethod.getInstance());
            cloud_data_retrieve1_textview.setHighlightColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cloud_data_retrieve1_textview.setText(spannableStringBuilder);
    }
}
