package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The kit's list view, as the list fragments use it. */
public class ListView extends ListViewMFV {
    public ListView(Context context) {
        super(context);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
