/*
 * Implements the same dialog contract on a plain AlertDialog.Builder. create or createDefault must
 * come first, because they make the builder that every setter writes to, and settings only take
 * effect when build calls show on the builder. build keeps the resulting dialog, which dismiss and
 * isShowing then use, and tints the framework's standard buttons with one colour. Every button and
 * cancel listener is called with a null View rather than the dialog.
 */
package com.braranor.share.ui.widget.stockp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.braranor.base.R;
import com.braranor.share.ui.widget.CustomDialog;

public class CustomDialogStockp extends CustomDialog {

    /**
     * Null until create, so every setter throws if called before it.
     */
    private AlertDialog.Builder builder;
    /**
     * Null until build, so dismiss does nothing and isShowing returns false before then.
     */
    private AlertDialog dialog;

    @Override
    public void dismiss() {
        if (dialog == null) return;
        dialog.dismiss();
    }

    @Override
    public boolean isShowing() {
        if (dialog == null) return false;
        return dialog.isShowing();
    }

    /**
     * This dialog has no close button view, so the call has no effect.
     */
    @Override
    public void setCloseVisible(boolean show) {

    }

    @Override
    public CustomDialog createDefault(Context context) {
        return create(context, true);
    }

    @Override
    public CustomDialog create(Context context, boolean cancelable) {
        return this.initBuilder(context, Gravity.CENTER, cancelable);
    }

    @Override
    public CustomDialog setTitleRes(int titleRes) {
        builder.setTitle(titleRes);
        return this;
    }

    @Override
    public CustomDialog setTitle(CharSequence title) {
        // A null title is ignored, so any title set earlier stays.
        if (title == null) return this;
        builder.setTitle(title);
        return this;
    }

    @Override
    public CustomDialog setMessageRes(int messageRes) {
        builder.setMessage(messageRes);
        return this;
    }

    @Override
    public CustomDialog setMessage(CharSequence msg) {
        builder.setMessage(msg);
        return this;
    }

    @Override
    public CustomDialog setContentView(View viewCustom) {
        builder.setView(viewCustom);
        return this;
    }

    @Override
    public CustomDialog setOnCancelListener(View.OnClickListener listener) {
        // Null is skipped here, which is why handleCancel can call the listener without its own
        // check.
        if (listener != null) {
            builder.setOnCancelListener(di -> handleCancel(listener, di));
        }
        return this;
    }

    @Override
    public CustomDialog setNegativeButton(int textId, View.OnClickListener listener) {
        builder.setNegativeButton(textId, (di, which) -> handleNegative(listener, di, which));
        return this;
    }

    @Override
    public CustomDialog setNegativeButtonText(CharSequence text, View.OnClickListener listener) {
        builder.setNegativeButton(text, (di, which) -> handleNegativeText(listener, di, which));
        return this;
    }

    @Override
    public CustomDialog setPositiveButton(int textId, View.OnClickListener listener) {
        builder.setPositiveButton(textId, (di, which) -> handlePositive(listener, di, which));
        return this;
    }

    @Override
    public CustomDialog setPositiveButtonText(CharSequence text, View.OnClickListener listener) {
        builder.setPositiveButton(text, (di, which) -> handlePositiveText(listener, di, which));
        return this;
    }

    /**
     * Button handlers drop the dialog and which arguments and pass a null View; with a null
     * listener the click only closes the dialog, as AlertDialog does for its buttons.
     */
    private static void handleNegative(View.OnClickListener listener, DialogInterface di, int which) {
        if (listener != null) listener.onClick(null);
    }

    private static void handleNegativeText(View.OnClickListener listener, DialogInterface di, int which) {
        if (listener != null) listener.onClick(null);
    }

    private static void handleCancel(View.OnClickListener listener, DialogInterface di) {
        listener.onClick(null);
    }

    private static void handlePositive(View.OnClickListener listener, DialogInterface dialog, int which) {
        if (listener != null) listener.onClick(null);
    }

    private static void handlePositiveText(View.OnClickListener listener, DialogInterface dialog, int which) {
        if (listener != null) listener.onClick(null);
    }

    DialogInterface.OnKeyListener onKeyListener = (dialog, keyCode, event) -> isBackKey(dialog, keyCode, event);

    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return false;
        }
    }

    @Override
    public CustomDialog build() {
        // show creates and displays a new dialog from the builder on each call, and only the
        // latest one is kept in dialog.
        dialog = builder.show();
        int color = dialog.getContext().getResources().getColor(R.color.mfv_blue_elements_color);
        // button1, button2 and button3 are the framework ids for the positive, negative and
        // neutral buttons; each is looked up by name and given the same colour.
        int id = dialog.getContext().getResources().getIdentifier("button1", "id", "android");
        Button button = dialog.findViewById(id);
        button.setTextColor(color);

        id = dialog.getContext().getResources().getIdentifier("button2", "id", "android");
        button = dialog.findViewById(id);
        button.setTextColor(color);

        id = dialog.getContext().getResources().getIdentifier("button3", "id", "android");
        button = dialog.findViewById(id);
        button.setTextColor(color);

        return this;
    }

    /**
     * Makes a new builder on each call, discarding any earlier settings, and applies the
     * cancelable flag to it.
     */
    private CustomDialogStockp initBuilder(Context context, int gravity, boolean cancelable) {
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);
        return this;
    }
}
