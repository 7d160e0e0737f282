/*
 * Shows a dialog message centered when it fits on one line and start-aligned when it wraps.
 * onMeasure measures once to get a layout, picks the alignment from its line count, then measures
 * again. While getLayout is still null, only the first pass runs and the alignment is left
 * unchanged.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class DialogMessage extends TextViewZTE {
    public DialogMessage(Context context) {
        super(context);
    }

    public DialogMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogMessage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if (layout != null) {
            int lineCount = layout.getLineCount();
            Log.d("Z#DialogMessage", "DialogMessage onMeasure lineCount:" + lineCount);
            // multiline text is start-aligned, a single line is centered
            if (lineCount > 1) {
                setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                Log.d("Z#DialogMessage", "set Gravity start. ");
            } else {
                setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                Log.d("Z#DialogMessage", "set Gravity center. ");
            }
            // Measures again so the final size is taken with the alignment just set.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
