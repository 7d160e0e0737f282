/*
 * Password screen of the unlock flow, which calls FinderAccountManager on background threads and
 * updates views only through one Handler. loadAccount posts a type 2 hint with the account name.
 * Tapping OK checks the network and a non-empty password, disables OK and starts
 * UnlockRequestTask. The task gets a session token, the account and a unique code for the
 * password, then sends an unlock request with device info. Each branch of the task posts one
 * result: type 0 on success, after the lock flag is cleared in preferences, or type 1 with failure
 * text. The handler then re-enables OK and shows the text.
 */
package cn.dradaria.cloud.finder.unlock;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.dradaria.cloud.accounts.DeviceInfo;
import cn.dradaria.cloud.accounts.NBAccountInfo;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.finder.FinderAccountManager;
import cn.dradaria.cloud.finder.FinderMobileBase;
import cn.dradaria.cloud.finder.FinderMobileFloatWindow;
import cn.dradaria.cloud.finder.FinderMobileService;
import cn.dradaria.cloud.finder.FinderMobileUtil;
import cn.dradaria.cloud.finder.R;
import cn.dradaria.cloud.remote.finder.FinderUnlockRequset;
import cn.dradaria.cloud.remote.finder.FinderUnlockResponse;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

class UnlockPasswordPanel extends FinderMobileBase implements OnClickListener {

    private TextView linkText;
    private EditText passwordInput;
    private View backButton;
    private TextView wlanLink;
    private TextView okButton;
    private TextView noWifiText;
    private TextView checkText;
    private FinderAccountManager accountManager;
    private String pendingMessage = "";
    private Handler handler;
    private String tempText = "";
    private String password = "";
    private String lastError = "";
    private NBAccountInfo account;

    public UnlockPasswordPanel(Context context, View view) {
        super(context, view);

        this.view = view;
        this.context = context;

        okButton = (TextView) view.findViewById(R.id.tvFinderUnlockOk);
        okButton.setOnClickListener(this);

        passwordInput = (EditText) view.findViewById(R.id.et_finderUnlockPassword);
        wlanLink = (TextView) view.findViewById(R.id.tv_finderUnlockWlan);
        wlanLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        wlanLink.getPaint().setAntiAlias(true);// 抗锯齿
        linkText = (TextView) view.findViewById(R.id.tv_finderLink);
        backButton = view.findViewById(R.id.lin_finderUnlockBack);
        // setOnClickLinster replaces this listener when the owner binds its own, after which WLAN
        // taps go to the owner. OK keeps this panel as its listener.
        wlanLink.setOnClickListener(this);
        noWifiText = (TextView) view.findViewById(R.id.tvWifiNetCanNoUse);
        checkText = (TextView) view.findViewById(R.id.tvCheckPassword);
        accountManager = FinderAccountManager.getInstance(context);
        // Handler() binds to the Looper of the constructing thread, so results posted from worker
        // threads run on that thread. The panel has to be built on the UI thread for the view
        // updates in handleMessage.
        createHandler();
    }

    /**
     * what is the result type (0 success, 1 failure text, 2 account hint) and obj is the text to
     * show. This can be called from any thread; the message runs on the handler's thread.
     */
    private void postResult(int type, String hint) {
        Message msg = handler.obtainMessage();
        msg.what = type;
        msg.obj = hint;
        handler.sendMessage(msg);
    }

