package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The kit's TextView, with font scaling. */
public class TextViewZTE extends TextView implements FontScaleSupport {
    private final FontScale fontScale = new FontScale();

    public TextViewZTE(Context context) {
        this(context, null);
    }

    public TextViewZTE(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fontScale.init(this, attrs, defStyleAttr, 0);
    }

    @Override
    public void setTextAppearance(int resId) {
        super.setTextAppearance(resId);
        fontScale.applyTextAppearance(resId);
    }

    public void setTextFontScale(int textFontScalar) {
        fontScale.setTextFontScale(textFontScalar);
    }
}
