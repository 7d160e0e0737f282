package cn.dradaria.cloud.utils;

import android.os.Build;
import android.text.TextUtils;

public class CommonUtil {
    /**
     * A path is safe when it is not empty and no segment of it climbs up ("..").
     */
    public static boolean isSafePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True on the maker's own ROM, told by the build's brand.
     */
    public static boolean isZteRom() {
        return "zte".equalsIgnoreCase(Build.BRAND) || "zte".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