    public void loadAccount() {

        // The account lookup runs off the caller's thread and writes the shared account field,
        // which UnlockRequestTask also writes.
        new Thread() {
            @Override
            public void run() {
                super.run();
                account = accountManager.getAccountInfo();
                if (account != null) {
                    String name = account.getName();
                    String menu = context.getResources().getString(
                            R.string.finder_mobile_link);
                    String label = context.getResources().getString(
                            R.string.finder_mobile_input_passowrd);
                    // Example: with link label L, name bob and prompt P, the hint reads L(bob),
                    // then a line break, then P, and is shown through setHintText.
                    postResult(2, menu + "(" + name + ")\n" + label);

                } else {
                    // Nothing is posted on failure. The unlock task reads the manager's error
                    // again if the account is still missing.
                    lastError = accountManager.getLastError();
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvFinderUnlockOk) {

            // Without a network no request is made and OK stays enabled; only the no-network text
            // is shown.
            if (!FinderMobileUtil.isNetworkAvailable(context)) {
                noWifiText.setVisibility(View.VISIBLE);
                checkText.setVisibility(View.GONE);
            } else {
                password = passwordInput.getText().toString();
                noWifiText.setVisibility(View.GONE);
                checkText.setVisibility(View.VISIBLE);
                // An empty password only shows a toast and the same text in checkText, and OK
                // stays enabled.
                if (password.length() == 0) {
                    String message = context.getResources().getString(
                            R.string.finder_mobile_password_null);
                    FinderMobileUtil.showToast(context, message);
                    checkText.setText(message);
                } else {
                    checkText.setText(context.getResources().getString(
                            R.string.finder_check_password));
                    UnlockRequestTask task = new UnlockRequestTask(context,
                            password);
                    task.start();
                    // Disabling OK blocks duplicate requests until the handler re-enables it on
                    // the next result.
                    v.setEnabled(false);
                }
            }
        }
    }

    /**
     * Runs one unlock attempt off the UI thread with the password captured at tap time, so later
     * edits to the input do not affect it.
     */
    private class UnlockRequestTask extends Thread {
        private String password;
        private Context context;

        public UnlockRequestTask(Context context, String password){
            this.context = context;
            this.password = password;
        }

        public void run() {
            super.run();
            String cloudToken = null;
            String tempText = "";
            FinderUnlockResponse response = null;
            // A RequestException leaves cloudToken null. For the invalid-token code the message is
            // posted here; for any other code, the null check below posts the same text.
            try {
                cloudToken = accountManager.getSession();
            } catch (RequestException e) {
                tempText = e.getLocalizedMessage();
                if (ErrorCode.ACCOUNT_TOKEN_INVALID == e.getErrorCode()) {
                    // Posts the failure text so the OK button is enabled again.
                    postResult(1, tempText);
                    return;
                }
            }
            // A null token with no exception posts the empty string as the failure text.
            if (cloudToken == null) {
                LogUtil.d_tag("nubiaCloudFinder", tempText);
                postResult(1, tempText);
            } else {
                account = accountManager.getAccountInfo();
                if (account == null) {
                    lastError = accountManager.getLastError();
                    LogUtil.d_tag("nubiaCloudFinder", lastError);
                    postResult(1, lastError);
                    return;
                }
                // A null code ends the attempt, with the manager's last error as the failure text.
                String uniqueCode = accountManager.requestWithParams(
                        account.userName, password);
                if (uniqueCode == null) {
                    LogUtil.d_tag("nubiaCloudFinder", accountManager.getLastError());
                    postResult(1, accountManager.getLastError());
                    return;
                }
                String deviceInfoJsonStr = DeviceInfo.Builder
                        .createPartial(context, true, true, true)
                        .toJsonString();
                LogUtil.d_tag("nubiaCloudFinder", " unlock userName is "
                        + account.userName
                        + " deviceInfo " + deviceInfoJsonStr);
                FinderUnlockRequset request = FinderUnlockRequset.create(
                        context, cloudToken, deviceInfoJsonStr, uniqueCode);
                // A RequestException here is only printed. The response stays null, and the last
                // branch posts a fixed error string.
                try {
                    response = NBHttpClient.getInstance(
                            context).execute(request);
                } catch (RequestException e) {
                    e.printStackTrace();
                }
                LogUtil.d_tag("nubiaCloudFinder", " unlock response is "
                        + response);
                // The lock flag is written to preferences before the success message is posted, so
                // the handler's screen switch runs after it is stored.
                if (response != null && response.isOK()) {
                    SharedPreferencesCtrl spc = new SharedPreferencesCtrl(
                            context, FinderMobileService.prefsName);
                    spc.put(FinderMobileService.keyLock, false);
                    String success = context.getResources().getString(R.string.finder_mobile_unlock_success);
                    postResult(0, success);
                } else if (response != null) {
                    String info = response.getMessage();
                    postResult(1, info);
                } else {
                    postResult(1, "unlock request error");
                }
            }
        }
    };

    /**
     * Hides the soft keyboard using the password input's window token, only while the input method
     * manager is active. Any exception is printed and swallowed.
     */
    public void hideKeyboard(Context context) {

        try {
            InputMethodManager imm = (InputMethodManager) context.
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                boolean close = imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                Log.d("nubiaCloud", "imm is close = "+close);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the panel to a blank state for the back control: hides both status texts, clears the
     * input and hides the keyboard.
     */
    public void reset() {
        noWifiText.setVisibility(View.GONE);
        checkText.setVisibility(View.GONE);
        passwordInput.setText("");
        hideKeyboard(context);
    }

    /**
     * Binds the owner's listener to the back control and the WLAN link, replacing the panel's own
     * WLAN listener set in the constructor.
     */
    @Override
    public void setOnClickLinster(OnClickListener listener) {
        backButton.setOnClickListener(listener);
        wlanLink.setOnClickListener(listener);
    }


    private void createHandler() {

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every result re-enables OK; the account hint (type 2) does not.
                if (msg.what != 2) {
                    okButton.setEnabled(true);
                }
                String errorInfo = (String) msg.obj;
                switch (msg.what) {
                case 0:
                    // Success also hides the keyboard and shows a toast before calling
                    // switchToUnlock on the shared float window.
                    hideKeyboard(context);
                    checkText.setText(errorInfo);
                    checkText.setVisibility(View.VISIBLE);
                    FinderMobileUtil.showToast(context, errorInfo);
                    FinderMobileFloatWindow.getInstance(context).switchToUnlock();
                    break;
                case 1:
                    checkText.setText(errorInfo);
                    checkText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    setHintText(errorInfo);
                    break;

                default:
                    break;
                }
            }

        };
    }
    
    /**
     * No-argument form, called by FinderMobileUnlock's WLAN handler before it swaps to the Wi-Fi
     * screen.
     */
    public void hideKeyboard() {
        hideKeyboard(context);
    }

    public void setHintText(String hint) {
        this.linkText.setText(hint);
    }

}
