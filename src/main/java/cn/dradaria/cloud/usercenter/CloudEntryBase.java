/*
 * Builds one row of a cloud-center list from an inflated layout, looks up its child views, and
 * forwards taps on the inner item area to an overridable click hook. Subclasses fill in the row in
 * initialize(), which the constructor calls last, after every view field is set. A nested abstract
 * helper asks for a password, shows a non-cancelable progress dialog, and requests a cloud session
 * on a thread-pool worker. It then hands the response to two subclass hooks, first on the worker
 * thread and then on the UI thread.
 */
package cn.dradaria.cloud.usercenter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.utils.NBResponse;

import com.talletia.mifavor.widget.ProgressDialog;
import com.talletia.mifavor.widget.SwitchZTE;

public class CloudEntryBase {
    protected ImageView iconView;
    protected TextView nameView;
    protected TextView descriptionView;
    /**
     * Root of the inflated row, assigned once in the constructor; every other view field is looked
     * up inside it.
     */
    protected final LinearLayout itemView;
    protected LinearLayout itemLayout;
    protected Context context;
    protected SwitchZTE switchView;
    protected TextView statusView;
    protected ImageView skipView;

    public CloudEntryBase(Context context) {
        this.context = context;
        // Inflated with a null parent, so the layout parameters on the XML root are not applied
        // until the row is attached somewhere.
        itemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.cloud_browse_content_item, null);

        iconView = (ImageView) itemView.findViewById(R.id.icon);
        nameView = (TextView) itemView.findViewById(R.id.name);
        descriptionView = (TextView) itemView.findViewById(R.id.description);
        itemLayout = (LinearLayout) itemView.findViewById(R.id.item);
        switchView = (SwitchZTE) itemView.findViewById(R.id.switch_view);
        statusView = (TextView) itemView.findViewById(R.id.status_view);
        skipView = (ImageView) itemView.findViewById(R.id.skip_view);
        // The listener sits on the inner item view, not the root, and calls onItemClicked, which
        // does nothing unless a subclass overrides it.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked();
            }
        });

        // Because this runs inside the base constructor, a subclass override executes before that
        // subclass's own field initializers and constructor body, so it must not depend on them.
        initialize();
    }

    protected void showToast(int msgId) {
        Toast.makeText(context, context.getResources().getString(msgId), Toast.LENGTH_LONG).show();
    }

    protected void onItemClicked() {
    }

    protected void initialize() {
    }

    /**
     * Non-static inner class, so it can call the outer showToast; showInputDialog is the entry
     * point and subclasses supply the two response hooks.
     */
    protected abstract class PasswordDialog {
        protected ProgressDialog progressDialog;

        protected String password;

        protected Context context;

        /**
         * Read each time showInputDialog runs, so a subclass can change the title before opening
         * the dialog.
         */
        protected int titleResId = R.string.center_recyclebin_dialog_title;

        private OnTextInputListener inputListener;

        private View.OnClickListener forgotListener;

        private DialogInterface alertDialog;

        public PasswordDialog(Context context) {
            this.context = context;
            initListeners();
        }

        /**
         * The password is stored before the request so the hooks can read it; this method shows
         * the progress dialog but never dismisses it, leaving that to the hooks through
         * dismissProgressDialog.
         */
        private void checkPassword(final String input) {
            password = input;
            progressDialog = createProgressDialog(R.string.center_checking_password_tips);
            progressDialog.show();
            // Run on the thread pool rather than the default serial executor, so it does not wait
            // behind other queued tasks.
            new AsyncTask<Void, Void, NBResponse>() {
                @Override
                protected NBResponse doInBackground(Void... params) {
                    NubiaAccountManager accountManager = NubiaAccountManager.getInstance(context);
                    NBResponse response = accountManager.requestCloudSession(input);
                    // Called on the worker thread with the same response object that onPostExecute
                    // later receives on the UI thread.
                    handleBackgroundResponse(response);
                    return response;
                }

                @Override
                protected void onPostExecute(NBResponse response) {
                    handlePostResponse(response);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void initListeners() {
            inputListener = new OnTextInputListener() {
                @Override
                public void onTextInput(String text) {
                    // Null or empty input only shows a toast and starts no session request.
                    if (TextUtils.isEmpty(text)) {
                        showToast(R.string.password_empty);
                    } else {
                        checkPassword(text);
                    }
                }
            };
            forgotListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If clearing local data throws ActivityNotFoundException, a short toast is
                    // shown instead.
                    try {
                        NubiaAccountManager.clearLocalData(context);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, R.string.no_account_found, Toast.LENGTH_SHORT).show();
                    }
                }
            };
        }

        protected ProgressDialog createProgressDialog(int msgId) {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(context.getText(msgId));
            // Not cancelable, so the back key cannot close it while the request is still running.
            dialog.setCancelable(false);
            return dialog;
        }

        protected void dismissProgressDialog(ProgressDialog dialog) {
            // The null and isShowing checks let callers pass a dialog that was never created or is
            // already closed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        protected void showInputDialog() {
            showDialog(context.getResources().getString(titleResId), context.getResources().getString(R.string.input_dialog_hint),
                    inputListener, forgotListener);
        }

        /**
         * Builds the input dialog with a custom inflated title view, the hint and the input
         * listener, and keeps the shown dialog in alertDialog.
         */
        void showDialog(String title, String hint, OnTextInputListener listener,
                        View.OnClickListener forgetListener) {
            AlertInputDialogBuilder builder = new AlertInputDialogBuilder(context);
            builder.setPassworldInputView(forgetListener);
            View titleView = LayoutInflater.from(context).inflate(R.layout.dialog_title, null);
            TextView titleViewText = (TextView) titleView.findViewById(R.id.tv_title);
            titleViewText.setText(title);
            builder.setCustomTitle(titleView);
            builder.setInputHint(hint);
            builder.addInputListenr(listener);
            alertDialog = builder.show();
        }

        // Runs on the background thread with the result of the password check.
        protected abstract void handleBackgroundResponse(NBResponse response);

        // Runs on the UI thread after the password check has finished.
        protected abstract void handlePostResponse(NBResponse response);

    }
}
