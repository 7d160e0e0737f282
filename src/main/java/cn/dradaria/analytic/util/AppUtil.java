package cn.dradaria.analytic.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Where the traffic control service lives, and the app's launch time.
 */
public class AppUtil {
    private static long launchTime;

    /** The first launch time seen in this process; later calls return it again. */
    public static synchronized long getLaunchTime(long now) {
        if (launchTime == 0) {
            launchTime = now;
        }
        return launchTime;
    }

    /** 0 when no app hosts the traffic control service, else the host (see getServiceHost). */
    public static int getBinderType(Context context) {
        return getServiceHost(context);
    }

    /**
     * The installed host of the traffic control service: 1 the traffic control app, 2 the push app,
     * 4 the vendor push app; 0 when none is installed.
     */
    public static int getServiceHost(Context context) {
        if (installed(context, "cn.dradaria.trafficcontrol")) {
            return 1;
        }
        if (installed(context, "cn.dradaria.neopush")) {
            return 2;
        }
        if (installed(context, "com.talletia.neopush")) {
            return 4;
        }
        return 0;
    }

    private static boolean installed(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
