/*
 * Makes layout Button tags inflate as a plain AppCompatButton rather than the MaterialButton the
 * Material inflater would create, while keeping its other widget mappings.
 */
package com.talletia.mifavor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.theme.MaterialComponentsViewInflater;

@Keep
public class MifavorComponentsViewInflater extends MaterialComponentsViewInflater {
    @NonNull
    @Override
    protected AppCompatButton createButton(Context context, AttributeSet attrs) {
        return new AppCompatButton(context, attrs);
    }
}
