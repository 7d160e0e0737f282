/*
 * Finder entry in the user center. A click first needs a network connection and then follows the
 * switch state read at that moment. To turn the finder on, a looper thread reads the "checked" and
 * "show_permission" preferences and messages mainHandler to show the notice (1000), ask for the
 * password (1001) or warn that location is off (1002). After the password is confirmed,
 * PasswordConfirmDialog starts a SwitchThread, whose result codes come back to mainHandler. On
 * success the switch is reloaded from preferences. initialize must run before any click, since it
 * creates mainHandler and the dialog, and releasePermissionThread stops the looper thread.
 */
package cn.dradaria.cloud.usercenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import cn.dradaria.cloud.accounts.AccountNotFountException;
import cn.dradaria.cloud.accounts.NBAccountInfo;
import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.net.NetCtrl;
import cn.dradaria.cloud.remote.finder.SwitchThread;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.NBResponse;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

/**
 * Finder entry in the user center. Turning the finder off first asks for the password. Turning it
 * on runs a status check on a background looper thread.
 */
public class MobileFinderView extends CloudEntryBase implements ShowPermissionDialog.OnOkListener {
    /**
     * Runs on the main looper, so the results of both background threads turn into toasts and
     * dialogs on the UI thread.
     */
    private Handler mainHandler;

    /**
     * The switch state captured at click time. It is read later, after the password step, to
     * choose between turning the finder on and off.
     */
    private boolean finderChecked;

    private String statusText;

    private PasswordConfirmDialog passwordDialog;

    /**
     * Switch action sent to SwitchThread: 0 turns the finder off and 1 turns it on.
     */
    private int style;

    /**
     * Created on the first check and reused for later clicks until releasePermissionThread quits
     * it.
     */
    PermissionThread permissionThread;

    /**
     * The thread is started at most once per instance. Each call then sends it one status-check
     * message.
     */
    private void startPermissionCheck() {
        if (permissionThread == null) {
            permissionThread = new PermissionThread();
            permissionThread.start();
        }
        permissionThread.triggerCheck();
    }

    private class PermissionThread extends Thread {
        private Handler handler;

        /**
         * If the handler still does not exist after the wait, the message is dropped, and this
         * click produces no dialog.
         */
        private void triggerCheck() {
            waitForHandler();
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }

        /**
         * Waits up to 100 ms on the thread object, and run() notifies once the handler exists. An
         * interrupt ends the wait early, and a notify that came first just lets the wait time out.
         */
        private void waitForHandler() {
            if (handler == null) {
                synchronized (this) {
                    try {
                        wait(100);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        /**
         * Quitting the looper makes Looper.loop return, which ends run(). The handler is cleared
         * so triggerCheck no longer sends to it.
         */
        public void quitLooper(){
            if (handler != null) {
                LogUtil.d_tag("nubiaCloudFinder", "  mPermissionHandler.getLooper().quit() ");
                handler.getLooper().quit();
                handler = null;
            }
        }

        @Override
        public void run() {
            super.run();
            // prepare must come before the Handler is created, so that the Handler is bound to
            // this thread's looper rather than the main one.
            Looper.prepare();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:  /*get status*/
                            // Location being off only shows a warning. The check still goes on to
                            // pick the notice or the password.
                            if (!isLocationEnabled(MobileFinderView.this.context)) {
                                LogUtil.d("nubiaCloud_Location", "location is not open");
                                mainHandler.sendEmptyMessage(1002);
                            }

                            /* get isChecked */
                            boolean isChecked = false;
                            SharedPreferencesCtrl sharedPreferencesCtrl = new SharedPreferencesCtrl(MobileFinderView.this.context, "cloud_account");
                            isChecked = sharedPreferencesCtrl.getBoolean("checked", false);
                            LogUtil.d_tag("nubiaCloudFinder", "mOpenHandler getStatus mIsFinderOpen is " + isChecked);
                            // For example, checked=false and show_permission=false sends 1000, the
                            // notice. Any other combination goes straight to 1001, the password.
                            if (!isChecked) {
                                boolean isShowPermmision = false;
                                isShowPermmision = sharedPreferencesCtrl.getBoolean("show_permission", false);
                                LogUtil.d_tag("nubiaCloudFinder", "mOpenHandler getStatus isShowPermmision is " + isChecked);
                                if (!isShowPermmision) {
                                    mainHandler.sendEmptyMessage(1000);
                                } else {
                                    mainHandler.sendEmptyMessage(1001);
                                }
                            } else {
                                mainHandler.sendEmptyMessage(1001);
                            }
                            break;

                        // Stores that the notice has been shown, so later checks skip it and ask
                        // for the password directly.
                        case 1:/*open showPermission*/
                            SharedPreferencesCtrl share = new SharedPreferencesCtrl(MobileFinderView.this.context, "cloud_account");
                            share.put("show_permission", true);
                            break;
                        default:
                            break;
                    }
                }
            };

            synchronized(this){
                // Wakes a triggerCheck that is waiting in waitForHandler, now that the handler
                // field is set.
                notify();
            }

            // Blocks this thread, processing messages until quitLooper is called.
            Looper.loop();
        }
    }

