/*
 * Builds a confirm dialog from an inflated layout and shows it through DialogUtils, choosing
 * background, gravity and window size by device type, launcher version and orientation. Calls must
 * go create or createDefault, then the title, message, content and button setters, then build; the
 * setters write into views bound during initDialog. Each button role has a plain and a coloured
 * Button that always get the same text and listener, and setCancelable and
 * setCanceledOnTouchOutside choose which one shows. While initialised the object is subscribed on
 * EventBus, so a rotation event rebuilds a showing dialog; dismiss unsubscribes it and drops the
 * context.
 */
package com.braranor.share.ui.widget.mfv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.base.Helper;
import com.braranor.base.R;
import com.braranor.log.ASlog;
import com.braranor.share.ui.widget.CustomDialog;
import com.braranor.share.ui.widget.DialogUtils;
import com.util.PlatformInfo;
import com.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomDialogMfv extends CustomDialog {

    /**
     * Owns the underlying dialog window and is created fresh in initDialog.
     */
    private DialogUtils dialogUtils;
    /**
     * Set by initDialog and cleared by dismiss, so build and the sizing listeners need a dialog
     * that has not been dismissed.
     */
    private Context context;
    private View rootView;
    private TextView titleView;
    private View dividerView;
    private TextView messageView;
    /**
     * Containers for the positive and negative buttons; their visibility decides whether the
     * divider may be shown.
     */
    private RelativeLayout successLayout;
    private RelativeLayout cancelLayout;
    /**
     * Each role has a plain and a coloured button, and the setters keep both in step so switching
     * between them loses no text or listener.
     */
    private Button successButton;
    private Button colorSuccessButton;
    private Button cancelButton;
    private Button colorCancelButton;
    private FrameLayout customContainer;

    /**
     * Set at the end of build and cleared by dismiss; isShowing reports this flag rather than
     * asking the window.
     */
    private boolean shown;

    /**
     * Returns the usable height in pixels: the real display height, which includes the system
     * bars, minus the status and navigation bar heights. Example: real 2400, status 80 and
     * navigation 120 give 2200.
     */
    private int getScreenHeight() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
        int realHeight = outMetrics.heightPixels;
        int statusBarHeight = Utils.getStatusBarHeight(context);
        int naviBarHeight = Utils.getNavigationBarHeight(context);
        ASlog.debugTagged("CustomDialogMfv", "screenHeight=" + realHeight + ", statusBarHeight=" + statusBarHeight + ", " + "NavigationBarHeight=" + naviBarHeight);
        return realHeight - statusBarHeight - naviBarHeight;
    }

    /**
     * True only when the launcher package is installed and its versionCode is 60000 or more; a
     * missing package, a null info or a lower version all give false.
     */
    private boolean isMifavorLauncherAtLeast60(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo("com.talletia.mifavor.launcher", 0);
            if (pi == null) {
                return false;
            }
            if (pi.versionCode >= 60000) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Passing false always hides the divider. Passing true shows it only if neither button
     * container is known to be hidden; if either exists and is not VISIBLE, the divider keeps
     * whatever state it had. Example: while the negative container is still GONE,
     * setPositiveButton leaves the divider as it was.
     */
    private void setButtonDividerVisible(boolean bVisible) {
        if (!bVisible) {
            dividerView.setVisibility(View.GONE);
        } else if (successLayout != null && successLayout.getVisibility() != View.VISIBLE) {
        } else if (cancelLayout != null && cancelLayout.getVisibility() != View.VISIBLE) {
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undefined orientation (0) is counted as landscape along with ORIENTATION_LANDSCAPE (2); a
     * null configuration counts as portrait.
     */
    protected boolean isLandscapeOrientation(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration == null) {
            return false;
        }
        if (configuration.orientation == 0) {
            return true;
        }
        return configuration.orientation == 2;
    }

    /**
     * Must run before any setter or build, since it binds every view field and creates
     * dialogUtils. It registers this object on EventBus, and EventBus rejects a second
     * registration of the same subscriber, so it should not run again before dismiss.
     */
    public CustomDialogMfv initDialog(Context context, int gravity, boolean cancelable) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.framework_confirm_dialog, null);
        // Tablets get the pad background, phones with a recent launcher the alternative one, and
        // all others the default; if setting a resource throws, the layout's own background stays.
        try {
            if (Helper.isTablet()) {
                rootView.setBackgroundResource(R.drawable.pad_dialog_drawable_framework_zte);
            } else if (isMifavorLauncherAtLeast60(context)) {
                rootView.setBackgroundResource(R.drawable.dialog_drawable_framework_zte);
            } else {
                rootView.setBackgroundResource(R.drawable.framework_confirm_dialog_bg);
            }
        } catch (Exception e) {
        }
        titleView = (TextView) rootView.findViewById(R.id.confirm_dialog_prompt);
        dividerView = rootView.findViewById(R.id.button_divider);
        messageView = (TextView) rootView.findViewById(R.id.confirm_dialog_content);
        successLayout = (RelativeLayout) rootView.findViewById(R.id.confirm_dialog_success_re);
        cancelLayout = (RelativeLayout) rootView.findViewById(R.id.confirm_dialog_cancel_re);
        successButton = (Button) rootView.findViewById(R.id.confirm_dialog_success);
        colorSuccessButton = (Button) rootView.findViewById(R.id.confirm_dialog_color_success);
        cancelButton = (Button) rootView.findViewById(R.id.confirm_dialog_cancel);
        colorCancelButton = (Button) rootView.findViewById(R.id.confirm_dialog_color_cancel);
        customContainer = (FrameLayout) rootView.findViewById(R.id.confirm_dialog_custom);
        dialogUtils = new DialogUtils();
        // Hands the inflated layout, gravity and cancelable flag to DialogUtils; the window is
        // sized and shown later by build.
        dialogUtils.showPopMenuSimple(context, rootView, gravity, cancelable);
        // Default cancel handling goes through dismiss so the shown flag, context and EventBus
        // registration are reset too; setOnCancelListener replaces this handler.
        dialogUtils.setOnCancelListener(di -> dismiss());
        EventBus.getDefault().register(this);
        return this;
    }

    @Override
    public void dismiss() {
        // Cleared first so isShowing reports false even when closing the window fails below.
        shown = false;
        try {
            dialogUtils.dismissDialog();
        } catch (Exception e) {
            ASlog.errorThrowable("dismissDialog occurs error,", e);
        }
        // With the context dropped, build and the layout listeners cannot run again without a new
        // create.
        if (context != null) {
            context = null;
        }
        // Stops rotation events from rebuilding a dismissed dialog.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean isShowing() {
        return shown;
    }

    @Override
    public CustomDialog createDefault(Context context) {
        return create(context, true);
    }

    /**
     * Phones with a launcher at or above the version threshold get a bottom-anchored dialog;
     * tablets and all other phones get a centred one.
     */
    @Override
    public CustomDialog create(Context context, boolean cancelable) {
        int gravity;
        if (!Helper.isTablet() && isMifavorLauncherAtLeast60(context)) {
            gravity = Gravity.BOTTOM;
        } else {
            gravity = Gravity.CENTER;
        }
        return this.initDialog(context, gravity, cancelable);
    }

    @Override
    public void setCloseVisible(boolean show) {
        // Maps to the window's cancel-on-outside-touch flag, not to any close button view.
        dialogUtils.setCanceledOnTouchOutside(show);
    }

    @Override
    public CustomDialog setTitleRes(int titleRes) {
        // A resource id always makes the title visible, while setTitle hides it for null.
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(titleRes);
        return this;
    }

    @Override
    public CustomDialog setTitle(CharSequence title) {
        if (title == null) {
            titleView.setVisibility(View.GONE);
            return this;
        }

        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    @Override
    public CustomDialog setMessageRes(int messageRes) {
        messageView.setText(messageRes);
        return this;
    }

    @Override
    public CustomDialog setMessage(CharSequence msg) {
        messageView.setText(msg);
        return this;
    }

    @Override
    public CustomDialog setContentView(View viewCustom) {
        // Each call adds another child to the container, and the text message is hidden once
        // custom content is present.
        customContainer.addView(viewCustom);
        customContainer.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        return this;
    }

    @Override
    public CustomDialog setOnCancelListener(View.OnClickListener listener) {
        // A null listener keeps the earlier cancel handler. Otherwise the listener runs first and
        // dismiss follows, so the same clean-up happens as with the default handler.
        if (listener != null) {
            dialogUtils.setOnCancelListener(di -> {
                invokeListener(listener, di);
                dismiss();
            });
        }
        return this;
    }

    @Override
    public CustomDialog setNegativeButton(int textId, View.OnClickListener listener) {
        // Both the plain and coloured negative buttons get the text and listener, whichever one
        // setCancelable leaves visible.
        cancelLayout.setVisibility(View.VISIBLE);
        cancelButton.setText(textId);
        colorCancelButton.setText(textId);
        cancelButton.setOnClickListener(listener);
        colorCancelButton.setOnClickListener(listener);
        // The negative container was made visible just above, so the divider appears once the
        // positive container is visible as well.
        setButtonDividerVisible(true);
        return this;
    }

    @Override
    public CustomDialog setNegativeButtonText(CharSequence text, View.OnClickListener listener) {
        cancelLayout.setVisibility(View.VISIBLE);
        cancelButton.setText(text);
        colorCancelButton.setText(text);
        cancelButton.setOnClickListener(listener);
        colorCancelButton.setOnClickListener(listener);
        setButtonDividerVisible(true);
        return this;
    }

    @Override
    public CustomDialog setPositiveButton(int textId, View.OnClickListener listener) {
        // Mirrors the negative setter: both success buttons are filled so
        // setCanceledOnTouchOutside can switch between them.
        successLayout.setVisibility(View.VISIBLE);
        successButton.setText(textId);
        colorSuccessButton.setText(textId);
        successButton.setOnClickListener(listener);
        colorSuccessButton.setOnClickListener(listener);
        setButtonDividerVisible(true);
        return this;
    }

    @Override
    public CustomDialog setPositiveButtonText(CharSequence text, View.OnClickListener listener) {
        successLayout.setVisibility(View.VISIBLE);
        successButton.setText(text);
        colorSuccessButton.setText(text);
        successButton.setOnClickListener(listener);
        colorSuccessButton.setOnClickListener(listener);
        setButtonDividerVisible(true);
        return this;
    }

    /**
     * Consumes back key presses by returning true for KEYCODE_BACK and false for every other key.
     */
    DialogInterface.OnKeyListener onKeyListener = (dialog, keyCode, event) -> isBackKey(dialog, keyCode, event);

    /**
     * Closes the window through DialogUtils directly, without the flag, context and EventBus reset
     * that dismiss performs.
     */
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialogUtils.dismissDialog();
        }
    };

    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return false;
        }
    }

    @Override
    public CustomDialog setCancelable(boolean flag) {
        // Here the flag only swaps visible buttons. True shows the coloured cancel button and
        // hides the plain cancel button and the divider. False reverses this and reapplies the
        // divider rule.
        if (flag) {
            colorCancelButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            setButtonDividerVisible(false);
        } else {
            colorCancelButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            setButtonDividerVisible(true);
        }
        return this;
    }

    @Override
    public CustomDialog setCanceledOnTouchOutside(boolean flag) {
        // Here the flag only selects the visible success button: true shows the coloured one and
        // hides the plain one and the divider; false reverses this and reapplies the divider rule.
        if (flag) {
            colorSuccessButton.setVisibility(View.VISIBLE);
            successButton.setVisibility(View.GONE);
            setButtonDividerVisible(false);
        } else {
            colorSuccessButton.setVisibility(View.GONE);
            successButton.setVisibility(View.VISIBLE);
            setButtonDividerVisible(true);
        }
        return this;
    }

    /**
     * The listener always receives a null View, so handlers must not rely on that argument.
     */
    private static void invokeListener(View.OnClickListener listener, DialogInterface dialog) {
        listener.onClick(null);
    }

    @Override
    public CustomDialog setLayoutRes(int layoutRes) {
        // The argument goes to setTextColor, so it is applied as a colour value to the plain
        // success button's text.
        successButton.setTextColor(layoutRes);
        return this;
    }

    private boolean isDisplayModeEnabled(Context context) {
        return PlatformInfo.isDisplayModeEnabled(context);
    }

    private boolean isDisplayModeActive(Context context) {
        return PlatformInfo.isDisplayModeActive(context);
    }

    /**
     * Delivered on the main thread. Ignored before initDialog and while the window is not showing;
     * otherwise build runs again to resize the window for the new orientation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtRotateScreen(EvtRotateScreen evtRotateScreen) {
        if (dialogUtils == null) {
            return;
        }
        if (!dialogUtils.isShowing()) {
            return;
        }
        build();
    }

    @Override
    public CustomDialog build() {
        if (isDisplayModeEnabled(context)) {
            dialogUtils.showPositionedDialog(context, isDisplayModeActive(context), isLandscapeOrientation(context));
        } else {
            dialogUtils.showDialogSized(context, isLandscapeOrientation(context));
        }
        // Tablets get a fixed width from resources and a content-wrapped height.
        if (Helper.isTablet()) {
            WindowManager.LayoutParams params = dialogUtils.dialog.getWindow().getAttributes();
            params.width = context.getResources().getDimensionPixelSize(R.dimen.customdialog_tablet_width);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogUtils.dialog.getWindow().setAttributes(params);
        }
        // Once the message wraps to more than one line its gravity is reset to NO_GRAVITY. This
        // listener stays attached, and every build call adds another one.
        messageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = messageView.getLineCount();
                if (height > 1) {
                    messageView.setGravity(Gravity.NO_GRAVITY);
                }
            }
        });
        // Caps the window height from the custom container's measured height. Phones in landscape
        // are skipped and the listener stays attached for later layouts; in every other case it
        // removes itself after one pass.
        customContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View windowView, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (Helper.isTablet() || !isLandscapeOrientation(context)) {
                    WindowManager.LayoutParams params = dialogUtils.dialog.getWindow().getAttributes();
                    if (Helper.isTablet()) {
                        params.width = context.getResources().getDimensionPixelSize(R.dimen.customdialog_tablet_width);
                    }
                    int maxHeight;
                    if (Helper.isTablet()) {
                        // Tablets allow three quarters of the usable height; for example, 2200
                        // usable pixels give 1650.
                        maxHeight = (int) (getScreenHeight() * 0.75f);
                    } else {
                        // Phones allow the usable height minus one small top margin.
                        maxHeight = getScreenHeight() - context.getResources().getDimensionPixelSize(R.dimen.marginTop_8);
                    }
                    Resources resources = context.getResources();
                    int titleHeight = resources.getDimensionPixelSize(R.dimen.actionbar_height);

                    // Button row height is the action bar height plus the button padding on both
                    // sides.
                    int buttonHeight = context.getResources().getDimensionPixelSize(R.dimen.actionbar_height) + context.getResources().getDimensionPixelSize(R.dimen.mfvc_btn_paddding) * 2;

                    int paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.mfvc_dialog_padding_bottom);
                    // Cap the window height when the custom content would not fit on screen
                    int totalHeight = titleHeight + windowView.getHeight() + buttonHeight + paddingBottom;
                    // Example: title 112, container 1500, buttons 150 and padding 40 give 1802,
                    // which against a cap of 1650 fixes the window at 1650; a total of 1500 would
                    // keep WRAP_CONTENT.
                    params.height = totalHeight >= maxHeight ? maxHeight : WindowManager.LayoutParams.WRAP_CONTENT;
                    dialogUtils.dialog.getWindow().setAttributes(params);
                    customContainer.removeOnLayoutChangeListener(this);
                }
            }
        });
        // Set only after the window has been shown and sized, so isShowing stays false if anything
        // above throws.
        shown = true;
        return this;
    }
}
