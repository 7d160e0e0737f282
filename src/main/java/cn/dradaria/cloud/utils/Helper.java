/*
 * Gathers static device helpers: the current process name, found by matching this pid among
 * running processes; a reflective acquire and release of a platform performance lock; and boolean
 * feature flags read from system properties. The two lock calls share one static Binder token, so
 * a release undoes the lock this class acquired. Each feature check first calls isNewNameSpace to
 * choose between two property names, so every check reads two properties. Failures are logged and
 * swallowed: lookups return null or false, and lock calls simply do nothing.
 */
package cn.dradaria.cloud.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;

import java.lang.reflect.Method;

public class Helper {
    private static final String TAG = "Helper";
    /**
     * Passed as the final long argument of the reflected acquire call; no other code here reads
     * it.
     */
    private static final int CUBE_DURATION = 1800000;
    /**
     * One token for the life of the process: acquire and release both pass it, which is how the
     * release is matched to the earlier acquire.
     */
    private static IBinder mBinderRunning = new Binder();

    public static boolean isSupportPds() {
        return true;
    }
    
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
 
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Returns null if no entry carries this pid or if anything throws, such as a failed
            // service lookup.
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                    .getRunningAppProcesses()) {
 
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void releasePerformanceLock() { /** to make sure compatibility **/
        try {
            String className = "com.talletia.performance.mindsync.MindSyncManager$Trigger";
            Class<?> clazz = Class.forName(className); 
            // Looked up by name on each call so the app still runs where the class is absent; any
            // reflective failure lands in the catch and is only logged.
            Method method = clazz.getMethod("releasePerformanceLock",
                    IBinder.class);

            // The method is static, so Method.invoke ignores the receiver and passing the class
            // itself works.
            method.invoke(clazz, mBinderRunning);
            LogUtil.i(TAG, "releasePerformanceLock success!");
        } catch (Exception e) {
            LogUtil.e(TAG, "releasePerformanceLock exception" + e.getMessage());
        }
    }

    public static void acquirePerformanceLock() { /** to make sure compatibility **/
        try {
            String className = "com.talletia.performance.mindsync.MindSyncManager$Trigger";
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod("acquirePerformanceLock",
                    IBinder.class, String.class, int.class, long.class);

            // Filled from the newer manager class first. Only NoSuchFieldException falls back to
            // the older constants class, while a missing manager class jumps to the outer catch
            // without acquiring.
            String TAG_FOR_NOT_RESTRICTED = null;
            int PERFORMANCE_LOCK_TYPE_NOT_RESTRICTED = 0;
            try { // to make sure compatibility
                String managerClassName = "com.talletia.performance.mindsync.MindSyncManager";
                Class<?> mindSyncManagerClazz = Class.forName(managerClassName);
                TAG_FOR_NOT_RESTRICTED = (String) mindSyncManagerClazz.getField(
                        "TAG_FOR_NOT_RESTRICTED").get(mindSyncManagerClazz);
                PERFORMANCE_LOCK_TYPE_NOT_RESTRICTED = mindSyncManagerClazz
                        .getField("PERFORMANCE_LOCK_TYPE_NOT_RESTRICTED")
                        .getInt(mindSyncManagerClazz);
            } catch (NoSuchFieldException e) {
                LogUtil.e(TAG,
                        "acquirePerformanceLock new plan get tag and type failed, so try old plan.");
                String constantsClassName = "com.talletia.os.perf.CubeConstants";
                Class<?> cubeConstantsClazz = Class.forName(constantsClassName);
                TAG_FOR_NOT_RESTRICTED = (String) cubeConstantsClazz.getField(
                        "TAG_FOR_NOT_RESTRICTED").get(cubeConstantsClazz);
                PERFORMANCE_LOCK_TYPE_NOT_RESTRICTED = cubeConstantsClazz.getField(
                        "PERFORMANCE_LOCK_TYPE_NOT_RESTRICTED").getInt(cubeConstantsClazz);
            }

            LogUtil.i(TAG, "acquirePerformanceLock tag="
                    + TAG_FOR_NOT_RESTRICTED + ",type="
                    + PERFORMANCE_LOCK_TYPE_NOT_RESTRICTED);

            // Argument order must match the signature given to getMethod: token, tag, type,
            // duration.
            method.invoke(clazz, mBinderRunning, TAG_FOR_NOT_RESTRICTED,
                    PERFORMANCE_LOCK_TYPE_NOT_RESTRICTED, CUBE_DURATION);
            LogUtil.i(TAG, "acquirePerformanceLock success! tag="
                    + TAG_FOR_NOT_RESTRICTED + ",type="
                    + PERFORMANCE_LOCK_TYPE_NOT_RESTRICTED);
        } catch (Exception e) {
            LogUtil.e(TAG, "acquirePerformanceLock failed!  " + e);

        }
    }

    public static boolean isNewNameSpace() {
        String result = "";
        try {
            // SystemProperties is reached by reflection; a reflective failure leaves result empty,
            // which yields false.
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getGeminiSupport = classType.getMethod("get", new Class[] { String.class, String.class });
            result = (String) getGeminiSupport.invoke(null, "ro.vendor.feature.new_prop_namespace", "false");
        } catch (Exception e) {
            LogUtil.e(TAG, "isNewNameSpace Exception");
            e.printStackTrace();
        }
        // Only the exact string true counts; the default false, an empty result or any other value
        // all give false.
        boolean isNew =  "true".equals(result) ;
        LogUtil.e(TAG, "isNewNameSpace:"+isNew +"--re:" +result);
        return isNew;
    }
    public static boolean isCtaSupport() {
        String prop = "ro.feature.zte_feature_cta_support";
        // The vendor-prefixed name is used when isNewNameSpace returns true; otherwise the plain
        // feature name is read.
        if (isNewNameSpace()) {
            prop = "ro.vendor.feature.zte_feature_cta_support";
        } 
        String value = "";
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getGeminiSupport = classType.getMethod("get", new Class[] { String.class, String.class });
            // An unset property returns the default false, so absence and failure both end as
            // false.
            value = (String) getGeminiSupport.invoke(null, prop, "false");
        } catch (Exception e) {
            LogUtil.e(TAG, "isCtaSupport exception" + e.getMessage());
        }
        boolean isCtaSupport = "true".equals(value);
        LogUtil.e(TAG, "isCtaSupport:"+isCtaSupport);
        return isCtaSupport;
    }

    public static boolean isTablet() {
        String prop = "ro.feature.zte_tablet_enable";
        // Same two-name choice as isCtaSupport.
        if (isNewNameSpace()) {
            prop = "ro.vendor.feature.zte_tablet_enable";
        } 
        String value = "";
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getGeminiSupport = classType.getMethod("get", new Class[] { String.class, String.class });
            value = (String) getGeminiSupport.invoke(null, prop, "false");
        } catch (Exception e) {
            LogUtil.e(TAG, "isTablet exception");
            e.printStackTrace();
        }
        boolean isTablet = "true".equals(value);
        LogUtil.e(TAG, "isTablet:"+isTablet);
        return isTablet;
    }
    public static boolean isZTESystemNubiaBrand() {
        String prop = "ro.feature.zte_feature_nubia_brand";
        if (isNewNameSpace()) {
            prop = "ro.vendor.feature.zte_feature_nubia_brand";
        } 
        String value = "";
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getGeminiSupport = classType.getMethod("get", new Class[] { String.class, String.class });
            value = (String) getGeminiSupport.invoke(null, prop, "false");
        } catch (Exception e) {
            LogUtil.e(TAG, "isNubiaBrandFeature exception");
            e.printStackTrace();
        }
        boolean isNubiaBrand = "true".equals(value);
        LogUtil.e(TAG, "isNubiaBrandFeature:"+isNubiaBrand);
       return isNubiaBrand;
    }
    
}