    @Override
    public void onItemClicked() {
        if (!NetCtrl.isNetworkAvailable(context)) {
            showToast(R.string.usercenterConnectNet);
            return;
        }

        // The current switch state, not the stored preference, decides which path this click
        // takes.
        finderChecked = switchView.isChecked();

        if (finderChecked) {
            verifyPassword();
        } else {
            startPermissionCheck();
        }
    }

    @Override
    public void initialize() {
        iconView.setImageResource(R.drawable.remote_finder_icon);
        nameView.setText(context.getResources().getString(R.string.mobileFinder));
        statusText = context.getResources().getString(R.string.openMobileFinder);
        descriptionView.setText(statusText);
        switchView.setVisibility(View.VISIBLE);

        passwordDialog = new PasswordConfirmDialog(context);
        switchView.setChecked(new SharedPreferencesCtrl(context, "cloud_account").getBoolean("checked", false));
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 1000 and 1001 come from the check thread: the notice first, or the password at
                // once; 1002 only tells that location is off. 1 to 4 are SwitchThread results: 1
                // the switch was stored, the others failures.
                if (msg.what == 1000) {
                    new ShowPermissionDialog(MobileFinderView.this.context, MobileFinderView.this).show();
                } else if (msg.what == 1001) {
                    verifyPassword();
                } else if (msg.what == 1002) {
                    showToast(R.string.finder_location_off);
                } else if (msg.what == 1) {
                    switchView.setChecked(new SharedPreferencesCtrl(MobileFinderView.this.context, "cloud_account").getBoolean("checked", false));
                } else if (msg.what >= 2 && msg.what <= 4) {
                    showToast(R.string.usercenterConnectNet);
                }
            }
        };
    }

    /**
     * OK on the notice: the check thread stores that it was shown, then the password is asked.
     */
    @Override
    public void onOk() {
        if (permissionThread != null) {
            permissionThread.handler.sendEmptyMessage(1);
        }
        verifyPassword();
    }

    /**
     * Returns true for any location mode other than off. A missing setting returns false, and any
     * other exception also leaves the result false.
     */
    public boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        boolean isEnabled = false;

        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            isEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {

        }

        return isEnabled;
    }

    /**
     * Quits the looper thread and drops the reference, so the next check starts a new thread.
     */
    public void releasePermissionThread(){
        if (permissionThread != null) {
            permissionThread.quitLooper();
            permissionThread = null;
        }
    }

    /**
     * Password dialog with the finder title. After the base dialog's request, its two handlers
     * start the switch request and report errors.
     */
    private class PasswordConfirmDialog extends PasswordDialog {

        /**
         * Set during handleBackgroundResponse and read in handlePostResponse. A null value there
         * shows the unique-code error toast.
         */
        NBAccountInfo cloudAccount;

        public PasswordConfirmDialog(Context context) {
            super(context);
            this.titleResId = R.string.center_finder_dialog_title;
        }

        @Override
        protected void handleBackgroundResponse(NBResponse response) {
            // Only an OK response continues. Style is 0 to turn the finder off and 1 to turn it
            // on, and SwitchThread gets the session code, which stays null if building it threw.
            if (response == null || !response.isOK()) {
                return;
            }

            // For example, finderChecked true (the finder was on) gives style 0.
            style = finderChecked ? 0 : 1;
            LogUtil.d_tag("nubiaCloudFinder", " mPassword is *** mStyle is " + style);

            String uniqueCode = null;
            // Reset on each response, so handlePostResponse reflects only this round's account
            // lookup.
            cloudAccount = null;
            try {
                cloudAccount = NubiaAccountManager.getInstance(MobileFinderView.this.context).getCurrentAccountInfo();
                if (cloudAccount == null) {
                    return;
                }
                try {
                    uniqueCode = NubiaAccountManager.getInstance(MobileFinderView.this.context).buildSessionRequest(cloudAccount.userName, password);
                } catch (RequestException e) {
                }
                LogUtil.d_tag("nubiaCloudFinder", " mPassword is *** userName is " + cloudAccount.userName
                        + " uniqueCode is " + (uniqueCode == null ? "null" : "***"));
                // SwitchThread reports its result to mainHandler, which updates the switch or
                // shows a toast.
                SwitchThread switchThread = new SwitchThread(MobileFinderView.this.context, String.valueOf(style), uniqueCode, mainHandler);
                switchThread.start();
            } catch (AccountNotFountException e) {
            }
        }

        /**
         * The progress dialog is dismissed in both branches. A null response shows no message, and
         * a non-OK response shows the server's message.
         */
        @Override
        protected void handlePostResponse(NBResponse response) {
            if (response != null && response.isOK()) {
                dismissProgressDialog(progressDialog);
                if (cloudAccount == null) {
                    MobileFinderView.this.showToast("get unique code error");
                }
            } else {
                dismissProgressDialog(progressDialog);
                if (response != null) {
                    MobileFinderView.this.showToast(response.getMessage());
                }
            }
        }

    }

    /**
     * Every path that turns the finder on or off passes through this password prompt.
     */
    private void verifyPassword() {
        passwordDialog.showInputDialog();
    }

    private void showToast(String label) {
        Toast.makeText(context, label, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only constructs the base entry. The views and handlers are set up later, in initialize.
     */
    protected MobileFinderView(Context context) {
        super(context);
    }
}
