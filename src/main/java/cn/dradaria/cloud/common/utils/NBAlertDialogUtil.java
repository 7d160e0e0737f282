/*
 * Builds and shows modal alert dialogs with a fixed title and a custom message body.
 * createAndShowDialog adds a positive or negative button only when its label is non-empty, and
 * makes the dialog cancelable only when a negative button exists. It then attaches a content view
 * whose first layout pass stretches the dialog window to the full screen width. showConfirmDialog
 * is the single-button form, and it produces a dialog that cannot be cancelled.
 */
package cn.dradaria.cloud.common.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.dradaria.cloud.common.R;

import com.talletia.mifavor.widget.AlertDialog;

public class NBAlertDialogUtil {
    /**
     * The dialog must already be created, because the layout listener reads and writes its window.
     */
    public static View createContentView(Context context, AlertDialog dialog, String message) {
        View alertDialogContentView =
                LayoutInflater.from(context).inflate(R.layout.nbalertdialog, null);
        TextView textView = alertDialogContentView.findViewById(R.id.content_tv1);
        textView.setText(message);
        alertDialogContentView.addOnLayoutChangeListener(
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        // Widens the dialog window to the full display width in pixels; the height
                        // wraps the content.
                        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
                        dialog.getWindow().setAttributes(layoutParams);
                        // Removing the listener inside its own callback makes the resize run once,
                        // on the first layout only.
                        alertDialogContentView.removeOnLayoutChangeListener(this);
                    }
                }
        );
        return alertDialogContentView;
    }

    public static AlertDialog createAndShowDialog(Context context, String message, String positive, Runnable positiveRunnable, String negative, Runnable negativeRunnable) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(positive)) {
            dialogBuilder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A null runnable means the click runs nothing here.
                    if (positiveRunnable != null) {
                        positiveRunnable.run();
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(negative)) {
            dialogBuilder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (negativeRunnable != null) {
                        negativeRunnable.run();
                    }
                }
            });
        }
        // With no negative button the dialog cannot be cancelled, so the user must press the
        // positive button.
        dialogBuilder.setCancelable(!TextUtils.isEmpty(negative));
        dialogBuilder.setTitle(R.string.nubia_old_user_promt_title);
        AlertDialog alertDialog = dialogBuilder.create();
        // Makes the window background transparent so only the inflated content view's own
        // background shows.
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        // The content view is built only after create(), because its listener needs the dialog's
        // window.
        View alertDialogContentView = createContentView(context, alertDialog, message);
        alertDialog.setView(alertDialogContentView);
        alertDialog.show();
        return alertDialog;
    }

    public static AlertDialog showConfirmDialog(Context context, String message, String positive, Runnable positiveRunnable) {
        return createAndShowDialog(context, message, positive, positiveRunnable, null, null);
    }
}
