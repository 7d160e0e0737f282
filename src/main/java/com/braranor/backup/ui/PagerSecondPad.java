package com.braranor.backup.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.talletia.mifavor.widget.PagerSecond;

/**
 * The tab bar of a pager as laid out on tablets.
 */
public class PagerSecondPad extends PagerSecond {
    public PagerSecondPad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshLayout() {
        requestLayout();
    }
}
