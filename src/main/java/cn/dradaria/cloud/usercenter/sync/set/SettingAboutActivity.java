/*
 * Builds the settings "about" screen. It shows the app version and a service description, and
 * wires rows for an update check, feedback, the privacy policy, the user agreement and the
 * third-party SDK list. onCreate finds every row view and hides the feedback row when a helper
 * package is missing, then calls bindClickListeners, which needs those fields already set. The
 * update check is given updateHandler and reports back through it with message codes; a
 * new-version result opens VersionUpdateActivity and closes this screen. Feedback first tries an
 * external guide activity and falls back to FeedbackManager if starting it throws.
 */
package cn.dradaria.cloud.usercenter.sync.set;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.cloud.appUpgrade.ASupdateVersion;
import cn.dradaria.cloud.common.ui.NBBaseActivity;
import cn.dradaria.cloud.usercenter.R;
import cn.dradaria.cloud.usercenter.VersionUpdateActivity;
import cn.dradaria.cloud.utils.LogUtil;

import com.braranor.base.Helper;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.share.util.LanguageUtil;
import com.talletia.feedback.sdk.FeedbackManager;

public class SettingAboutActivity extends NBBaseActivity {

    private ViewGroup userProtocolItem;
    private ViewGroup privacyPolicyItem;
    private TextView apkDetail;
    private ViewGroup checkUpdateItem;
    private ViewGroup feedbackItem;
    private Context context;
    /**
     * Counts taps on the version label. It resets to 0 when it reaches 10, so the 10th, 20th and
     * every later multiple-of-ten tap opens developer mode. It also starts again from 0 whenever
     * the activity is recreated.
     */
    private int clickCount = 0;
    private ViewGroup thirdSdkItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        configureToolbar(R.string.setting_about);
        // Holds this activity so the update check and the handler's toasts have a Context.
        context = this;

        TextView appVersionView = (TextView) findViewById(R.id.setting_about_app_version);
        // Label text, then one space, then the version name from ASlocalInfo.
        String appVersionString = getString(R.string.zas_app_version_info) + " " + ASlocalInfo.getVersionName();
        appVersionView.setText(appVersionString);
        // Tapping the version ten times opens the developer mode screen
        appVersionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                if (clickCount == 10) {
                    clickCount = 0;
                    openDevMode();
                }
            }
        });

        apkDetail = (TextView) findViewById(R.id.cloud_setting_about_apk_detail);
        // The flag decides which of two localized descriptions appears. It is evaluated once per
        // onCreate.
        if (Helper.isFeatureEnabled())
            apkDetail.setText(LanguageUtil.getLocalizedString(this, R.string.cloud_about_cloud_service_text));
        else
            apkDetail.setText(LanguageUtil.getLocalizedString(this, R.string.cloud_about_cloud_service_text_tmp));
        checkUpdateItem = (ViewGroup) findViewById(R.id.check_update);
        feedbackItem = (ViewGroup) findViewById(R.id.user_feedback);
        privacyPolicyItem = (ViewGroup) findViewById(R.id.privacy_policy);
        userProtocolItem = (ViewGroup) findViewById(R.id.user_protocol);
        thirdSdkItem = (ViewGroup) findViewById(R.id.third_sdk_list);

        // Removes the feedback row when the guide package is absent, so the row only shows where
        // the explicit-component intent in openUserGuide is expected to resolve.
        if(!ASlocalInfo.isPackageInstalled("com.talletia.userguide")){
            feedbackItem.setVisibility(View.GONE);
        }
        // Called last because every listener uses a field assigned above.
        bindClickListeners();
    }

    private void bindClickListeners() {
        checkUpdateItem.setOnClickListener(view -> this.checkUpdate(view));
        feedbackItem.setOnClickListener(view -> this.onFeedbackClicked(view));
        privacyPolicyItem.setOnClickListener(view -> this.openPrivacyPolicy(view));
        userProtocolItem.setOnClickListener(view -> this.openUserProtocol(view));
        thirdSdkItem.setOnClickListener(view -> this.openSdkShow(view));
    }

    private void onFeedbackClicked(View view) {
        openFeedback();
    }

    private void checkUpdate(View view) {
        // Each tap starts a new ASupdateVersion with updateHandler, so results come back as
        // Message objects handled below. Repeated taps start separate checks.
        new ASupdateVersion(context, updateHandler).start();
    }

    // Message codes from the update check: 5 network error, 6 new version, 7 no new version
    @SuppressLint("HandlerLeak")
    public Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes other than 5, 6 and 7 fall through the switch and do nothing.
            switch (msg.what) {
                case 6:
                    Bundle bundle = msg.getData();
                    // The check's data bundle is passed on unchanged to the update screen.
                    openVersionUpdate(bundle);
                    LogUtil.i("SettingAboutActivity", "NEW_VERSION_PROMPT");
                    // Finishes after starting the update screen, so pressing back from it does not
                    // return here.
                    finish();
                    break;
                case 7:
                    Toast.makeText(context, R.string.zas_new_version_now,
                            Toast.LENGTH_LONG).show();
                    LogUtil.i("SettingAboutActivity", "NO_NEW_VERSION_PROMPT");
                    break;
                case 5:
                    Toast.makeText(context,
                            R.string.zas_soft_update_netError, Toast.LENGTH_LONG)
                            .show();
                    LogUtil.i("SettingAboutActivity", "NET_ERR_PROMPT");
                    break;
            }
        }
    };

    public void openFeedback() {
        openUserGuide();
    }

    private void openUserGuide(){
        // Custom action sent to an explicit component. The extras name the module by app name and
        // set a log type. FLAG_ACTIVITY_NEW_TASK launches it in its own task.
        Intent intent = new Intent("android.intent.action.feedback");
        intent.setComponent(new ComponentName("com.talletia.userguide",
                "com.talletia.userguide.activity.UserGuideActivity"));
        intent.putExtra("ModuleName", getString(R.string.app_name));
        intent.putExtra("logType", "VENDOR_OTHER_LOG");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the guide activity cannot be started, any exception sends the user to the in-app
        // FeedbackManager instead.
        try {
            startActivity(intent);
        } catch (Exception e) {
            showFeedback();
        }
    }

    private void showFeedback() {
        FeedbackManager mFeedbackManager = new FeedbackManager(this);
        mFeedbackManager.submitFeedback();
    }
    
    private void openPrivacyPolicy(View v) {
        String url = getResources().getString(R.string.privacy_url);
        // The policy URL is passed as intent data with a custom view action. setPackage limits
        // resolution to activities in this app's own package.
        Intent intent = new Intent("com.talletia.cloud.action.VIEW", Uri.parse(url));
        intent.setPackage(getApplication().getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openUserProtocol(View v) {
        // Same launch pattern as the privacy policy, but any failure to start is printed and
        // otherwise ignored.
        try {
            String guide_url = getResources().getString(R.string.user_agreement_url);
            Intent intent = new Intent("com.talletia.cloud.action.VIEW", Uri.parse(guide_url));
            intent.setPackage(getApplication().getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openSdkShow(View v) {
        try {
            Intent intent = new Intent(this, SDKShowActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openDevMode() {
        // Resolved by action alone, so whichever installed activity declares this action handles
        // it.
        Intent intent = new Intent("nubia.cloud.action.DEVMODE");
        startActivity(intent);
    }

    public void openVersionUpdate(Bundle bundle) {
        Intent intent = new Intent(this, VersionUpdateActivity.class);
        // The bundle from the update message is nested whole under the "messageBundle" extra.
        intent.putExtra("messageBundle", bundle);
        startActivity(intent);
    }
}
