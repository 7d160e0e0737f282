package com.talletia.mifavor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import androidx.annotation.StyleRes;

import com.talletia.extres.R;

/**
 * 定制风格的 CheckedTextView
 * 特殊功能：
 * 1、 支持字体缩放
 *  */
public class CheckedTextViewZTE extends CheckedTextView implements FontScaleSupport {
    private static final int[] stateEnabledUnchecked = {android.R.attr.state_enabled, -android.R.attr.state_checked};
    private static final int[] stateEnabledChecked = {android.R.attr.state_enabled, android.R.attr.state_checked};
    private static final int[] stateDisabledUnchecked = {-android.R.attr.state_enabled, -android.R.attr.state_checked};
    private static final int[] stateDisabledChecked = {-android.R.attr.state_enabled, android.R.attr.state_checked};


    private FontScale fontScale = new FontScale();


    public CheckedTextViewZTE(Context context) {
        this(context, null);
    }

    /**
     * Builds a radio-style drawable in code. Disabled-checked uses the drawable as loaded and
     * disabled-unchecked is dimmed. Only the enabled states carry keyframe ids, so transitions
     * animate only between enabled on and off.
     */
    public Drawable getAnimationDrawable()
    {
        AnimatedStateListDrawable asld = new AnimatedStateListDrawable();
        int colorChecked = getContext().getResources().getColor(R.color.mfv_common_rb_on);
        int colorUnCheck = getContext().getResources().getColor(R.color.mfv_common_rb_off);


        Resources resources = getResources();
        // mutate() gives each state its own copy, so the alpha and tint set here do not spread to
        // other drawables loaded from the same resource.
        Drawable rbDrawableDisabledChecked = resources.getDrawable(R.drawable.radio_button_on_common).mutate();
        asld.addState(stateDisabledChecked, rbDrawableDisabledChecked, 0);

        Drawable rbDrawadbleDisableUnChecked = getResources().getDrawable(R.drawable.radio_button_off).mutate();
        // 66 of 255 is about 26% opacity for the disabled unchecked ring.
        rbDrawadbleDisableUnChecked.setAlpha(66);
        rbDrawadbleDisableUnChecked.setTint(colorUnCheck);

        asld.addState(stateDisabledUnchecked,rbDrawadbleDisableUnChecked, 0);

        Drawable rbDrawableEnabledChecked = getResources().getDrawable(R.drawable.radio_button_on_common).mutate();
        asld.addState(stateEnabledChecked, rbDrawableEnabledChecked, R.id.on);

        Drawable rbDrawableEnableUnChecked = getResources().getDrawable(R.drawable.radio_button_off).mutate();
        rbDrawableEnableUnChecked.setAlpha(255);
        rbDrawableEnableUnChecked.setTint(colorUnCheck);
        asld.addState(stateEnabledUnchecked, rbDrawableEnableUnChecked, R.id.off);

        // These casts throw ClassCastException if the resource does not inflate to an
        // AnimatedVectorDrawable. Reversal is off, so each direction needs its own drawable.
        asld.addTransition(R.id.off,  R.id.on,
                (AnimatedVectorDrawable) getContext().getDrawable(R.drawable.radiobuttonoff_on_common), false);
        asld.addTransition(R.id.on, R.id.off,
                (AnimatedVectorDrawable) getContext().getDrawable(R.drawable.radiobuttonon_off_commom), false);
        return asld;
    }

    @Override
    public void setTextAppearance(@StyleRes int resId) {
        super.setTextAppearance(resId);
        // Runs after super, so the font scale is reapplied on top of the text size this appearance
        // just set.
        fontScale.applyTextAppearance(resId);
    }

    /**
     * 构造方法
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public CheckedTextViewZTE(Context context, AttributeSet attrs) {
        // Passing checkedTextViewStyle lets the theme's default style apply to views inflated from
        // XML.
        this(context, attrs, android.R.attr.checkedTextViewStyle);
    }

    /**
     * 构造方法
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *        reference to a style resource that supplies default values for
     *        the view. Can be 0 to not look for defaults.
     */
    public CheckedTextViewZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * 构造方法
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *        reference to a style resource that supplies default values for
     *        the view. Can be 0 to not look for defaults.
     * @param defStyleRes A resource identifier of a style resource that
     *        supplies default values for the view, used only if
     *        defStyleAttr is 0 or can not be found in the theme. Can be 0
     *        to not look for defaults.
     */
    public CheckedTextViewZTE(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The check mark comes from btn_radio_material_anim, not from getAnimationDrawable.
        setCheckMarkDrawable(createRadioCheckDrawable(context.getResources().getColor(R.color.mfv_common_rb_on),
                context.getResources().getColor(R.color.mfv_common_rb_off)));
        // Runs after super, when the text settings from attrs and styles are already applied to
        // the view.
        fontScale.init(this, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 创建 RadioButton 样式的勾选 Drawable，颜色参数未使用
     */
    private Drawable createRadioCheckDrawable(int colorChecked, int colorUnCheck) {
        return getContext().getDrawable(R.drawable.btn_radio_material_anim);

    }

    /**
     * 设置字体缩放
     */
    public void setTextFontScale(int textFontScalar) {
        fontScale.setTextFontScale(textFontScalar);
    }
}
