/*
 * Grants an app-op to this app's own package by calling AppOpsManager.setMode through reflection.
 * It first loads the class, then looks up the method, then invokes it. A failure at any of these
 * steps is logged and swallowed, so the caller gets no result telling it whether the mode was
 * applied.
 */
package com.braranor.weshare;

import android.app.AppOpsManager;
import android.content.Context;

import com.braranor.log.ASlog;

import java.lang.reflect.Method;

public class ApUtil {

    private final int opCodeSetLocation = 1001;

    private final int opCodeSecond = 1002;

    public interface OnEnsureApResult {}

    /**
     * Uses AppOpsManager.setMode via reflection to allow the given op for this package.
     */
    public static void grantAppOpsPermission(Context context, int opCode) {
        try {
            ASlog.debug("ApUtil", "getPermission:" + opCode);
            String name = "android.app.AppOpsManager";
            Class clazz = Class.forName(name);
            Object appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = null;
            try {
                // The lookup uses the signature (int op, int uid, String packageName, int mode).
                // If it throws, method stays null and the invoke below is skipped.
                method = clazz.getMethod("setMode",
                        int.class, int.class, String.class, int.class);
            } catch (Exception e) {
                ASlog.error("ApUtil","jkp get appops.setMode method fail for:",e);
            }
            if (method != null && appOpsManager != null) {
                try {
                    // Sets MODE_ALLOWED for this process's uid and package name. Any exception the
                    // reflective call raises is caught and logged here, not rethrown.
                    method.invoke(appOpsManager, opCode,
                            android.os.Process.myUid(), context.getPackageName(),
                            AppOpsManager.MODE_ALLOWED);
                    ASlog.debug("ApUtil", "jkp use AppOpsManager get permission="
                            + opCode + " success");
                } catch (Exception e) {
                    ASlog.error("ApUtil", "jkp invoke setMode to get permission=" + opCode + " fail:",e);
                }
            }
        } catch (Exception e) {
            ASlog.error("ApUtil","jkp get android.app.AppOpsManager Class fail for: ", e);
        }
    }
}
