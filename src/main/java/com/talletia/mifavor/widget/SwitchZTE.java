package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/** The kit's on/off switch. */
public class SwitchZTE extends Switch {
    public SwitchZTE(Context context) {
        super(context);
    }

    public SwitchZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
