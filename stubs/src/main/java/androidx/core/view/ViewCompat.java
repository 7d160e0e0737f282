package androidx.core.view;

import android.view.View;

/** Stand-in for AndroidX core's ViewCompat: hands on to the platform View. */
public class ViewCompat {
    public static final int LAYOUT_DIRECTION_RTL = View.LAYOUT_DIRECTION_RTL;

    public static void setFitsSystemWindows(View v, boolean fits) { v.setFitsSystemWindows(fits); }
    public static void requestApplyInsets(View v) { v.requestApplyInsets(); }
    public static boolean getFitsSystemWindows(View v) { return v.getFitsSystemWindows(); }
    public static int getMinimumHeight(View v) { return v.getMinimumHeight(); }
    public static int getLayoutDirection(View v) { return v.getLayoutDirection(); }
    public static void postInvalidateOnAnimation(View v) { v.postInvalidateOnAnimation(); }
}
