package com.braranor.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container around a file list that shows its content, loading or empty state.
 */
public class MultiStateView extends FrameLayout {
    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
