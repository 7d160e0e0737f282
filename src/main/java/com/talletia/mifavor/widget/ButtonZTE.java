/*
 * A Button subclass that sets up font scaling through a FontScale helper and can turn off forced
 * dark mode. The constructors funnel into the four-argument one, and text appearance changes are
 * passed on to the helper.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

/**
 * 定制风格的Button
 * 功能：添加支持字体缩放
 *  */
public class ButtonZTE extends Button implements FontScaleSupport {

    /**
     * Holds the font scaling state for this view; init must run in the constructor before
     * setTextAppearance or setTextFontScale are used.
     */
    private FontScale fontScale = new FontScale();

    /**
     * 定制风格 Button
     */
    public ButtonZTE(Context context) {
        this(context, null);
    }

    @Override
    public void setTextAppearance(@StyleRes int resId) {
        super.setTextAppearance(resId);
        // Runs after super so the helper can adjust the size the style has just applied.
        fontScale.applyTextAppearance(resId);
    }

    /**
     * 定制风格按钮
     */
    public ButtonZTE(Context context, AttributeSet attrs) {
        // Passing the platform buttonStyle attribute gives the default button look when inflated
        // from XML.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    /**
     * 定制风格按钮
     */
    public ButtonZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * 定制风格按钮
     */
    public ButtonZTE(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        fontScale.init(this, attrs, defStyleAttr, defStyleRes);

        // The call is made only when Utils.supportsForceDark is true, since setForceDarkAllowed
        // exists only from API 29.
        if (Utils.supportsForceDark) {
            // 禁止 dark mode
            this.setForceDarkAllowed(false);
        }
    }

    /**
     * 设置字体缩放
     */
    public void setTextFontScale(int textFontScalar) {
        fontScale.setTextFontScale(textFontScalar);
    }
}
