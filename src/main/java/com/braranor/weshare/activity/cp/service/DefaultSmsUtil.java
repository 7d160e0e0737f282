/*
 * Helps the app take over and later give back the default SMS role. A static initializer probes,
 * by reflection on the internal SmsApplication class, whether getDefaultSmsApplication exists, and
 * that cached flag gates restoreSmsComponents and isDefaultSmsApp. A role request first enables
 * four components (an activity, two receivers and a service), records the current default SMS
 * package in previousSmsPackage, then launches a settings activity; restoreSmsComponents disables
 * the components again. Failures in reflection or component changes are logged and become null,
 * false or no-op results.
 */
package com.braranor.weshare.activity.cp.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.Method;

@SuppressWarnings("deprecation")
public class DefaultSmsUtil {
    private static boolean smsApiSupported;
    private static String previousSmsPackage = null;

    static {
        // Computed once when the class loads, so isSmsApiSupported only returns the cached flag.
        smsApiSupported = detectSmsApi();
    }

    /**
     * Disables the SMS components again if the API is supported.
     */
    public static void restoreSmsComponents(Context activity) {
        // On platforms without the API the components are left in whatever state they have.
        if (!isSmsApiSupported())
            return;

        setSmsComponentsEnabled(activity, false);
    }

    public static String getDefaultSmsPackage(final Context activity) {

        try {
            // The class is internal to the platform, so it is reached only by reflection; any
            // failure falls through to the final return null.
            Class<?> selector = Class.forName("com.android.internal.telephony.SmsApplication");
            ComponentName appName = null;
            Method method = selector.getMethod("getDefaultSmsApplication",
                    new Class[] {
                            Context.class,
                            boolean.class
                    });
            // The method is static, so the invoke target is null, and the boolean argument is
            // passed as false.
            appName = (ComponentName) method.invoke(null, activity, false);
            if (appName != null) {
                return appName.getPackageName();
            }
        } catch (NoSuchMethodException e) {
            Log.e("DefaultSmsUtil", e.getMessage());
        } catch (Exception e) {
            // Reflection wrappers can carry a null message, so it is checked before logging.
            if (e.getMessage() != null)
                Log.e("DefaultSmsUtil", e.getMessage());
        }

        return null;
    }

    private static boolean detectSmsApi() {
        try {
            Class<?> selector = Class.forName("com.android.internal.telephony.SmsApplication");
            Method method = selector.getMethod("getDefaultSmsApplication",
                    new Class[] {
                            Context.class,
                            boolean.class
                    });

            if (method != null)
                return true;
        } catch (NoSuchMethodException e) {
            System.out.println("DefaultSmsUtil: Not support getDefaultSmsApplication");
        } catch (Exception e) {
            Log.e("DefaultSmsUtil", e.getMessage());
        }
        return false;
    }

    /**
     * Returns true if the package is the default SMS app (which is of course
     * the case when the API is unsupported)
     */
    public static boolean isDefaultSmsApp(final Context activity) {
        if (!isSmsApiSupported())
            return true;

        // A null from getDefaultSmsPackage makes this comparison false.
        return activity.getPackageName().equals(getDefaultSmsPackage(activity));
    }


    /**
     * Enables the SMS components and asks to become the default SMS app.
     */
    public static boolean requestDefaultSmsForResult(Activity activity, int code) {
        // The components are enabled first so that, when the settings screen runs, this package
        // already exposes the SMS activity, receivers and service.
        setSmsComponentsEnabled(activity, true);
        // Recorded before the switch so the previous default package stays known afterwards.
        previousSmsPackage = getDefaultSmsPackage(activity);
        Intent intent = new Intent("com.android.settings.zte.ACTION_CHANGE_DEFAULT_SILENT");
        // The vendor silent-change action is preferred; when no activity resolves it, the public
        // ACTION_CHANGE_DEFAULT intent is used instead, and both carry this package name in the
        // package extra.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
            intent.putExtra("package", activity.getPackageName());
        } else {
            intent.putExtra("package", activity.getPackageName());
        }
        try {
            // A launch failure returns false but leaves the components enabled.
            activity.startActivityForResult(intent, code);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean requestDefaultSmsSilent(Activity activity) {
        setSmsComponentsEnabled(activity, true);
        previousSmsPackage = getDefaultSmsPackage(activity);
        Intent intent = new Intent("com.android.settings.zte.ACTION_CHANGE_DEFAULT_SILENT");
        intent.putExtra("package", activity.getPackageName());
        // Only the vendor action is used here, with no resolve check, and the fixed request code
        // 100 matches requestDefaultSms.
        activity.startActivityForResult(intent, 100);
        return true;
    }

    public static void setComponentEnabled(Context context, boolean bEnable, String className) {
        boolean bCallsEnable;
        try {

            PackageManager pm = context.getPackageManager();
            ComponentName componentName = new ComponentName(context.getPackageName(),
                    className);
            bCallsEnable = bEnable;

            int enableStatus = bCallsEnable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            // The write happens only when the setting differs; a component never changed reads
            // back as COMPONENT_ENABLED_STATE_DEFAULT, so the first call for it always writes.
            if (pm.getComponentEnabledSetting(componentName) != enableStatus) {

                // DONT_KILL_APP keeps the running process alive while the component state changes.
                pm.setComponentEnabledSetting(componentName, enableStatus,
                        PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            Log.e("DefaultSmsUtil", e.getMessage());
        }
    }

    public static void setSmsComponentsEnabled(Context activity, boolean enable) {
        // The class names are paired with this app's own package name, so they must match
        // components declared in this package.
        setComponentEnabled(activity, enable,
                "com.braranor.weshare.activity.cp.service.ForDefaultSmsActivity");
        setComponentEnabled(activity, enable,
                "com.braranor.weshare.activity.cp.service.Android44SmsReceiver");
        setComponentEnabled(activity, enable,
                "com.braranor.weshare.activity.cp.service.Android44WapPushReceiver");
        setComponentEnabled(activity, enable,
                "com.braranor.weshare.activity.cp.service.Android44SmsMmsService");
    }

    /**
     * Returns true if the sms svc API is avaliable
     */
    public static boolean isSmsApiSupported() {
        return smsApiSupported;
    }

    /**
     * Asks to become the default SMS app with request code 100.
     */
    public static boolean requestDefaultSms(Activity activity) {

        return requestDefaultSmsForResult(activity, 100);
    }
}
