/*
 * A multi-select CheckedTextView whose check mark animates between unchecked and checked. Each
 * constructor builds an AnimatedStateListDrawable with four static states covering enabled or
 * disabled and checked or unchecked. It adds two eight-frame bitmap animations for the transitions
 * between the enabled states. The checked color comes from the caller; the unchecked color is read
 * from resources.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.talletia.extres.R;

/**
 * 多选 CheckedTextView，选中状态切换带动画效果
 */
public class CheckedTextViewMutiZTE extends CheckedTextView {
    /**
     * A negative attribute id means that state must be absent, so each array matches exactly one
     * enabled and checked combination.
     */
    private static final int[] stateEnabledUnchecked = {android.R.attr.state_enabled, -android.R.attr.state_checked};
    private static final int[] stateEnabledChecked = {android.R.attr.state_enabled, android.R.attr.state_checked};
    private static final int[] stateDisabledUnchecked = {-android.R.attr.state_enabled, -android.R.attr.state_checked};
    private static final int[] stateDisabledChecked = {-android.R.attr.state_enabled, android.R.attr.state_checked};

    /**
     * 多选 CheckedTextView，选中状态切换带动画效果
     */
    public CheckedTextViewMutiZTE(Context context) {
        super(context);
        // Each instance gets its own drawable, so states and animation progress are not shared
        // between views.
        setCheckMarkDrawable(createCheckDrawable(context.getResources().getColor(R.color.mfv_common_cb_on)));
    }

    /**
     * 创建带动画效果的 checkbox Drawable
     */
    private Drawable createCheckDrawable(int checkOnColor) {
        int colorUnCheck = getResources().getColor(R.color.mfv_common_cb_off);
        AnimatedStateListDrawable asld = new AnimatedStateListDrawable();
        Resources resources = getResources();
        BitmapDrawable checkboxDisabledChecked =
                (BitmapDrawable) resources.getDrawable(R.drawable.btn_check_to_on_mtrl_007).mutate();
        // Alpha is on a 0 to 255 scale; the disabled states use a low value, while the enabled
        // ones below use full opacity.
        checkboxDisabledChecked.setAlpha(31);
        checkboxDisabledChecked.setTint(checkOnColor);
        // Id 0 gives the state no key, so no transition can start from or end at a disabled state
        // and switching to one is immediate.
        asld.addState(stateDisabledChecked, checkboxDisabledChecked, 0);

        BitmapDrawable checkboxDisabledUnChecked =
                (BitmapDrawable) getResources().getDrawable(R.drawable.btn_check_to_on_mtrl_000).mutate();
        checkboxDisabledUnChecked.setAlpha(31);
        checkboxDisabledUnChecked.setTint(colorUnCheck);

        asld.addState(stateDisabledUnchecked, checkboxDisabledUnChecked, 0);

        BitmapDrawable checkboxEnabledChecked =
                (BitmapDrawable) getResources().getDrawable(R.drawable.btn_check_to_on_mtrl_007);
        checkboxEnabledChecked.setAlpha(255);
        checkboxEnabledChecked.setTint(checkOnColor);
        // The R.id.on and R.id.off keys link these enabled states to the transitions added below.
        asld.addState(stateEnabledChecked, checkboxEnabledChecked, R.id.on);

        BitmapDrawable checkboxEnabledUnChecked =
                (BitmapDrawable) getResources().getDrawable(R.drawable.btn_check_to_on_mtrl_000);
        checkboxEnabledUnChecked.setAlpha(255);
        checkboxEnabledUnChecked.setTint(colorUnCheck);
        asld.addState(stateEnabledUnchecked, checkboxEnabledUnChecked, R.id.off);
        // The eight frames each last 15 ms, so a transition takes 120 ms. Frames 000 to 003 get
        // the unchecked color and 004 to 007 the checked color, so the color flips halfway
        // through.
        AnimationDrawable animationDrawableOn = new AnimationDrawable();

        //总共八帧
        BitmapDrawable checkbox0 = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_check_to_on_mtrl_000);
        checkbox0.setTint(colorUnCheck);
        animationDrawableOn.addFrame(checkbox0, 15);

        BitmapDrawable checkbox1 = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_check_to_on_mtrl_001);
        checkbox1.setTint(colorUnCheck);
        animationDrawableOn.addFrame(checkbox1, 15);

        BitmapDrawable checkbox2 = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_check_to_on_mtrl_002);
        checkbox2.setTint(colorUnCheck);
        animationDrawableOn.addFrame(checkbox2, 15);

        BitmapDrawable checkbox3 = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_check_to_on_mtrl_003);
        checkbox3.setTint(colorUnCheck);
        animationDrawableOn.addFrame(checkbox3, 15);

        BitmapDrawable checkbox4 = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_check_to_on_mtrl_004);
        checkbox4.setTint(checkOnColor);
        animationDrawableOn.addFrame(checkbox4,15);

        BitmapDrawable checkbox5 = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_check_to_on_mtrl_005);
        checkbox5.setTint(checkOnColor);
        animationDrawableOn.addFrame(checkbox5,15);

        BitmapDrawable checkbox6 = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_check_to_on_mtrl_006);
        checkbox6.setTint(checkOnColor);
        animationDrawableOn.addFrame(checkbox6,15);

        BitmapDrawable checkbox7 = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_check_to_on_mtrl_007);
        checkbox7.setTint(checkOnColor);
        animationDrawableOn.addFrame(checkbox7,15);

        // Reversible is false, so off to on plays only this animation and the reverse direction
        // needs its own.
        asld.addTransition(R.id.off, R.id.on,animationDrawableOn, false);

        // The off animation reuses the same eight frame objects in reverse order. Each re-applied
        // tint matches the one set earlier, so the shared frames look the same in both animations.
        AnimationDrawable animationDrawableOff = new AnimationDrawable();
            //逆序

        checkbox7.setTint(checkOnColor);
        animationDrawableOff.addFrame(checkbox7, 15);

        checkbox6.setTint(checkOnColor);
        animationDrawableOff.addFrame(checkbox6, 15);
        checkbox5.setTint(checkOnColor);
        animationDrawableOff.addFrame(checkbox5,15);
        checkbox4.setTint(checkOnColor);
        animationDrawableOff.addFrame(checkbox4,15);
        checkbox3.setTint(colorUnCheck);
        animationDrawableOff.addFrame(checkbox3,15);

        checkbox2.setTint(colorUnCheck);
        animationDrawableOff.addFrame(checkbox2, 15);
        checkbox1.setTint(colorUnCheck);
        animationDrawableOff.addFrame(checkbox1,15);
        checkbox0.setTint(colorUnCheck);
        animationDrawableOff.addFrame(checkbox0,15);
        // It runs on to off, from the checked frame 007 back to the unchecked frame 000.
        asld.addTransition(R.id.on,  R.id.off, animationDrawableOff, false);
        return asld;
    }
    /**
     * Same setup as the one-argument constructor; the check mark drawable set here replaces any
     * check mark given in the XML attributes.
     */
    public CheckedTextViewMutiZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCheckMarkDrawable(createCheckDrawable(context.getResources().getColor(R.color.mfv_common_cb_on)));
    }

    public CheckedTextViewMutiZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCheckMarkDrawable(createCheckDrawable(context.getResources().getColor(R.color.mfv_common_cb_on)));
    }
}
