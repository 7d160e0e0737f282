package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The kit's horizontal progress bar (0..max). */
public class ColorProgressBarZTE extends ProgressBar {
    public ColorProgressBarZTE(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }
}
