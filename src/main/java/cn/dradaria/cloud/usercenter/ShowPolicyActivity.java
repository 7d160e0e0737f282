/*
 * Shows a first-run welcome dialog with privacy policy and user agreement links, records the
 * user's choice and broadcasts it. On creation and on each new intent, checkPolicy reads the
 * encrypted "show_policy" flag. While the flag is true (the default), the dialog is built;
 * otherwise the result is broadcast and the activity finishes at once. Accepting clears the flag
 * and marks the policy as agreed in the account manager, while refusing or cancelling leaves the
 * flag untouched. broadcastPolicyResult derives isAgreedPolicy from the flag, so the broadcast
 * reports true only once accept has been chosen.
 */
package cn.dradaria.cloud.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.cloud.PreferenceUtils;
import cn.dradaria.cloud.accounts.NubiaAccountManager;

import com.braranor.base.Helper;
import com.braranor.share.ui.widget.CustomDialog;

public class ShowPolicyActivity extends Activity {

    /**
     * Created by showPolicyDialog; the accept and refuse handlers dismiss it, so they depend on
     * showPolicyDialog having run first.
     */
    private CustomDialog dialog;

    /**
     * Set to this activity in onCreate before checkPolicy, because showPolicyDialog and
     * onAgreeClicked read it.
     */
    private Context context;

