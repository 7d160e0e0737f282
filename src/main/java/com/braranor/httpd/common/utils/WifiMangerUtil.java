/*
 * Wraps Android Wi-Fi, connectivity, storage and system-property queries in static helpers,
 * reaching hidden framework methods through reflection; most helpers catch failures and return
 * false, null or an empty list instead. Dual-band support is decided in layers:
 * isDualBandSupported first checks the brand through ASlocalInfo, then
 * isDualBandUnsupportedProject checks the SoC vendor property and the product name against fixed
 * model lists, and only then is WifiManager asked. getMaxClientCount builds on that answer.
 * Address helpers read either the single WifiInfo address or walk NetworkInterface, and getHttpUrl
 * turns the result into URLs. SD card paths come from the hidden StorageManager volume list,
 * walked with the reflective invoke and array helpers.
 */
package com.braranor.httpd.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.util.BuildConfigHelper;
import com.braranor.weshare.cpnew.util.WifiRemoveRestoreCtl;
import com.talletia.zbackup.BindPlatService;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Pattern;

public class WifiMangerUtil {

    public static boolean enabled;

    /**
     * Reads ro.vendor.feature.new_prop_namespace through the hidden two-argument
     * SystemProperties.get, which returns the given default "false" when the key is unset. A
     * reflection failure leaves re without the text "true", so the method reports false and
     * getSocVendor keeps using the older key.
     */
    private static boolean isNewPropNamespace() {
        String re="";
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class, String.class);
            re=(String) method.invoke(null, "ro.vendor.feature.new_prop_namespace", "false");
        } catch (Exception e) {
            ASlog.errorThrowable("Exception:", e);
        }

        boolean isNewNS = "true".equals(re);
        ASlog.debugMsg("jkp is new name space:"+isNewNS+"--re:"+re);

        return isNewNS;
    }

    /**
     * Case-insensitive exact match of model against a fixed list; a null model matches nothing and
     * gives false. isDualBandUnsupportedProject consults it only when isMediatek() is false, and a
     * match there marks 5 GHz as unusable.
     */
    private static boolean isUnsupportedDualBandModel(String model) {
        String[] strArr = new String[]{"T_P635N34", "S_P635N30", "P635N38", "P650T30", "P635N30 ", "V_P635T30", "T_P653N31", "P635D32", "P635N36", "P635T39", "P635T36", "V_P637T10", "P635B32", "P655T30", "P653N31", "P635N40", "P635V32", "P637T02", "V_P635N33", "P635N33", "P635N34", "V_P635T36", "P635T33", "P655A30", "V_P635T40", "CT_CN_P639S10", "P635T40", "V_P653N31", "P650A30", "P637S02", "P637S15", "P650A31", "CM_CN_P639T10", "P653N11", "P637T10"};
        for(int i=0;i<strArr.length;i++){
            if (strArr[i].equalsIgnoreCase(model)){
                return true;
            }
        }
        return false;
    }

    /**
     * Same case-insensitive exact match against a separate list. On the isMediatek() path a match
     * here is the only way 5 GHz stays allowed, so a vendor model missing from this list is
     * treated as unsupported.
     */
    private static boolean isMtkExcludedModel(String model) {
        String[] excModels = new String[]{"CN_P683S10", "CN_P653S07", "CN_P653S06", "CN_P653S06_JD", "CN_P633S01", "CN_P633S07"};
        for(int i = 0; i <excModels.length; ++i) {
            if (excModels[i].equalsIgnoreCase(model)) {
                return true;
            }
        }

        return false;
    }
    /**
     * Calls the hidden WifiManager.isWifiApEnabled through reflection; a missing method, a failed
     * invocation or a null result being unboxed is printed and reported as false.
     */
    public static boolean isWifiApEnabled(Context context) {
        if (context == null)
            return false;
        boolean flag = false;
        try {
            WifiManager wifimanager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if (null != wifimanager) {
                Method method = wifimanager.getClass().getMethod("isWifiApEnabled");
                flag = (Boolean)method.invoke(wifimanager);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return flag;
    }



    /**
     * Returns whether the legacy TYPE_WIFI NetworkInfo reports connected; a null context yields
     * false before any service lookup.
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null){
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo.isConnected();
    }

    /**
     * Counts both ENABLED and ENABLING as on, so a radio that is still starting up is reported as
     * on; DISABLING, DISABLED and UNKNOWN give false, as do a missing WifiManager and any
     * exception.
     */
    public static boolean isWifiOn(Context context) {
        if (context == null){
            return false;
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            if(wifiManager != null) {
                int re = wifiManager.getWifiState();
                if(re == WifiManager.WIFI_STATE_ENABLED || re == WifiManager.WIFI_STATE_ENABLING) {
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            ASlog.errorTagged("WifiMangerUtil", "jkp isWifiCanEnable e=" + e.toString());
            return false;
        }

        return false;
    }

    /**
     * Does nothing when isWifiOn already reports on or enabling. From API level 30 the toggle goes
     * through BindPlatService; below that WifiManager.setWifiEnabled is called directly.
     */
    public static void enableWifi(Context context) {
        if (!WifiMangerUtil.isWifiOn(context)) {
            if (Build.VERSION.SDK_INT >= 30) {
                BindPlatService.getInstance().setWifiEnabled(true);
            } else {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(true);
            }
        }
    }

    /**
     * Runs only in debug builds. WEP key 0 and the pre-shared key are replaced by *** when set, so
     * the log shows whether a secret exists but never its value; bit 0 of allowedKeyManagement is
     * printed as a boolean.
     */
    private static void logWifiConfiguration(WifiConfiguration wifiConfiguration) {
        boolean is = BuildConfigHelper.isDebug();
        if (is) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("+++++++++++++++++++++").append("\n");
            buffer.append("wifiConfiguration.SSID is " + wifiConfiguration.SSID).append("\n");
            buffer.append("wifiConfiguration.hiddenSSID is " + wifiConfiguration.hiddenSSID).append("\n");
            buffer.append("wifiConfiguration.wepKeys[0] is " + (wifiConfiguration.wepKeys[0] == null ? null : "***")).append("\n");
            buffer.append("wifiConfiguration.preSharedKey is " + (wifiConfiguration.preSharedKey == null ? null : "***")).append("\n");
            buffer.append("wifiConfiguration.allowedKeyManagement " + wifiConfiguration.allowedKeyManagement.get(0)).append("\n");
            ASlog.errorBuild("drl", buffer.toString());
        }
    }

    /**
     * Turns any exception from WifiManager.removeNetwork into false; disconnectWifi uses this
     * result to decide whether to record the SSID for a later restore.
     */
    public static boolean removeNetwork(WifiManager wifiManager, int iNetworkId) {
        boolean removeNetwork = false;
        try {
            removeNetwork = wifiManager.removeNetwork(iNetworkId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return removeNetwork;
    }

    /**
     * Invokes the hidden ConnectivityManager.stopTethering(int) with argument 0. Exceptions are
     * printed and swallowed, so the caller gets no signal of failure.
     */
    public static void stopTethering(Context context) {

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method stopTethering = connectivityManager.getClass().getMethod("stopTethering", int.class);
            stopTethering.invoke(connectivityManager, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    public static class StorageInfo {

    }

    /**
     * Returns Array.getLength for array objects and 0 for anything else, which getSdcardPath
     * treats as having no volumes. obj must be non-null.
     */
    private static int getArrayLength(Object obj) {
        int resLen = 0;
        if(obj.getClass().isArray()) {
            resLen = Array.getLength(obj);
        }
        return resLen;
    }
    /**
     * Looks up a public method on obj's runtime class whose single parameter is exactly paraType,
     * then invokes it with para. Any lookup or invocation exception is logged and null is
     * returned, so callers cannot tell a failure from a method that returned null.
     */
    private static Object invokeMethodWithArg(Object obj, Class<?> paraType, String methodName, Object para) {
        Object resObj = null;

        try {
            ASlog.infoTagged("WifiMangerUtil", "callDeprecatedMethodWithOneArgumentAndReturnObject obj = " + obj + " ;methodName = " + methodName);
            Method testMethod = obj.getClass().getMethod(methodName, paraType);
            if(null != testMethod) {
                resObj = testMethod.invoke(obj, para);
            } else {
                ASlog.errorTagged("WifiMangerUtil", methodName+"is unavailable!");
            }
        } catch (Exception e) {
            ASlog.errorTagged("WifiMangerUtil", "callDeprecatedMethodWithOneArgumentAndReturnObject Exception " + e.toString());
            e.printStackTrace();
        }
        return resObj;
    }
    /**
     * No-argument counterpart used by getSdcardPath for getVolumeList, isRemovable and getPath;
     * primitive results come back boxed, and any exception is logged and gives null.
     */
    private static Object invokeMethodNoArg(Object obj, String methodName) {
        Object resObj = null;

        try {
            Method testMethod = obj.getClass().getMethod(methodName);
            if(null != testMethod) {
                resObj = testMethod.invoke(obj);
            } else {
                ASlog.errorTagged("WifiMangerUtil", methodName+ "is unavailable!");
            }
        } catch (Exception e) {
            ASlog.errorTagged("WifiMangerUtil", "[callDeprecatedMethodNoArguement] occur exception: " + e.toString());
            e.printStackTrace();
        }
        return resObj;
    }

    /**
     * Mirror of enableWifi: does nothing unless isWifiOn reports on or enabling, then switches the
     * radio off through BindPlatService from API level 30 or WifiManager below it.
     */
    public static void disableWifi(Context context) {
        if (WifiMangerUtil.isWifiOn(context)) {
            if (Build.VERSION.SDK_INT >= 30) {
                BindPlatService.getInstance().setWifiEnabled(false);
            } else {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(false);
            }
        }
    }

    /**
     * Returns false when there is no WifiManager or when disable or disconnect reports failure.
     * Having no current network, a null WifiInfo or id -1, counts as already disconnected and
     * returns true without touching anything.
     */
    public static boolean disconnectWifi(Context context) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return true;
        }
        int network = info.getNetworkId();
        // -1 is the network id WifiInfo uses when no network is current.
        if (network == -1) {
            return true;
        }
        // The saved network is disabled before it is removed, and its SSID is recorded only when
        // removal succeeds so it can be restored later. The return value depends only on disable
        // and disconnect, not on removal.
        boolean disableNetwork = wifiManager.disableNetwork(network);
        boolean removed = removeNetwork(wifiManager, network);
        if (removed) {
            String Str = info.getSSID();
            ASlog.debugTagged("WifiMangerUtil", "JKP disconnect Current Wifi wowo removed network ssid:" + Str);
            WifiRemoveRestoreCtl.getInstance().removeWifi(Str);
        }
        boolean disconnect = wifiManager.disconnect();
        return (disableNetwork && disconnect) ? true : false;
    }

    /**
     * Any model string containing V0710 gets 24 without checking band support. Otherwise the limit
     * is 50 when isDualBandSupported holds and 24 when it does not; for example, a supported
     * device whose model lacks that text gets 50.
     */
    public static int getMaxClientCount(Context context) {
        String modelStr = ASlocalInfo.getModel();
        if (!TextUtils.isEmpty(modelStr) && modelStr.contains("V0710")) {
            return 24;
        }
        return (isDualBandSupported(context)) ? 50 : 24;
    }

    /**
     * @return the name of connected WiFi, if fetch failed, return null.
     */
    public static String getConnectedWifiSsid(Context context) {
        // Only a null from getRawSsid is treated as a failure. Afterwards one pair of surrounding
        // double quotes is stripped: a value of Home wrapped in quote characters becomes Home.
        String rawSsid = getRawSsid(context);
        if (rawSsid == null) {
            ASlog.infoTagged("WifiMangerUtil", "[getConnectedWifiSSID] ssid is null");
            return null;
        }
        if (rawSsid.startsWith("\"") && rawSsid.endsWith("\"")) {
            rawSsid = rawSsid.substring(1, rawSsid.length()-1);
        }
        return rawSsid;
    }

    /**
     * Removes every double-quote character anywhere in the SSID and then trims surrounding
     * whitespace. Returns null only when WifiManager gives no WifiInfo; context must be non-null.
     */
    public static String getRawSsid(Context context){
        WifiManager wifimanager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifimanager.getConnectionInfo();
        if (wifiInfo != null) {
            String ss = wifiInfo.getSSID();
            java.util.regex.Pattern p= java.util.regex.Pattern.compile("[\"]");
            ss = p.matcher(ss).replaceAll("").trim();
            return ss;
        }
        return null;
    }

    /**
     * @return the path of external SD card, if fetch failed, return null.
     */
    public static String getExternalSdcardPath(Context context) {
        // Asks getSdcardPath for the first mounted volume that reports itself removable.
        String extpath = getSdcardPath(context, true);
        ASlog.infoTagged("WifiMangerUtil", "[getExternalSdcardPath] external sdcard path = " + extpath);
        return extpath;
    }

    /**
     * Reads ro.product.name through the one-argument hidden SystemProperties.get. A failure, null
     * or empty value becomes the literal Unknown, which matches neither model list.
     */
    private static String getInternalModel() {
        String version = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            version = (String) (get.invoke(c, "ro.product.name"));
            ASlog.debugTagged("WifiMangerUtil", "getInternalModel ok.");
        } catch (Exception e) {
            ASlog.errorTagged("WifiMangerUtil", "getInternalModel,error:" + e.getMessage());
        }
        if (version == null || version.isEmpty()) {
            ASlog.debugTagged("WifiMangerUtil", "getInternalModel version is empty.");
            return "Unknown";
        }
        return version;
    }

    /**
     * @return the path of  internal SD card, if fetch failed, return null.
     */
    public static String getInternalSdcardPath(Context context) {
        // Asks getSdcardPath for the first mounted volume that reports itself non-removable.
        String intpath = getSdcardPath(context, false);
        ASlog.infoTagged("WifiMangerUtil", "[getInternalSdcardPath] internal sdcard path = " + intpath);
        return intpath;
    }

    /**
     * Scans every network interface for the one whose name equals iface and collects its
     * non-loopback IPv4 addresses in enumeration order. An unknown name or any exception yields an
     * empty list; the returned list itself is never null.
     */
    private static ArrayList<String> getInterfaceIpv4Addresses(String iface) {
        ArrayList<String> ipv4Addresses = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();

                if(intf.getName() == null || !intf.getName().equals(iface)) {
                    continue;
                }

                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    String ipv4Str = inetAddress.getHostAddress();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        ipv4Addresses.add(ipv4Str);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ipv4Addresses;
    }

    /**
     * Picks one of two sources. With isWifi it returns the single address from WifiInfo; otherwise
     * it returns the non-loopback IPv4 addresses of every interface whose name does not start with
     * usb, and an interface with a null name is still scanned.
     */
    public static ArrayList<String> getIpAddresses(Context context, boolean isWifi) {
        ArrayList<String> ipList = new ArrayList<>();
        // 获取wifi服务
        if(isWifi) {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            // An address of 0 means WifiInfo has no address, so the empty list is returned.
            if (ipAddress == 0) {
                return ipList;
            }
            // The packed int is read low byte first as the first octet; for example, 0x0101A8C0
            // formats as 192.168.1.1.
            ipList.add(String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff)));
            return ipList;
        } else {
            try {
                Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface intf = en.nextElement();

                    if(intf.getName() != null && intf.getName().startsWith("usb")) {
                        continue;
                    }

                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        String ipStr = inetAddress.getHostAddress();
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            ipList.add(ipStr);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ipList;

    }

    public static String getHttpUrl(Context context, boolean isWifi) {
        ArrayList<String> ipList = getIpAddresses(context, isWifi);
        StringBuilder ipStrBuffer = null;
        if (ipList != null && !ipList.isEmpty()) {
            if (ipList.size() == 1) {
                ipStrBuffer = new StringBuilder(0).append("http://").append(ipList.get(0));
            } else {
                ipStrBuffer = new StringBuilder(0);
                for(String ip: ipList) {
                    if (Pattern.compile("^192.|^172.|^10.0.").matcher(ip).find()) {
                        if (ipStrBuffer.length() > 0) {
                            ipStrBuffer.append("\n");
                        }
                        ipStrBuffer.append("http://")
                                .append(ip);
                    }
                }
            }

            // Reached with an empty buffer when several addresses exist but none passes the regex,
            // which returns null.
            return ipStrBuffer.length() > 0 ? ipStrBuffer.toString() : null;
        } else {
            return null;
        }
    }

    /**
     * Returns Array.get for array objects and null otherwise; i must lie within the array bounds
     * or Array.get throws.
     */
    private static Object getArrayElement(Object obj, int i) {
        Object resObj = null;
        if(obj.getClass().isArray()) {
            resObj = Array.get(obj, i);
        }

        return resObj;
    }


    /**
     * Returns ro.board.platform, or the text default when the key is unset, or an empty string if
     * reflection fails.
     */
    public static String getBoardPlatform() {
        String sReVal =  "";
        sReVal = getSystemProperty("ro.board.platform");
        ASlog.debugMsg("jkp get platform:"+sReVal);
        return sReVal;
    }

    /**
     * Uses the vendor-prefixed property key when isNewPropNamespace reports true and the plain key
     * otherwise. The result is read through getSystemProperty, so it has the same default and
     * failure values.
     */
    private static String getSocVendor() {
        String sReVal =  "";
        String feature ="ro.feature.soc_vendor";
        if(!isNewPropNamespace()) {
            feature = "ro.feature.soc_vendor";
        }else{
            feature = "ro.vendor.feature.soc_vendor";
        }
        sReVal = getSystemProperty(feature);
        ASlog.debugMsg("jkp get platform:"+sReVal);
        return sReVal;
    }
    /**
     * Walks the hidden StorageManager.getVolumeList array and returns the path of the first volume
     * whose isRemovable equals the request and whose state is mounted or mounted_ro. Returns null
     * for a null context, a missing or empty list, or when no volume qualifies.
     */
    private static String getSdcardPath(Context context, boolean isRemovable) {
        if (context == null) {
            return null;
        }
        // get the StorageManager to call its hidden methods
        StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);

        // get method list of StorageManager, use method getVolumeList to get all item of android.os.storage.StorageVolume
        Object obj = invokeMethodNoArg(storageManager, "getVolumeList");

        if (obj == null) {
            return null;
        }
        // get the length of StorageVolume Array
        int storageVolumeArrayLen = getArrayLength(obj);

        if(0 == storageVolumeArrayLen) {
            return null;
        }

        String extSdcardPath = null;
        for (int i=0; i<storageVolumeArrayLen; ++i)
        {
            Object objStorageVolume = getArrayElement(obj, i);
            Object removableObj = invokeMethodNoArg(objStorageVolume, "isRemovable");
            // The boxed Boolean is compared through its text; for example, asking for a removable
            // volume compares against "true".
            boolean removable = removableObj.toString().equals(Boolean.toString(isRemovable));// get the value of isRemovable
            if (removable) {
                Object pathObj = invokeMethodNoArg(objStorageVolume, "getPath");
                if(null != pathObj) {
                    // getVolumeState(String) receives the path object. mounted_ro also qualifies,
                    // so a read-only volume can be returned.
                    String state = (String)invokeMethodWithArg(storageManager, String.class, "getVolumeState", pathObj);
                    if(state!=null && (state.equals("mounted")||state.equals("mounted_ro"))) {
                        extSdcardPath = pathObj.toString();
                        ASlog.infoTagged("WifiMangerUtil", "[getSdcardPath] return Array("+Integer.toString(i)+") "+extSdcardPath);
                        return extSdcardPath;
                    }
                }
            }
        }
        return extSdcardPath;
    }

    /**
     * Calls the hidden SystemProperties.get(key, "default"), so an unset key yields the text
     * default while a reflection failure yields an empty string; isMediatek treats both as no
     * match.
     */
    private static String  getSystemProperty(String feature) {
        String resultRe="";
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class, String.class);
            resultRe = (String)method.invoke(null, feature, "default");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultRe;
    }

    /**
     * Prefers the first IPv4 address on wlan0 and falls back to ap0; wlan0 wins when both have
     * addresses, and null is returned only when both have none.
     */
    public static String getLocalIpAddress() {
        ArrayList<String> addresses = getInterfaceIpv4Addresses("wlan0");

        if(addresses.isEmpty()) {
            addresses = getInterfaceIpv4Addresses("ap0");

            if(addresses.isEmpty()) {
                return null;
            }
        }

        return addresses.get(0);
    }

    /**
     * Invokes the hidden WifiManager.getWifiApConfiguration. A null context, a missing manager or
     * any exception gives null, and a non-null result is passed to logWifiConfiguration, which
     * logs it only in debug builds.
     */
    public static WifiConfiguration getWifiApConfiguration(Context context) {
        WifiConfiguration wifiConfiguration = null;
        if (context == null) {
            return wifiConfiguration;
        }
        try {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if(wifiManager == null) {
                return wifiConfiguration;
            }
            Method getWifiApConfiguration = wifiManager.getClass().getMethod("getWifiApConfiguration");
            wifiConfiguration = (WifiConfiguration) getWifiApConfiguration.invoke(wifiManager);
            if (wifiConfiguration != null) {
                logWifiConfiguration(wifiConfiguration);
            }
            return wifiConfiguration;
        } catch (Exception e) {
            ASlog.errorTagged("WifiMangerUtil", "Cannot getWifiApConfiguration " + e.toString());
            return wifiConfiguration;
        }
    }

    /**
     * Returns true if this project cannot use 5G Wi-Fi.
     */
    private static boolean isDualBandUnsupportedProject() {
        // Checks run in order: when ASlocalInfo.isMiui() holds, 5 GHz is always treated as
        // unsupported. When isMediatek() holds, only models in the exclusion list are supported.
        // Otherwise a model is unsupported only if it is in the dual-band list, so Unknown counts
        // as supported.
        if (ASlocalInfo.isMiui()) {
            return true;
        }

        String modelStr = getInternalModel();


        if (isMediatek()) {
            if (isMtkExcludedModel(modelStr)) {
                ASlog.infoTagged("WifiMangerUtil", "jkp enable use mtk platform 5G");
                return false;
            } else {
                ASlog.infoTagged("WifiMangerUtil", "jkp disable use mtk platform 5G");
                return true;
            }
        }
        ASlog.infoTagged("WifiMangerUtil", "jkp qcom platform continue test");
        if (TextUtils.isEmpty(modelStr) || !isUnsupportedDualBandModel(modelStr)) {
            return false;
        }
        return true;
    }

    /**
     * Returns false unless ASlocalInfo.isZte() holds and isDualBandUnsupportedProject is false.
     * Only then is the framework asked: is5GHzBandSupported from API level R, and the hidden
     * isDualBandSupported through reflection below it. Any exception gives false.
     */
    public static boolean isDualBandSupported(Context context) {
        if (!ASlocalInfo.isZte()) {
            ASlog.debugTagged("WifiMangerUtil", "isDualBandSupported:  isNotZteProject!");
            return false;
        }
        if (isDualBandUnsupportedProject()) {
            ASlog.debugTagged("WifiMangerUtil", "isDualBandSupported:  is5GSupportErrorProject!");
            return false;
        }
        boolean ret = false;
        try {
            WifiManager wifimanager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ret = wifimanager.is5GHzBandSupported();
            } else {
                Class<?> c = Class.forName("android.net.wifi.WifiManager");
                Method method = c.getMethod("isDualBandSupported");
                boolean result = (boolean) method.invoke(wifimanager);
                ASlog.errorTagged("WifiMangerUtil", "isDualBandSupported =" + result);
                ret = result;
            }
        } catch (Exception e) {
            ASlog.errorTagged("WifiMangerUtil", "isDualBandSupported e=" + e.toString());
        }

        return ret;
    }

    /**
     * True only when the TYPE_WIFI NetworkInfo exists and is connected and isActiveNetworkMetered
     * reports true; that last call describes the current default network.
     */
    public static boolean isWifiMetered(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean re = wifiInfo != null && wifiInfo.isConnected()&&cm.isActiveNetworkMetered();

        return re;
    }



    /**
     * True when either the Wi-Fi or the mobile NetworkInfo is connected; the mobile info is
     * null-checked because a device may have no mobile network type.
     */
    public static boolean isNetworkConnected(Context context){
        ConnectivityManager  connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo WIFIInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo GPRSInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return (WIFIInfo.isConnected() || (GPRSInfo != null && GPRSInfo.isConnected()));

    }


    /**
     * Exact, case-sensitive comparison with getSocVendor, so the default and empty fallback values
     * never match.
     */
    private static boolean isMediatek() {
        return "mediatek".equals(getSocVendor());
    }
}
