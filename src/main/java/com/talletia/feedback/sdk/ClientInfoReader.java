/*
 * Collects device, SIM, network and app-package details at construction and serializes them to a
 * JSON string. The JSON also includes build properties, which are read on each call, and two
 * process-wide static values. The constructor fills its fields in two independent try blocks, so a
 * failure in one leaves the other's fields intact and the failed ones at null or 0. setAccount and
 * setUid write statics shared by every instance, and toJson reads them when it is called, so they
 * must be set before then to appear.
 */
package com.talletia.feedback.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfoReader {

    /**
     * 设备唯一标识
     */
    private String deviceId                 = null;

    /**
     * 当前SIM卡ID
     */
    private String subscriberId             = null;

    /**
     * 当前运营商名
     */
    private String operator                 = null;

    /**
     * 当前网络类型
     */
    private String networkType              = null;

    /**
     * 应用产品号
     */
    private String appUid                   = null;

    /**
     * App版本号
     */
    private int    appVersionCode           = 0;

    /**
     * App版本号名字
     */
    private String appVersionName           = null;

    private String extraInfo                = null;

    /**
     *帐号
     */
    private static String account=null;
    
    /**
     * Shared by all instances like account, written only by setUid and read only by toJson.
     */
    private static String uid=null;



    /**
     * 从各个信息源读取的公共信息
     * 
     * @param context
     *            上下文，传入应用的上下文环境
     */
    public ClientInfoReader(Context context) {

        // Reading phone identifiers needs phone-state permission. Without it, the exception is
        // caught and logged, and this field and those assigned after the failing call stay null.
        try {
            TelephonyManager phone = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            deviceId = phone.getDeviceId();
            subscriberId = phone.getSubscriberId();

            operator = phone.getNetworkOperatorName();
            int netType = phone.getNetworkType();

            networkType = getNetworkTypeName(netType);
        } catch (Exception e) {
            LogHelper.info("read phone state failed! exception:" + e);

        }

        // 读取应用产品号
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data. The resulting exception
            // skips the version reads too, leaving appVersionName null and appVersionCode 0.
            appUid = appInfo.metaData.getString("appuid");

            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            appVersionName = packageInfo.versionName;
            appVersionCode = packageInfo.versionCode;
        } catch (Exception e) {
            LogHelper.info("read appuid failed! exception:" + e);
        }

    }

    /**
     * 获取固件版本标识
     * 
     * @return 固件版本
     */
    public String getProductRelease() {
        String val = "unknown";
        String disp = "unknown";
        try {
            // SystemProperties is reached by reflection, and get(key, default) returns the default
            // for an unset key. Because get is static, the first invoke argument is ignored. A
            // reflection failure leaves both values at "unknown".
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            val = (String) method.invoke(clazz, "apps.setting.product.release",
                    "unknown");
            disp = (String) method.invoke(clazz, "ro.build.display.id",
                    "unknown");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // The custom release property wins when set. Otherwise the display id is returned, or
        // "unknown" if reflection failed.
        if (!val.equals("unknown")) {
            return val;
        } else {
            return disp;
        }
    }

    /**
     * 输出成JSON格式的字符串
     * 
     * @return 输出的JSON字符串
     */
    public String toJson() {
        // JSONObject.put with a null value removes the key, so fields left null, such as deviceId
        // without permission, are left out rather than written as null.
        JSONObject json = new JSONObject();

        try {
            json.put("deviceId", deviceId);
            json.put("appUid", appUid);
            // Always present, and 0 when the package read failed.
            json.put("appVerCode", appVersionCode);
            json.put("appVerName", appVersionName);

            json.put("sId", subscriberId);
            json.put("operator", operator);
            json.put("netType", networkType);

            json.put("model", getModel());
            json.put("brand", getBrand());
            json.put("osVer", getOsVersion());
            json.put("mobileSWVer", getProductRelease());
            json.put("account", account);
            json.put("uid",uid);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers must handle a null result.
            return null;
        }

    }

    /**
     * Maps TelephonyManager network constants to labels, e.g. NETWORK_TYPE_LTE gives "LTE". Any
     * value not listed falls to "unknown".
     */
    private String getNetworkTypeName(int netType) {
        String res = "unknown";
        switch (netType) {
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            res = "unknown";
            break;
        case TelephonyManager.NETWORK_TYPE_GPRS:
            res = "GPRS";
            break;
        case TelephonyManager.NETWORK_TYPE_EDGE:
            res = "EDGE";
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
            res = "UMTS";
            break;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
            res = "HSDPA";
            break;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
            res = "HSUPA";
            break;
        case TelephonyManager.NETWORK_TYPE_HSPA:
            res = "HSPA";
            break;
        case TelephonyManager.NETWORK_TYPE_CDMA:
            res = "CDMA";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
            res = "EVDO revision 0";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
            res = "EVDO revision A";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
            res = "EVDO revision B";
            break;
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            res = "1xRTT";
            break;
        case TelephonyManager.NETWORK_TYPE_IDEN:
            res = "iDen";
            break;
        case TelephonyManager.NETWORK_TYPE_LTE:
            res = "LTE";
            break;
        case TelephonyManager.NETWORK_TYPE_EHRPD:
            res = "eHRPD";
            break;
        default:
            res = "unknown";
            break;
        }
        return res;

    }

    /**
     * Static, so the value applies to every instance and stays until replaced. Passing null drops
     * the key from later JSON.
     */
    public static void setAccount(String ac){
        account=ac;
    }
    
    public static void setUid(String id){
        uid=id;
    }

    /**
     * Build fields are read on each call, not stored.
     */
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {

        return Build.MODEL;
    }

}
