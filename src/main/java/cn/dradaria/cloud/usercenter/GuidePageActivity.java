/*
 * Guide screen with two switches, for storage sync and for the finder, both on at start. The next
 * button sends both choices to the server on background threads. syncAllStatus sends a batch
 * status request and, on an OK response, finishes the activity on the main thread through
 * mainHandler. updateFinderSwitch sends a finder switch request and records the outcome in the
 * "cloud_account" preferences. When started with the "isSetUpWizardEnter" extra, finishing first
 * launches the setup wizard's theme screen, falling back to its user experience screen.
 */
package cn.dradaria.cloud.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import cn.dradaria.cloud.accounts.DeviceInfo;
import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.common.ui.NBBaseActivity;
import cn.dradaria.cloud.remote.finder.SwitchRequest;
import cn.dradaria.cloud.remote.finder.SwitchResponse;
import cn.dradaria.cloud.usercenter.request.SwitchBatchStatusRequest;
import cn.dradaria.cloud.utils.CommonUtil;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.NBResponse;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;
import cn.dradaria.cloud.utils.task.NBExecutor;

import com.talletia.mifavor.widget.SwitchZTE;

public class GuidePageActivity extends NBBaseActivity {
    private SwitchZTE storageSwitch;
    private SwitchZTE finderSwitch;
    private RelativeLayout storageRow;
    private RelativeLayout finderRow;
    private Button nextButton;
    /**
     * Read from the "isSetUpWizardEnter" intent extra in onCreate; it stays false when the intent
     * or the extra is absent.
     */
    private boolean setUpWizardEnter = false;

    /**
     * Created at the end of onCreate on the main looper. The background storage request posts
     * finishWithResult through it so the activity is finished on the UI thread.
     */
    Handler mainHandler = null;

