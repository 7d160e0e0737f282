package com.google.android.material.theme;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** Stand-in for Google Material's MaterialComponentsViewInflater: makes the views for inflated tags. */
public class MaterialComponentsViewInflater {
    protected AppCompatButton createButton(Context context, AttributeSet attrs) {
        return new AppCompatButton(context, attrs);
    }
}
