package com.talletia.mifavor.utils;

import android.content.Context;
import android.graphics.Paint;

import com.talletia.extres.R;

/** Text measures for the sink title behaviours. */
public class SinkUtils {
    private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Height in pixels of one line of text at the given size in pixels. */
    public static synchronized int getTextHeight(float textSize) {
        PAINT.setTextSize(textSize);
        Paint.FontMetricsInt fm = PAINT.getFontMetricsInt();
        return fm.bottom - fm.top;
    }

    public static int getLineHeight(float textSize) {
        return getTextHeight(textSize);
    }

    public static synchronized float measureTextWidth(String text, float textSize) {
        if (text == null) return 0f;
        PAINT.setTextSize(textSize);
        return PAINT.measureText(text);
    }

    /** Room for a page title: the screen width less the title's start and end padding. */
    public static int getTitleWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels
                - 2 * context.getResources().getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
    }
}