    /**
     * Starts the wizard's next screen before setting RESULT_OK with an empty intent and finishing.
     */
    private void finishWithResult() {
        if (setUpWizardEnter) {
            openThemeChooser();
        }

        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The two requests run as separate tasks on the short pool, in no fixed order relative to each
     * other. Only the storage request decides whether the activity closes.
     */
    private void applySettings(Context context, boolean isStoragePlan, boolean isFinder) {
        syncAllStatus(context, isStoragePlan);
        updateFinderSwitch(context, isFinder);
    }

    /**
     * Runs off the main thread. It maps the choice to "1" or "0", fetches the cloud token, builds
     * a switch request and stores the result in "cloud_account" preferences.
     */
    private void updateFinderSwitch(final Context appContext, final boolean isFinder) {
        LogUtil.d("GuidePageActivity", "isFinder=" + isFinder);
        NBExecutor.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                String options = "";
                if (isFinder) {
                    options = "1";
                } else {
                    options = "0";
                }
                LogUtil.d("GuidePageActivity", "open switch thread run");

                // Retrieve token
                String accessToken = null;
                // If the token cannot be fetched, the task ends here without sending anything or
                // telling the user.
                try {
                    accessToken = NubiaAccountManager.getInstance(appContext).getCloudToken();
                } catch (RequestException e1) {
                    e1.printStackTrace();
                    ErrorCode errorCode = ErrorCode.ACCOUNT_TOKEN_INVALID;
                    e1.getErrorCode();
                    return;
                }

                try {
                    SwitchResponse resp;
                    Context context = appContext;

                    SharedPreferencesCtrl sharedPreferencesCtrl = new SharedPreferencesCtrl(context, "cloud_account");
                    // -1 means the finder key has never been written; an OK response below sets it
                    // to 0.
                    int configState = sharedPreferencesCtrl.getInt("cn.dradaria.cloud.finder", -1);
                    SwitchRequest switchRequest;
                    // Only the first request that turns the finder off, made while no state is
                    // stored, sends partial device info. Every other case sends the full device
                    // info from DeviceInfo.Builder.create.
                    if ((-1 == configState) && (options.equals("0"))) {
                        DeviceInfo deviceBuilder = DeviceInfo.Builder.createPartial(appContext, true, false, true);
                        switchRequest = SwitchRequest.createWithStep(appContext, accessToken, null, options,
                                deviceBuilder.toJsonString(), "1");

                    } else {
                        switchRequest = SwitchRequest.createWithStep(appContext, accessToken, null, options,
                                DeviceInfo.Builder.create(appContext).toJsonString(), "1");
                    }

                    NBHttpClient httpClient = NBHttpClient.getInstance(appContext);
                    resp = httpClient.execute(switchRequest);

                    // Local prefs change only on an OK response. "cn.dradaria.cloud.finder" is then
                    // set to 0, so later calls take the full device-info branch.
                    if ((resp != null) && (resp.isOK())) {
                        LogUtil.d("GuidePageActivity", "GuidePageActivity options=" + options);
                        if (options.equals("1")) {
                            sharedPreferencesCtrl.put("checked", true);
                        } else {
                            sharedPreferencesCtrl.put("checked", false);
                        }
                        sharedPreferencesCtrl.put("show_permission", true);
                        sharedPreferencesCtrl.put("cn.dradaria.cloud.finder", 0);
                    } else {
                        LogUtil.d("GuidePageActivity", "open switch Response is bad");
                    }
                    LogUtil.d("GuidePageActivity", "switch Response = " + resp);
                    LogUtil.d("GuidePageActivity", "open switch Response = " + resp);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the setup wizard's user experience screen by explicit component, in a new task with
     * clear-top. It is used as the fallback when the theme screen cannot start, and a failure here
     * is only printed.
     */
    private void openUserExperience() {
        try {
            Intent intent = new Intent("cn.dradaria.setupwizard.USER_EXPERIENCE");
            intent.setClassName("cn.dradaria.setupwizard",
                    "cn.dradaria.setupwizard.UserExperienceActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the storage choice as 1 or 0. Only an OK response finishes the activity; a null or
     * non-OK response or an exception leaves it open.
     */
    private void syncAllStatus(final Context appContext, final boolean isSyncAll) {
        LogUtil.d("GuidePageActivity", "isSyncAll=" + isSyncAll);
        NBExecutor.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                // The server takes the storage choice as an integer: checked sends 1 and unchecked
                // sends 0.
                int status = isSyncAll ? 1 : 0;
                // Retrieve token
                String accessToken = null;
                try {
                    accessToken = NubiaAccountManager.getInstance(appContext).getCloudToken();
                } catch (RequestException e1) {
                    e1.printStackTrace();
                    ErrorCode errorCode = ErrorCode.ACCOUNT_TOKEN_INVALID;
                    e1.getErrorCode();
                    return;
                }

                try {
                    NBResponse resp = null;
                    LogUtil.d_tag("GuidePageActivity", "SwitchStatusRequest cloudToken is "
                            + (accessToken == null ? "null" : "***"));
                    SwitchBatchStatusRequest statusRequest = SwitchBatchStatusRequest.createBatchRequest(appContext, accessToken, status);
                    NBHttpClient httpClient = NBHttpClient.getInstance(appContext);
                    resp = httpClient.execute(statusRequest);
                    if ((resp != null) && (resp.isOK())) {
                        // finishWithResult starts activities and finishes this one, so it is
                        // posted to the main looper rather than run on the pool thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishWithResult();
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Picks the title layout by ROM type and shows only the custom view. rl_back is looked up
     * after setCustomView has put that layout in place, and it routes taps to onBackPressed.
     */
    private void setupActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        if (CommonUtil.isZteRom()) {
            mActionBar.setCustomView(R.layout.guide_title_zte);
        } else {
            mActionBar.setCustomView(R.layout.guide_title);
        }
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Sets the next button's background by ROM type, wires the three click handlers and turns both
     * switches on.
     */
    private void initViews() {

        nextButton = findViewById(R.id.btn_next);
        if (CommonUtil.isZteRom()) {
            nextButton.setBackground(getDrawable(R.drawable.btn_bg));
        } else {
            nextButton.setBackground(getDrawable(R.drawable.guide_butto_click));
        }

        storageRow = findViewById(R.id.rv_item_open_cloud_storage);
        finderRow = findViewById(R.id.rv_item_open_cloud_finder);

        storageSwitch = findViewById(R.id.ns_cloud_storage);
        finderSwitch = findViewById(R.id.ns_cloud_finder);

        // The switch states are read at click time. The application context, not the activity, is
        // passed on to the background work.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSyncAll = storageSwitch.isChecked();
                boolean isFinder = finderSwitch.isChecked();
                Context appContext = GuidePageActivity.this.getApplicationContext();

                applySettings(appContext, isSyncAll, isFinder);
            }
        });

        // A tap anywhere on the row flips its switch, the same as tapping the switch itself.
        storageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = storageSwitch.isChecked();
                storageSwitch.setChecked(!isChecked);
            }
        });

        finderRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = finderSwitch.isChecked();
                finderSwitch.setChecked(!isChecked);
            }
        });

        // Both options start enabled, so pressing next without changes turns on storage sync and
        // the finder.
        storageSwitch.setChecked(true);
        finderSwitch.setChecked(true);
    }

    /**
     * If starting the theme screen throws, for example because the setup wizard package lacks that
     * activity, it falls back to the user experience screen.
     */
    public void openThemeChooser() {
        try {
            Intent intent = new Intent("cn.dradaria.setupwizard.CHOOSE_THEME");
            intent.setClassName("cn.dradaria.setupwizard", "cn.dradaria.setupwizard.ThemeActivity");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openUserExperience();
        }
    }

    /**
     * The content view is set before setupActionBar and initViews so their lookups find the views.
     * The setup-wizard flag is read before the first click can need it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setStatusBarColor(this, R.color.guide_color_FFFFFF);
        setContentView(R.layout.activity_guide_page);

        setupActionBar();

        Intent intent = getIntent();
        if (intent != null) {
            setUpWizardEnter = intent.getBooleanExtra("isSetUpWizardEnter", false);
        }

        initViews();

        mainHandler = new Handler(Looper.getMainLooper());
    }
}
