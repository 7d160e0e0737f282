/*
 * Static helpers for an Activity's window and input: clearing InputMethodManager's references to
 * views of a given context through reflection, guessing whether the soft keyboard is up from the
 * decor view's visible frame, and colouring the system bars. setStatusBarColor resolves a colour
 * resource, uses isLightColor and setDarkStatusIcon to pick the icon shade, and gives the
 * navigation bar the same colour. The helpers keep no state between calls.
 */
package cn.dradaria.cloud.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActivityUtil {

    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // Private field names read by reflection; a name missing on the running platform throws,
        // is caught below, and the loop moves to the next name.
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f = null;
        Object obj_get = null;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                f = imm.getClass().getDeclaredField(param);
                if (f.isAccessible() == false) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    // Only views from destContext are cleared; the first view belonging to another
                    // context ends the loop and later fields stay untouched.
                    if (v_get.getContext() == destContext) {
                        f.set(imm, null);
                    } else {
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public static boolean isSoftKeyBoardShowing(Activity activity) {
        int heightDiff = activity.getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Example: decor height 2400 px and visible frame 1700 px leave 700, which exceeds 480, so
        // the keyboard counts as showing; the threshold is raw pixels, not density-scaled.
        return (heightDiff - rect.height()) > 480;
    }

    @SuppressLint("InlinedApi")
    public static void setDarkStatusIcon(Activity activity, boolean darkStatusIcon) {
        View decorView = activity.getWindow().getDecorView(); //得到当前activity的decorView对象
        if (decorView != null) {
            int vis = decorView.getSystemUiVisibility();
            if (darkStatusIcon) {
                // The light-status-bar flag asks for dark icons, so true here gives dark icons on
                // a light bar.
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; //这个位取反，并于原有位取与
            }
            decorView.setSystemUiVisibility(vis);
        }
    }

    public static void setNavigationBarColorOfNubia(Window window, int color) {
        try {
            // getMethod throws NoSuchMethodException when the window class lacks this method, so
            // that case ends in the catch and the bar keeps its colour.
            Method method = window.getClass().getMethod("setNavigationBarColorOfNubia", Integer.TYPE);
            if (method != null) {
                method.invoke(window, color);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // Translucent status must be cleared and system-bar backgrounds enabled for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The parameter arrives as a colour resource id; from here on it holds the ARGB value that
        // isLightColor and the navigation bar receive.
        color = ContextCompat.getColor(activity, color);
        window.setStatusBarColor(color);
        // Resetting to visible clears any earlier light-status flag before setDarkStatusIcon sets
        // it again below.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        ViewGroup mContentView = (ViewGroup) window.findViewById(android.R.id.content);
        View mRealContentView = mContentView.getChildAt(0);
        if (mRealContentView != null) {
            // The first content child stops padding itself for system bars; requestApplyInsets
            // makes it lay out again with that setting.
            ViewCompat.setFitsSystemWindows(mRealContentView, false);
            ViewCompat.requestApplyInsets(mRealContentView);
        }
        //修改状态栏的字体颜色
        setDarkStatusIcon(activity, isLightColor(color));
        setNavigationBarColor(window, color);
    }

    private static boolean isLightColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // The weights add up to 1, so white gives 1 and counts as light. Grey 128
        // gives about 0.502, so 1 - 0.502 = 0.498 is below 0.5 and it counts as light.
        double luminance = (red * 0.299 + green * 0.587 + blue * 0.114) / 255;
        // Example: pure red (255,0,0) gives 0.299, so 1 - 0.299 = 0.701 is not below 0.5 and red
        // counts as dark, keeping light icons.
        if ((1d - luminance) < 0.5) {
            return true;
        } else {
            return false;
        }
    }

    private static void setNavigationBarColor(Window window, int color) {
        window.setNavigationBarColor(color);
    }
}