    /**
     * Inflates the dialog body and fills its text views. tv1 picks one of two intro strings
     * depending on Helper.isMultiGalleryInstalled, and tv2 bolds the tail of privacy_toast2. tv3
     * turns the privacy policy title inside privacy_toast3 into a link, and tv5 links both the
     * privacy policy and user agreement titles inside privacy_toast5.
     */
    private View buildPolicyView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_view_first_explain_checkbox_new, null);

        String privacyKey = getString(R.string.zas_privacy_policy);
        String policyKey = getString(R.string.zas_user_agreement);

        // Link ranges come from searching each full sentence for the link title. If a title is
        // absent, indexOf yields -1 and setSpan throws IndexOutOfBoundsException. The catch logs
        // it and the sentence is still shown, just without that link.
        int index13 = getString(R.string.privacy_toast3).indexOf(privacyKey);
        int end13 = index13 + privacyKey.length();

        int index15 = getString(R.string.privacy_toast5).indexOf(privacyKey);
        int end15 = index15 + privacyKey.length();

        int index25 = getString(R.string.privacy_toast5).indexOf(policyKey);
        int end25 = index25 + policyKey.length();

        SpannableStringBuilder style15 = new SpannableStringBuilder();
        SpannableStringBuilder style13 = new SpannableStringBuilder();
        style15.append(getString(R.string.privacy_toast5));
        style13.append(getString(R.string.privacy_toast3));
        try {
            TextView textview1 = (TextView) view.findViewById(R.id.never_content_tv1);
            textview1.setText(Helper.isMultiGalleryInstalled() ? R.string.privacy_toast1_nubia
                    : R.string.privacy_toast1_zte);

            TextView textview2 = (TextView) view.findViewById(R.id.never_content_tv2);
            // Bolding starts after the last full-width colon, or after the last ASCII colon when
            // there is no full-width one. Example: in "Tips: x" the colon sits at 4, so bold runs
            // from 5 to the end. With no colon at all, index stays -1, setSpan throws, and the
            // empty catch leaves tv2 with its layout text.
            int index = getString(R.string.privacy_toast2).lastIndexOf("：");
            if (!getString(R.string.privacy_toast2).contains("：")) {
                index = getString(R.string.privacy_toast2).lastIndexOf(":");
            }
            if (index > 0) {
                index += 1;
            }

            String string = getString(R.string.privacy_toast2);
            SpannableStringBuilder builder = new SpannableStringBuilder(string);
            builder.setSpan(new StyleSpan(Typeface.BOLD), index, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textview2.setText(builder);
        } catch (Exception e) {

        }
        // Opens privacy_url with this app's own VIEW action. setPackage keeps the intent inside
        // this package, and FLAG_ACTIVITY_NEW_TASK starts it in a new task. A failure to start is
        // only logged.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent webView = new Intent();
                    webView.setAction("com.talletia.cloud.action.VIEW");
                    Uri uri = Uri.parse(getResources().getString(R.string.privacy_url));
                    webView.setData(uri);
                    webView.setPackage(getApplication().getPackageName());
                    webView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(webView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        TextView textview3 = (TextView) view.findViewById(R.id.never_content_tv3);
        try {
            style13.setSpan(clickableSpan, index13, end13, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            style13.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.mfv_common_cb_on)),
                    index13, end13, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what lets the ClickableSpan receive taps; the transparent
            // highlight hides the pressed-link highlight.
            textview3.setMovementMethod(LinkMovementMethod.getInstance());
            textview3.setHighlightColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        textview3.setText(style13);

        // Same target as clickableSpan, but a separate instance for the sentence in tv5.
        ClickableSpan clickableSpan15 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent webView = new Intent();
                    webView.setAction("com.talletia.cloud.action.VIEW");
                    Uri uri = Uri.parse(getResources().getString(R.string.privacy_url));
                    webView.setData(uri);
                    webView.setPackage(getApplication().getPackageName());
                    webView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(webView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        TextView textview5 = (TextView) view.findViewById(R.id.never_content_tv5);
        try {
            style15.setSpan(clickableSpan15, index15, end15, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            style15.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.mfv_common_cb_on)),
                    index15, end15, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            textview5.setMovementMethod(LinkMovementMethod.getInstance());
            textview5.setHighlightColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opens user_agreement_url the same way the privacy spans open privacy_url.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent webView = new Intent();
                    webView.setAction("com.talletia.cloud.action.VIEW");
                    Uri uri = Uri.parse(getResources().getString(R.string.user_agreement_url));
                    webView.setData(uri);
                    webView.setPackage(getApplication().getPackageName());
                    webView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(webView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            // Adds a second link to the same builder as the privacy link, so tv5 carries two
            // independent clickable ranges; setText runs only after both spans are attached.
            style15.setSpan(clickableSpan2, index25, end25, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            style15.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.mfv_common_cb_on)),
                    index25, end25, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            textview5.setMovementMethod(LinkMovementMethod.getInstance());
            textview5.setHighlightColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        textview5.setText(style15);

        return view;
    }

    private void onAgreeClicked(View view) {
        // Writing false makes checkPolicy skip the dialog from now on, and it is also what
        // broadcastPolicyResult reports as agreed. It must come before the broadcast, which reads
        // the flag back.
        PreferenceUtils.putEncryptedBoolean(context, "show_policy", false);
        NubiaAccountManager.getInstance(getApplicationContext()).setAgreedPolicy(true);
        dialog.dismiss();
        broadcastPolicyResult();
        finish();
    }

    /**
     * Refusal writes nothing, so the flag stays true, the broadcast reports false, and the dialog
     * appears again on the next start.
     */
    private void onRefuseClicked(View view) {
        dialog.dismiss();
        broadcastPolicyResult();
        finish();
    }

    private void checkPolicy() {
        // The default of true means a device with no stored flag is treated as not yet agreed.
        if (PreferenceUtils.getEncryptedBoolean(this, "show_policy", true)) {
            showPolicyDialog();
        } else {
            broadcastPolicyResult();
            finish();
        }
    }

    private void broadcastPolicyResult() {
        Intent intent = new Intent("com.talletia.cloud.action.policy_confirmed");
        // Inverts the flag: the false stored by accept becomes isAgreedPolicy true.
        intent.putExtra("isAgreedPolicy",
                !PreferenceUtils.getEncryptedBoolean(this, "show_policy", true));
        sendBroadcast(intent);
    }

    /**
     * Accept is placed on the negative button and refuse on the positive one. Back or an outside
     * touch that cancels the dialog counts as refuse.
     */
    protected void showPolicyDialog() {
        dialog = new CustomDialog();
        dialog = dialog.create(context, false);

        dialog.setTitle(getString(R.string.zas_first_welcome));
        dialog.setContentView(buildPolicyView(context));
        dialog.setNegativeButtonText(getString(R.string.zas_accept), this::onAgreeClicked);
        dialog.setPositiveButtonText(getString(R.string.zas_refuse), this::onRefuseClicked);
        dialog.setOnCancelListener(this::onRefuseClicked);
        // Both cancel settings must stay true for the cancel path into onRefuseClicked to be
        // reachable.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        checkPolicy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Re-running the check means each new start request either broadcasts the current result
        // again or shows the dialog if it is still unaccepted.
        checkPolicy();
    }
}
