/*
 * Lets a maximum height cap how tall the layout measures.
 */
package com.braranor.share.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * {@link LinearLayout} whose measured height is limited by {@link #setMaxHeight(int)}.
 */
public class MaxHeightLinearLayout extends LinearLayout {

    private int maxHeight;

    public MaxHeightLinearLayout(Context context) {
        super(context);
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A positive maxHeight replaces the parent's height spec with AT_MOST maxHeight, so a cap
        // of 600 limits the layout to 600px whatever the parent allows. A value of 0 or less
        // passes the parent spec through.
        int hms = maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, hms);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // A layout pass is requested so the new cap takes effect on the next measure.
        requestLayout();
    }
}
