package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Effect layer of the bottom bar; it draws nothing of its own. */
public class RealtimeEffectView extends View {
    public RealtimeEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
