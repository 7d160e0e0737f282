package com.braranor.base.utils;

import android.content.Context;

/**
 * dp to pixels for the screen's density.
 */
public class ASdipPxSwitch {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
