/*
 * Gathers hardware and app identifiers into a DeviceInfo and serializes them as JSON for requests.
 * The nested Builder reads build properties, the app version code, the MEID, the Android ID and up
 * to two IMEIs, and stores identifiers as CryptoManage.encrypt output. It also keeps a persistent
 * per-install alias in shared preferences. A failure while reading identifiers is caught and
 * logged, so the object comes back with those fields left null or empty rather than throwing.
 * create fills every field, and createLite and createPartial let the caller skip groups of fields.
 */
package cn.dradaria.cloud.accounts;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.dradaria.cloud.accounts.secret.CryptoManage;
import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ParcelableJson;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

/**
 * 该类是对手机信息的抽象，包括制造商，机型，IMEI等信息
 *
 */

public class DeviceInfo implements Jsonable {

    public String manufacturer;

    public String deviceModel;

    public String imei;

    public String imei2;

    public String meid;

    public String uuid;

    public String vaid;

    public String alias;

    public String appVersionCode;

    /**
     * Static cache shared by all instances and callers. It stays null after a failed lookup, so
     * the next call tries the package lookup again.
     */
    public static String cachedVersionCode;

    /**
     * Holds the encrypted IMEIs exactly as getImeiList returned them. Builders copy at most the
     * first two entries into imei and imei2.
     */
    public List<String> imeiList;

    /**
     * Reads versionCode for this app's own package only once per process, then serves the cached
     * string. For example, a versionCode of 42 gives "42". If the lookup throws, the method
     * returns null.
     */
    public static String getAppVersionCode(Context context) {
        if (TextUtils.isEmpty(cachedVersionCode)) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                cachedVersionCode = String.valueOf(info.versionCode);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return cachedVersionCode;
    }

