package androidx.core.view;

import android.view.View;

/** Stand-in for AndroidX core's ViewCompat: hands on to the platform View (short library names). */
public class ViewCompat {
    public static final int LAYOUT_DIRECTION_RTL = View.LAYOUT_DIRECTION_RTL;

    public static void setFitsSystemWindows(View v, boolean fits) { v.setFitsSystemWindows(fits); }
    public static void requestApplyInsets(View v) { v.requestApplyInsets(); }
    /** getFitsSystemWindows */
    public static boolean s(View v) { return v.getFitsSystemWindows(); }
    /** getMinimumHeight */
    public static int w(View v) { return v.getMinimumHeight(); }
    /** getLayoutDirection */
    public static int v(View v) { return v.getLayoutDirection(); }
    /** postInvalidateOnAnimation */
    public static void a0(View v) { v.postInvalidateOnAnimation(); }
}
