package com.talletia.mifavor.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;

public class Utils {
    /** View.setForceDarkAllowed exists from API 29. */
    public static final boolean supportsForceDark = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    /** True when the system animator scale is 0 (animations off in the developer settings). */
    public static boolean isAnimationDisabled() {
        return !ValueAnimator.areAnimatorsEnabled();
    }

    public static int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
