package com.talletia.mifavor.widget;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Keeps a text view's size at its base size (from attributes or a text appearance) times a font
 * scale in percent.
 */
public class FontScale {
    private TextView view;
    private float baseSize;
    private int scale = 100;

    public void init(TextView view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.view = view;
        baseSize = view.getTextSize();
    }

    /** The appearance just set gives the new base size if it has one; the scale is applied on top. */
    public void applyTextAppearance(int resId) {
        if (view == null) return;
        TypedArray a = view.getContext().obtainStyledAttributes(resId, new int[] {android.R.attr.textSize});
        boolean hasSize = a.hasValue(0);
        a.recycle();
        if (hasSize) baseSize = view.getTextSize();
        apply();
    }

    public void setTextFontScale(int textFontScalar) {
        scale = textFontScalar;
        apply();
    }

    private void apply() {
        if (view != null && scale > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * scale / 100f);
        }
    }
}
