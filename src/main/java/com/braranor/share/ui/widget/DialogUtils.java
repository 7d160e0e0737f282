/*
 * Holds a single Dialog and walks it through two stages. First showDialog builds and configures it
 * without showing it. Then showDialogSized or showPositionedDialog shows it and sets its window
 * size and position. All the methods share the dialog field, so each new showDialog call dismisses
 * the previous dialog. Positions, offsets and animations change when a particular launcher package
 * is installed with version code 60000 or higher, and animations change again on tablets.
 */
package com.braranor.share.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.braranor.base.Helper;
import com.braranor.base.R;
import com.braranor.base.utils.ASdipPxSwitch;
import com.util.Utils;

public class DialogUtils {

    /**
     * Null until showDialog runs; the methods that read it return early or do nothing while it is
     * null.
     */
    public Dialog dialog;

    /**
     * Returns false when the package is not installed, because NameNotFoundException leaves pi
     * null; otherwise it compares the version code with 60000.
     */
    private boolean isMfvSixLauncher(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo("com.talletia.mifavor.launcher", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (pi == null) {
            return false;
        }
        int versionCode = pi.versionCode;
        return versionCode >= 60000;
    }

    /**
     * Any exception thrown by dismiss is ignored, so callers can call this whatever state the
     * dialog is in.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds and configures the dialog but does not show it; showDialogSized or
     * showPositionedDialog must be called afterwards to display it.
     */
    public void showDialog(Context context, View view,
                           int position, int color,
                           boolean anim, boolean onTouchOutside, boolean cancelable) {

        // A finishing Activity gets no new dialog, and the old dialog is left untouched because
        // this return comes before dismissDialog.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        boolean isMfvSix = isMfvSixLauncher(context);

        // The previous dialog is closed before the field is overwritten, so it is not left showing
        // with no reference to it.
        dismissDialog();

        dialog = new Dialog(context, R.style.MenuDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(onTouchOutside);
        dialog.setCancelable(cancelable);

        Window win = dialog.getWindow();
        win.setGravity(position);
        win.setBackgroundDrawable(new ColorDrawable(color));

        // On tablets the tablet animation replaces the launcher-based choice made on the line
        // above it.
        if (anim) {
            int pop_menu = isMfvSix ? R.style.PopDialogAnimMfvSix : R.style.PopMenuAnimation;
            win.setWindowAnimations(pop_menu);
            if (Helper.isTablet()) {
                win.setWindowAnimations(R.style.PadDialogAnimation);
            }
        }
    }

    public void showPopMenu(Context context, View view, int position, int color, boolean anim, boolean cancelable) {
        showDialog(context, view, position, color, anim, false, cancelable);
    }

    /**
     * A color of 0 gives a fully transparent window background; animation is on, and touching
     * outside does not cancel.
     */
    public void showPopMenuSimple(Context context, View view, int position, boolean cancelable) {
        showPopMenu(context, view, position, 0, true, cancelable);
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    /**
     * With wide true, width is 65 percent of the real display width, so 1080 gives 702. Otherwise
     * it is the full width minus the pop_dialog_margin_left_right dimension.
     */
    public void showDialogSized(Context context, boolean wide) {
        if (dialog == null) {
            return;
        }
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Point point = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealSize(point);
        if (wide) {
            lp.width = point.x * 65 / 100;
        } else {
            lp.width = point.x - context.getResources().getDimensionPixelOffset(R.dimen.pop_dialog_margin_left_right);
        }

        // Only with the newer launcher is the vertical offset set; otherwise lp.y keeps its
        // previous value.
        boolean isMfvSix = isMfvSixLauncher(context);
        if (isMfvSix) {
            lp.y = context.getResources().getDimensionPixelOffset(R.dimen.pop_dialog_margin_bottom);
        }

        dialog.getWindow().setAttributes(lp);

        // On gesture navigation the system UI is hidden on the dialog's decor view, which runs
        // after show so the window exists.
        if (Utils.isGestureNavigation(context)) {
            Utils.hideSystemUi(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Shows the dialog and positions it by the two flags.
     */
    public void showPositionedDialog(Context context, boolean isPopLeft, boolean isCenter) {
        if (dialog == null) {
            return;
        }
        dialog.show();

        boolean isMfvSix = isMfvSixLauncher(context);

        Window win = dialog.getWindow();

        // By default the dialog is bottom-centred with the newer launcher and fully centred
        // otherwise. Only popLeft together with center moves it to the left edge.
        int pos = isMfvSix ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                : Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        if (isPopLeft && isCenter) {
            pos = Gravity.LEFT | (isMfvSix ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL);
        }
        win.setGravity(pos);

        if (isMfvSix) {
            win.setWindowAnimations(R.style.PopDialogAnimMfvSix);
        } else {
            win.setWindowAnimations(R.style.PopMenuAnimation);
        }
        // The tablet check runs last, so its animation wins over both launcher-based choices.
        if (Helper.isTablet()) {
            win.setWindowAnimations(R.style.PadDialogAnimation);
        }

        //调整窗口的大小
        WindowManager.LayoutParams lp = win.getAttributes();
        int width = 0;
        // If reading the display metrics throws a NullPointerException, the width comes from the
        // default display instead.
        try {
            width = context.getResources().getDisplayMetrics().widthPixels;
        } catch (NullPointerException e) {
            e.printStackTrace();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            width = wm.getDefaultDisplay().getWidth();
        }

        lp.width = width - context.getResources().getDimensionPixelOffset(R.dimen.pop_dialog_margin_left_right);
        // Width is capped at 344dp. For example, at density 2 the cap is 688px, so a 1032px width
        // becomes 688.
        int maxWidth = ASdipPxSwitch.dip2px(context, 344f);
        if (lp.width > maxWidth) {
            lp.width = maxWidth;
        }

        if (isPopLeft) {
            if (isCenter) {
                // Horizontal offset is half of the gap between half the screen and the dialog
                // width. Width 1080 and lp.width 400 give (540 - 400) / 2 = 70, and the result
                // goes negative once lp.width exceeds width / 2.
                lp.x = (width / 2 - lp.width) / 2;
                lp.y = isMfvSix ? context.getResources().getDimensionPixelOffset(R.dimen.pop_dialog_margin_bottom) : 0;
            } else {
                lp.x = 0;
                lp.y = isMfvSix ? context.getResources().getDimensionPixelOffset(R.dimen.pop_dialog_margin_bottom) : 0;
            }
        } else {
            // When center is true and popLeft is false, lp.x keeps its current window value.
            if (!isCenter) {
                lp.x = 0;
            }
            lp.y = isMfvSix ? context.getResources().getDimensionPixelOffset(R.dimen.pop_dialog_margin_bottom) : 0;
        }

        win.setAttributes(lp);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (dialog != null) {
            dialog.setOnCancelListener(listener);
        }
    }

}
