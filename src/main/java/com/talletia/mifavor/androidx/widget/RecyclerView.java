package com.talletia.mifavor.androidx.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The kit's RecyclerView. */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