    /**
     * Unlike toJson, this form also writes the version code as "svr" and the alias. Both forms
     * always write the fixed marker "version":"v2".
     */
    public String toJsonString() {
        ParcelableJson json = new ParcelableJson();
        try {
            json.put("make", manufacturer);
            json.put("phone_model", deviceModel);
            json.put("imei", imei);
            json.put("imei2", imei2);
            json.put("meid", meid);
            json.put("uuid", uuid);
            json.put("svr", appVersionCode);
            json.put("vaid", vaid);
            json.put("alias", alias);
            json.put("version", "v2");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Leaves out appVersionCode and alias, so toString, which uses this form, never shows them.
     */
    @Override
    public ParcelableJson toJson() {
        ParcelableJson json = new ParcelableJson();
        try {
            json.put("make", manufacturer);
            json.put("phone_model", deviceModel);
            json.put("imei", imei);
            json.put("imei2", imei2);
            json.put("meid", meid);
            json.put("uuid", uuid);
            json.put("vaid", vaid);
            json.put("version", "v2");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public static class Builder {

        /**
         * Fills every field. The IMEI, MEID and Android ID steps share one try block, so an
         * exception in any of them skips the rest of that block while the serial, vaid and alias
         * are still set.
         */
        public static DeviceInfo create(Context context) {
            DeviceInfo info = new DeviceInfo();
            info.manufacturer = Build.MANUFACTURER;
            info.deviceModel = Build.DEVICE;
            info.appVersionCode = getAppVersionCode(context);
            try {
                info.meid = getMeid(context);
                info.uuid = getAndroidId(context);
                info.imeiList = getImeiList(context);

                // Maps the list onto the two fields. One entry fills only imei. Two or more fill
                // imei and imei2, and any extra entries are dropped. An empty list sets both
                // fields to "" and not null.
                int imeiCount = info.imeiList.size();
                LogUtil.d("imei size is " + imeiCount);
                if (imeiCount == 1) {
                    info.imei = info.imeiList.get(0);
                } else if (imeiCount >= 2) {
                    info.imei = info.imeiList.get(0);
                    info.imei2 = info.imeiList.get(1);
                } else if (imeiCount == 0) {
                    info.imei = "";
                    info.imei2 = "";
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The serial is encrypted only when it is non-empty, so an empty or null serial passes
            // through unchanged.
            String serial = Build.getSerial();
            if (!TextUtils.isEmpty(serial)) {
                serial = CryptoManage.encrypt(Build.getSerial());
            }

            // vaid prefers the first encrypted IMEI and falls back to the serial. With no IMEI,
            // for example, vaid becomes the encrypted serial, or the raw empty or null serial.
            info.vaid = TextUtils.isEmpty(info.imei) == false ? info.imei : serial;
            info.alias = getAlias(context);

            return info;
        }

        /**
         * 部分创建方式, 可选择不添加imei
         */
        public static DeviceInfo createLite(Context context, boolean containImei) {
            // Sets no version code and no vaid. When containImei is false, meid, uuid and the IMEI
            // fields also stay null, and only the maker, model and alias are set.
            DeviceInfo info = new DeviceInfo();
            info.manufacturer = Build.MANUFACTURER;
            info.deviceModel = Build.DEVICE;
            if (containImei) {
                try {
                    info.meid = getMeid(context);
                    info.uuid = getAndroidId(context);
                    info.imeiList = getImeiList(context);

                    int imeiCount = info.imeiList.size();
                    LogUtil.d("imei size is " + imeiCount);
                    if (imeiCount == 1) {
                        info.imei = info.imeiList.get(0);
                    } else if (imeiCount >= 2) {
                        info.imei = info.imeiList.get(0);
                        info.imei2 = info.imeiList.get(1);
                    } else if (imeiCount == 0) {
                        info.imei = "";
                        info.imei2 = "";
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            info.alias = getAlias(context);

            return info;
        }

        /**
         * 部分创建方式, 可选择是否添加版本号、imei和vaid
         */
        public static DeviceInfo createPartial(Context context, boolean containVersionCode,
                                               boolean containImei, boolean containVaid) {
            // Each flag adds one group of fields. Unlike create and createLite, this path never
            // sets the alias.
            DeviceInfo info = new DeviceInfo();
            info.manufacturer = Build.MANUFACTURER;
            info.deviceModel = Build.DEVICE;
            if (containVersionCode) {
                info.appVersionCode = getAppVersionCode(context);
            }
            if (containImei) {
                try {
                    info.meid = getMeid(context);
                    info.uuid = getAndroidId(context);
                    info.imeiList = getImeiList(context);

                    int imeiCount = info.imeiList.size();
                    LogUtil.d("imei size is " + imeiCount);
                    if (imeiCount == 1) {
                        info.imei = info.imeiList.get(0);
                    } else if (imeiCount >= 2) {
                        info.imei = info.imeiList.get(0);
                        info.imei2 = info.imeiList.get(1);
                    } else if (imeiCount == 0) {
                        info.imei = "";
                        info.imei2 = "";
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (containVaid) {
                String serial = Build.getSerial();
                if (!TextUtils.isEmpty(serial)) {
                    serial = CryptoManage.encrypt(Build.getSerial());
                }

                // When containImei is false, imei is still null here, so vaid always ends up as
                // the serial.
                info.vaid = TextUtils.isEmpty(info.imei) == false ? info.imei : serial;
            }

            return info;
        }

        /**
         * Returns the stored alias from the "cloud_account" preferences. On the first call it
         * creates one and saves it, so later calls and later builds return the same value until
         * that data is cleared.
         */
        public static String getAlias(Context ctx) {
            String ret = "";

            SharedPreferencesCtrl sp = new SharedPreferencesCtrl(ctx, "cloud_account");

            String a = sp.getString("alias", "");
            LogUtil.d("DeviceInfo", "getAlias a=" + a);
            if (TextUtils.isEmpty(a)) {
                // A random UUID with its dashes removed, for example 32 hex characters, becomes
                // the new alias.
                String b = UUID.randomUUID().toString().replaceAll("-", "");
                LogUtil.d("DeviceInfo", "getAlias b=" + b);
                if (!TextUtils.isEmpty(b)) {
                    LogUtil.d("DeviceInfo", "getAlias c=" + b);
                    sp.put("alias", b);
                    ret = b;
                }
            } else {
                ret = a;
            }

            return ret;
        }

        /**
         * 获取多个IMEI
         */
        public static List<String> getImeiList(Context context) {
            // Makes a TelephonyManager through reflection with the application context and calls
            // getImei by name. With a multi-SIM setup it reads the preferred slot first and then
            // the other slot. Otherwise it uses the no-argument getImei. Any exception is logged,
            // and whatever was collected so far is returned, possibly an empty list.
            List<String> IMEIs = new ArrayList<String>();
            try {
                // The preferred slot comes from a global setting and defaults to 0 when the
                // setting is absent.
                int simSlot = Settings.Global.getInt(context.getContentResolver(),
                        "config.pre_primary_slot", 0);
                Class TelephonyManagerClass = Class.forName("android.telephony.TelephonyManager");
                Constructor constructor = TelephonyManagerClass.getConstructor(Context.class);
                Object telephonyManager = constructor.newInstance(context.getApplicationContext());
                LogUtil.d("deviceInfo", "instance=" + telephonyManager.getClass());
                Method isMultiSimEnabled = TelephonyManagerClass
                        .getDeclaredMethod("isMultiSimEnabled");
                boolean isMultiSim = (boolean) isMultiSimEnabled.invoke(telephonyManager);
                LogUtil.d("deviceInfo", "isMultiSimEnabled = " + isMultiSim);

                Method getImei = TelephonyManagerClass.getDeclaredMethod("getImei", int.class);
                Method getImeiSingleSIM = TelephonyManagerClass
                        .getDeclaredMethod("getImei");
                if (isMultiSim) {
                    String imei0 = (String) getImei.invoke(telephonyManager, simSlot);
                    LogUtil.d("deviceInfo", "imei1=" + imei0);
                    if (!TextUtils.isEmpty(imei0)) {
                        IMEIs.add(CryptoManage.encrypt(imei0));
                    }
                    // The second slot is 1 when the preferred slot is 0, and 0 for any other
                    // value. For example, a preferred slot of 1 reads slot 1 first and then slot
                    // 0.
                    String imei1 = (String) getImei.invoke(telephonyManager, simSlot == 0 ? 1 : 0);
                    LogUtil.d("deviceInfo", "imei2=" + imei1);
                    if (!TextUtils.isEmpty(imei1)) {
                        // Compares the raw IMEIs, so two slots reporting the same number add only
                        // one entry.
                        if (imei1.equals(imei0) == false) {
                            IMEIs.add(CryptoManage.encrypt(imei1));
                        }
                    }
                } else {
                    String imei = (String) getImeiSingleSIM.invoke(telephonyManager);
                    if (!TextUtils.isEmpty(imei)) {
                        if (IMEIs.contains(imei) == false) {
                            IMEIs.add(CryptoManage.encrypt(imei));
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.d("deviceInfo", "exceoption=" + e.getMessage());
            }
            return IMEIs;
        }

        /**
         * Returns the telephony device ID only when it is non-empty and made of digits alone, and
         * "" otherwise. For example, "8612…" passes, while an ID containing letters or hex digits
         * yields "".
         */
        public static String getValidImei(Context context) {
            String deviceId = getDeviceId(context);
            if (!TextUtils.isEmpty(deviceId)) {
                if (isAllDigits(deviceId)) {
                    return deviceId;
                }
            }
            return "";
        }

        private static String getDeviceId(Context context) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId();
        }

        /**
         * An empty string would give true here, but getValidImei only calls this after an
         * emptiness check.
         */
        private static boolean isAllDigits(String val) {
            boolean returnValue = true;
            for (int i = 0; i < val.length(); i++) {
                char c = val.charAt(i);
                if (Character.isDigit(c) == false) {
                    returnValue = false;
                    break;
                }
            }

            return returnValue;
        }

        /**
         * 获取Meid
         */
        public static String getMeid(Context context) {
            // Loads an adapter class by name and calls its static getDefault, then getMeid for the
            // preferred slot, which defaults to 0. The result goes through CryptoManage.encrypt.
            // If any reflective step throws, the method logs it and returns null.
            String encryptedMeid = null;
            try {
                int simSlot = Settings.Global.getInt(context.getContentResolver(),
                        "config.pre_primary_slot", 0);
                Class telephonyManagerClass = Class
                        .forName("cn.dradaria.telframeadapter.common.NBTelephonyManager");
                Method getDefaultMethod = telephonyManagerClass
                        .getDeclaredMethod("getDefault");
                Object manager = getDefaultMethod.invoke(null);
                Method getMee = telephonyManagerClass
                        .getDeclaredMethod("getMeid", int.class);
                encryptedMeid = (String) getMee.invoke(manager, simSlot);
                encryptedMeid = CryptoManage.encrypt(encryptedMeid);
                LogUtil.d("deviceInfo", "meid = " + encryptedMeid);

            } catch (Exception e) {
                LogUtil.d("deviceInfo", "exceoption=" + e.getMessage());
            }
            return encryptedMeid;
        }

        /**
         * 获取AndroidId
         */
        public static String getAndroidId(Context context) {
            // Fallback chain: the system ANDROID_ID is used as is. If it is empty, the encrypted
            // all-digit device ID is used. Failing that, a fresh random UUID with dashes is used,
            // which differs on every call because it is never stored.
            String androidId = Settings.Secure.getString(context.getApplicationContext()
                    .getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            } else {
                String deviceId = getValidImei(context);
                if (!TextUtils.isEmpty(deviceId)) {
                    return CryptoManage.encrypt(deviceId);
                } else {
                    String uuid = UUID.randomUUID().toString();
                    return (!TextUtils.isEmpty(uuid)) ? uuid : "";
                }
            }
        }
    }

}
