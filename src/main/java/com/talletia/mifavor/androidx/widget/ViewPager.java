package com.talletia.mifavor.androidx.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The kit's ViewPager. */
public class ViewPager extends androidx.viewpager.widget.ViewPager {
    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
