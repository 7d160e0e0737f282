/*
 * Reads device traits from system properties and resources to answer device-type, brand and
 * feature questions. Most lookups call the hidden android.os.SystemProperties.get through
 * reflection with a default value, catch and log exceptions, and count only the exact string
 * "true" as enabled. The tablet, voice-call and brand checks first call isNewNameSpace to choose
 * between ro.feature.* and ro.vendor.feature.* keys. getDeviceName chains a reflectively found
 * resource with two property reads, while getProp runs the getprop shell command instead.
 */
package com.braranor.base;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.braranor.log.ASlog;
import com.braranor.util.ApplicationHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Helper {

    /**
     * Class.toString adds the kind, so the tag reads "class com.braranor.base.Helper".
     */
    private static final String TAG = Helper.class.toString();
    private static int VERSION_CODE = 20191120;
    private static String RES_TYPE_STRING = "string";
    private static String DEFAULT_NAME_RES = "zte_cn_default_name";

    public static String getProp(String key) {
        String val = null;
        BufferedReader reader = null;
        try {
            // Returns the first line the command prints, null at end of output or on IOException.
            java.lang.Process process = Runtime.getRuntime().exec("getprop " + key);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            val = reader.readLine();
            reader.close();
        } catch (IOException e) {
            e.toString();
            val = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.toString();
                }
            }
        }
        return val;
    }

    public static synchronized String getDeviceName(Context context) {
        String name = null;

        // Each fallback runs only if the earlier result is null or empty. An unset property comes
        // back as "", so when all three lookups are missing the result is "" (or null if the last
        // reflective call failed).
        int nameId = getPubResId2(RES_TYPE_STRING, DEFAULT_NAME_RES);
        if (nameId != -1) {
            name = context.getString(nameId);
        }

        if (TextUtils.isEmpty(name)) {
            name = Helper.getSystemProperty("ro.vendor.product.ztename");
        }

        if (TextUtils.isEmpty(name)) {
            name = Helper.getSystemProperty("ro.product.model");
        }
        return name;
    }

    private static int getPubResId2(String resType, String resName) {
        int res_id = -1;
        try {
            // Builds the nested class name as zpub.res.R$ plus resType and reads the field resName
            // as an int. A missing class or field, or a non-numeric value, leaves -1, which
            // getDeviceName treats as absent.
            Class clazz = Class.forName("zpub.res.R$" + resType);
            Object obj = clazz.newInstance();
            Field f = clazz.getField(resName);
            String temp = f.get(obj).toString();
            res_id = Integer.parseInt(temp);
        } catch (Exception e) {
            ASlog.error(TAG, "getPubResId() " + e.getMessage());
        }
        return res_id;
    }

    /**
     * 获取系统属性
     */
    public static String getSystemProperty(String key) {
        String res = null;
        try {
            Class<?> clze = Class.forName("android.os.SystemProperties");
            Method get = clze.getMethod("get", String.class, String.class);
            // The receiver is null because get is static. With the "" default, an unset key
            // returns "" while a reflection failure returns null.
            res = (String) get.invoke(null, key, "");
        } catch (Exception e) {
            ASlog.error(TAG, "getSystemProperties()" + e.getMessage());
        }
        return res;
    }

    /**
     * Whether the gallery's MultiGallery activity can handle the SurfaceAdapter action.
     */
    public static boolean isMultiGalleryInstalled() {
        Intent extendedButtonIntent = new Intent("nubia.cloud.SurfaceAdapter");
        extendedButtonIntent.setClassName("com.android.gallery3d", "com.talletia.gallery3d.activity.execute.MultiGallery");
        // True when the package manager returns at least one activity for this explicit action and
        // component.
        return ApplicationHelper.getContext().getPackageManager().queryIntentActivities(extendedButtonIntent, 0).size() > 0;
    }

    /**
     * 是否使用新的属性命名空间（ro.vendor.*）
     */
    public static boolean isNewNameSpace(){
        String res = "";
        try {
            Class<?> clzeNewNamespace = Class.forName("android.os.SystemProperties");
            Method getNewNamespace = clzeNewNamespace.getMethod("get", String.class, String.class);
            res = (String) getNewNamespace.invoke(null, "ro.vendor.feature.new_prop_namespace", "false");
        } catch (Exception e) {
            ASlog.log("isNewNameSpace Exception");
            e.printStackTrace();
        }
        // Anything but exactly "true", including a lookup that failed and left "", selects the
        // older ro.* names.
        boolean isNewNameSpace = "true".equals(res);
        ASlog.log("isNewNameSpace:"+isNewNameSpace + "--re:"+res);
        return isNewNameSpace;
    }

    /**
     * if it is tablet ,true.
     */

    public static boolean isTablet() {
        String res = "false";
        String tablet_property = "";
        // The namespace flag is read again by reflection on every call.
        if (isNewNameSpace()) {
            tablet_property = "ro.vendor.feature.zte_tablet_enable";
        } else {
            tablet_property = "ro.feature.zte_tablet_enable";
        }
        try {
            Class<?> clze = Class.forName("android.os.SystemProperties");
            Method get = clze.getMethod("get", String.class, String.class);
            res = (String) get.invoke(null, tablet_property, "false");
        } catch (Exception e) {
            ASlog.info(TAG, "isTablet exception");
            e.printStackTrace();
        }

        boolean isTablet = "true".equals(res);
        ASlog.info(TAG, "isTablet:" + isTablet);
        return isTablet;
    }

    public static boolean isTabletSupportVoiceCall() {
        String res = "false";
        String prop = "ro.feature.zte_feature_tablet_support_voice_call";
        if (isNewNameSpace()){
            // Cuts "ro." and prefixes "ro.vendor.", so ro.feature.X becomes ro.vendor.feature.X.
            prop = "ro.vendor." + prop.substring("ro.".length());
        }
        try {
            Class<?> clze = Class.forName("android.os.SystemProperties");
            Method get = clze.getMethod("get", String.class, String.class);
            res = (String) get.invoke(null, prop, "false");
        } catch (Exception e) {
            ASlog.info(TAG, "isTabletSupportVoiceCall exception" + e.getMessage());
        }

        // A failed lookup leaves res at "false", so the answer is false.
        boolean isSupport = "true".equals(res);
        ASlog.info(TAG, "isTabletSupportVoiceCall:" + isSupport);
        return isSupport;
    }

    /**
     * 是否为努比亚设备
     */
    public static boolean isNubiaBrand() {
        String res = "false";
        String prop = "ro.feature.zte_feature_nubia_brand";
        if (isNewNameSpace()){
            //将ro.feature替换为ro.vendor.feature
            prop = "ro.vendor." + prop.substring("ro.".length());
        }
        try {
            Class<?> clze = Class.forName("android.os.SystemProperties");
            Method get = clze.getMethod("get", String.class, String.class);
            res = (String) get.invoke(null, prop, "false");
        } catch (Exception e) {
            ASlog.info(TAG, "isNubiaBrandFeature exception");
            e.printStackTrace();
        }

        boolean isNubiaBrandFeature = "true".equals(res);
        ASlog.info(TAG, "isNubiaBrandFeature:" + isNubiaBrandFeature);
        return isNubiaBrandFeature;
    }

    /** The full feature set (files, photos, data import); restricted builds leave it out. */
    public static boolean isFeatureEnabled() {
        return !com.braranor.util.BuildConfigHelper.isRestrictedBuild();
    }

    public static boolean isFeatureSupported() {
        // Returns isFeatureEnabled unchanged.
        return isFeatureEnabled();
    }
}
