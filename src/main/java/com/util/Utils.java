/*
 * Static Android helpers with no shared state and no required call order: a buffered file copy
 * gated by CommonUtil.isSafePath, reflective reads of vendor feature system properties, cursor
 * column access, screen and system-bar metrics, navigation mode read from framework resources,
 * package lookup, and orientation, string-array and blank-string checks. Both property readers
 * route their key through buildVendorFeatureKey. Most methods return a neutral value (false, 0 or
 * "") instead of throwing when a lookup fails.
 */
package com.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import cn.dradaria.cloud.utils.CommonUtil;

import com.braranor.log.ASlog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class Utils {
    private static final String TAG = "Utils";
    //copy file


    public static boolean copyFile(String oldPath, String newPath) {
        // Returns true only after the whole source has been copied to newPath, which is created or
        // overwritten. Any failure, such as a missing source or a write error, is caught and
        // reported as false.
        try {
            int byteread = 0;
            if (!CommonUtil.isSafePath(oldPath)) {
                return false;
            }
            // The source is opened before newPath is checked, so the rejection branch below must
            // close it itself.
            InputStream inStream = new FileInputStream(oldPath); //读入原文件
            if (!CommonUtil.isSafePath(newPath)) {
                inStream.close();
                return false;
            }
            // try-with-resources closes both streams even when read or write throws, and the outer
            // catch then turns that into false.
            try (InputStream source = inStream; FileOutputStream fs = new FileOutputStream(newPath)) {
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream, which ends the loop. Each pass writes only the
                // byteread bytes filled, so a short last chunk is copied exactly.
                while ((byteread = source.read(buffer)) > 0) {
                    fs.write(buffer, 0, byteread);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //获取boolean 类型系统属性 get system property as boolean.
    public static boolean getSystemBoolean(String key, boolean defaultValue)
            throws IllegalArgumentException {
        // Reads ro.vendor.feature.<key> by reflection on the hidden SystemProperties class and
        // returns defaultValue if the class or method can't be reached. A null key throws
        // NullPointerException in buildVendorFeatureKey, and other unchecked exceptions are not
        // caught here.
        boolean result = defaultValue;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method m = cls.getDeclaredMethod("getBoolean", new Class[]{String.class, Boolean.TYPE});
            // getBoolean is static, so the receiver passed to invoke is ignored. defaultValue is
            // also forwarded, so an unset property yields it.
            result = ((Boolean) m.invoke(cls, new Object[]{buildVendorFeatureKey(key),
                    Boolean.valueOf(defaultValue)}));
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException
                | ClassNotFoundException e) {
            ASlog.errorTagged(TAG, "Failed to invoke SystemProperties.getBoolean(): " + e);
        }
        return result;
    }

    public static String getCursorString(Cursor cursor, String name) {
        // Returns "" when the cursor is null, has no column called name, or holds null there. The
        // cursor must already be positioned on a row.
        String result = "";
        if (!(cursor == null || cursor.getColumnIndex(name) == -1)) {
            String value = cursor.getString(cursor.getColumnIndex(name));
            if (value != null) {
                result = value;
            }
        }
        return result;
    }

    public static int getNavigationBarHeight(Context context) {
        int height = 0;
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the framework has no such dimension, which leaves the
        // result at 0. Otherwise the size is given in pixels.
        int resId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resId > 0) {
            height = resources.getDimensionPixelSize(resId);
        }
        return height;
    }

    public static int getScreenWidth(Context context) {
        // getRealSize fills the full display size, including system bars, in pixels, so the width
        // follows the current rotation.
        Point point = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
        int width = point.x;
        ASlog.debugTagged(TAG, "screenWidth=" + width);
        return width;
    }

    public static int getStatusBarHeight(Context context) {
        int height = 0;
        Resources resources = context.getResources();
        // Same lookup as the navigation bar height, with 0 when the framework dimension is absent.
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            height = resources.getDimensionPixelSize(resId);
        }
        return height;
    }

    //获取字符串类型系统属性 get system property as string.
    public static String getSystemProperty(String key) throws IllegalArgumentException {
        // Same reflective path as getSystemBoolean but without a caller default, so any reflection
        // failure leaves the empty string.
        String result = "";
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method m = cls.getDeclaredMethod("get", String.class);
            result = ((String) m.invoke(cls, buildVendorFeatureKey(key)));
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException
                | ClassNotFoundException e) {
            ASlog.errorTagged(TAG, "Failed to invoke SystemProperties.getString(): " + e);
        }
        return result;
    }

    public static boolean isGestureNavigation(Context context) {
        int mode = -1;
        Resources resources = context.getResources();
        // If the framework lacks this integer, mode stays -1 and the method returns false. Only a
        // stored value of 2 gives true.
        int resId = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
        if (resId > 0) {
            mode = resources.getInteger(resId);
        }
        ASlog.debugTagged(TAG, "isGestureNavigation() mode=" + mode);
        return mode == 2;
    }

    //Check if the application is installed
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package. That exception
            // is printed and leaves packageInfo null, so the result is false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            installed = true;
        }
        return installed;
    }

    public static boolean isLandscape(Context context) {
        boolean isLandscape = false;
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration == null) {
            return false;
        }
        // 2 is Configuration.ORIENTATION_LANDSCAPE and 0 is ORIENTATION_UNDEFINED, so an undefined
        // orientation also counts as landscape.
        if (configuration.orientation == 0 || configuration.orientation == 2) {
            isLandscape = true;
        }
        return isLandscape;
    }

    //strs中是否包含as的字符串
    public static boolean arrayContains(String as, String[] strs) {
        // Null inputs or an empty array are logged and give false. Otherwise the match is exact
        // and case-sensitive, and strs must hold no null element because s.equals is called on
        // each one.
        if (as == null || strs == null || strs.length == 0) {
            ASlog.errorTagged(TAG, "stringContainsOf as="
                    + as + "----strs=" + strs + "----strs.length="
                    + (strs == null ? "null" : String.valueOf(strs.length)));
            return false;
        }
        for (String s : strs) {
            if (s.equals(as)) {
                return true;
            }
        }
        return false;
    }

    private static String buildVendorFeatureKey(String key) {
        // Locale.ENGLISH keeps lowercasing independent of the device locale; for example, "Foo"
        // becomes "ro.vendor.feature.foo".
        return "ro.vendor.feature." + key.toLowerCase(Locale.ENGLISH);
    }

    //隐藏虚拟导航栏
    public static void hideSystemUi(View view) {
        // Replaces the view's whole set of system UI visibility flags, dropping any flags set
        // earlier.
        view.setSystemUiVisibility(5890);
    }

    public static boolean isNotBlank(String value) {
        // trim strips leading and trailing characters up to space, so "  " gives false while " a "
        // gives true.
        return value != null && value.trim().length() > 0;
    }
}
