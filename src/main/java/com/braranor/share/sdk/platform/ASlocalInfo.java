/*
 * Answers questions about this device for the rest of the SDK: model and OS strings, app version,
 * a device identifier, local IPv4 addresses, free space and storage paths. Several getters compute
 * their value once and keep it in a static field, so later changes to the underlying value are not
 * seen. Storage paths all derive from getExternalPath, which looks for a mounted non-removable
 * volume through StorageManager using reflection, and falls back to the primary external storage
 * directory. Context-based queries need ApplicationHelper to hold a context first.
 */
package com.braranor.share.sdk.platform;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.braranor.base.Helper;
import com.braranor.log.ASlog;
import com.braranor.util.ApplicationHelper;
import com.talletia.zbackup.BindPlatService;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * 查询本机信息
 */
public class ASlocalInfo {

	
	private static String  product;

	private static String  model;
	
	private static String osVersion;
	
	private static String deviceId;
	
	private static String  externalPath;
	
	private static String versionName;
	
	private static int versionCode;

    /**
     * Returns true when either of two system properties read through Helper.getProp is non-empty.
     */
    public static boolean isMiui() {
        String name = Helper.getProp("ro.miui.ui.version.name");
        String code = Helper.getProp("ro.miui.ui.version.code");
        return  !TextUtils.isEmpty(name) || !TextUtils.isEmpty(code);
    }

    /**
     * A model containing one specific marker returns false before any other check. Otherwise the
     * result is true when a given package is installed or the model contains one of three fixed
     * markers.
     */
    public static boolean isZte(){
        boolean ret = false;
        String m = getModel();
        if (m.contains("NX667J")) {
            ASlog.infoTagged("ASlocalInfo", "isZte =" + m);
            return ret;
        }
        ret = ASlocalInfo.isPackageInstalled("com.talletia.zdm");
        if (!ret){
            ret = (m.contains("BLADE") ||
                    m.contains("ZTE") || m.contains("N9560")) ? true : false;
        }
        ASlog.infoTagged("ASlocalInfo", "isZte = " + ret);
        return ret;
    }

	/**
	 * Returns 0 for a non-array object, so findStorageVolumePath treats it like an empty volume
	 * list.
	 */
	private static int getArrayLength(Object arrayObj) {
		Class<?> arrayClass = arrayObj.getClass();
		if (arrayClass.isArray()) {
			return Array.getLength(arrayObj);
		}
		return 0;
	}

	/**
	 * Looks up a public method by name and single parameter type on the object's runtime class and
	 * invokes it; any lookup or invocation failure is logged and yields null, so callers must
	 * handle null.
	 */
	private static Object callMethodWithArg(Object instance,
			Class<?> parameterClass, String methodName, Object param) {
		Object retObj = null;
		try {
			Class<?> clzz = instance.getClass();
			Method method = clzz.getMethod(methodName, parameterClass);
			if (null != method) {
				retObj = method.invoke(instance, param);
			} else {
				ASlog.errorTagged("ASlocalInfo",
						methodName + "is unavailable!");
			}
		} catch (Exception e) {
			ASlog.errorTagged("ASlocalInfo",
					"callDeprecatedMethodWithOneArgumentAndReturnObject Exception "
							+ e.toString());
			e.printStackTrace();
		}
		return retObj;
	}

	/**
	 * Works like callMethodWithArg for a public method with no parameters; a missing method or a
	 * thrown exception gives null.
	 */
	private static Object callNoArgMethod(Object instance, String methodName) {
		Object retObj = null;
		try {
			Class<?> clzz = instance.getClass();
			Method method = clzz.getMethod(methodName);
			if (null != method) {
				retObj = method.invoke(instance);
			} else {
				ASlog.errorTagged("ASlocalInfo",
						methodName + "is unavailable!");
			}
		} catch (Exception e) {
			ASlog.errorTagged("ASlocalInfo",
					"[callDeprecatedMethodNoArguement] occur exception: "
							+ e.toString());
			e.printStackTrace();
		}
		return retObj;
	}

	/**
	 * Creates the directory if needed, then proves it is writable by creating and deleting a probe
	 * file; a failed mkdirs or an exception returns false.
	 */
	public static boolean ensureWeShareDir() {
		String path = getExternalPath() + File.separator + "ZTECloud/";
		File dir = new File(path);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				ASlog.errorTagged("ASlocalInfo", "mkdir WeShare failed");
				return false;
			}
		}
		File temp = null;
		try {
			temp = new File(dir, "cp.tmp");
			temp.createNewFile();
			temp.delete();
		} catch (Exception e) {
			ASlog.errorWithThrowable("ASlocalInfo", "mk temp file in WeShare failed", e);
			return false;
		}
		ASlog.errorTagged("ASlocalInfo", "WeShare dir is ok");
		return true;
	}
	
	public static boolean isPackageInstalled(String packagename) {
		if (packagename == null || "".equals(packagename))
			return false;
		try {
			// GET_UNINSTALLED_PACKAGES also matches apps that were removed but kept their data; an
			// unknown name throws NameNotFoundException, which maps to false.
			ApplicationHelper.getContext().getPackageManager().getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Synchronized lazy load that fills versionName and versionCode together. It returns null
	 * without caching when no context is set yet, and after a failed lookup the value stays null
	 * and the next call retries.
	 */
	public static synchronized String  getVersionName() {
		if (ASlocalInfo.versionName == null) {
			if (ApplicationHelper.getContext() == null)
				return null;
			PackageManager pm = ApplicationHelper.getContext().getPackageManager();
			try {
				PackageInfo info = pm.getPackageInfo(
						ApplicationHelper.getContext().getPackageName(),
						PackageManager.GET_UNINSTALLED_PACKAGES);
				ASlocalInfo.versionName = info.versionName;
				ASlocalInfo.versionCode = info.versionCode;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ASlocalInfo.versionName;
	}

	/**
	 * Treats 0 as not loaded, so the lookup repeats on each call until a non-zero code is found; a
	 * successful lookup also fills versionName.
	 */
	public static int getVersionCode(){
		if (ASlocalInfo.versionCode == 0) {
			PackageManager pm = ApplicationHelper.getContext().getPackageManager();
			try {
				PackageInfo info = pm.getPackageInfo(
						ApplicationHelper.getContext().getPackageName(),
						PackageManager.GET_UNINSTALLED_PACKAGES);
				ASlocalInfo.versionName = info.versionName;
				ASlocalInfo.versionCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return ASlocalInfo.versionCode;
	}
	
	// 获取WeShare目录所在分区剩余空间大小
	public static long getSdAvailableSize() {
		long blockSize = 0;
		int availableBlocks = 0;
		long sdSize = 0;
		try {
			// Measures the partition holding the getWeShareDir path, which lies under
			// getExternalPath, so the figure is for that volume rather than internal data storage.
			File path = new File(getWeShareDir());
			StatFs sf = new StatFs(path.getPath());
			blockSize = sf.getBlockSize();
			availableBlocks = sf.getAvailableBlocks();
			// blockSize is a long, so the product does not overflow int. For example, 4096 × 1,000,000
			// = 4,096,000,000 bytes. Returns 0 on any failure, which reads the same as a full
			// disk.
			sdSize = blockSize * availableBlocks;
		} catch (Exception e) {
			ASlog.infoTagged("msmith", "getAvailableSize Exception");
			return 0;
		}
		return sdSize;
	}
	
	public static long getExternalAvailableSize() {
		long blockSize = 0;
		int availableBlocks = 0;
		long sdSize = 0;
		try {
			// Uses the same block arithmetic as getSdAvailableSize, but on the getExternalPath
			// root; a failure is logged and reported as 0.
			StatFs sf = new StatFs(getExternalPath());
			blockSize = sf.getBlockSize();
			availableBlocks = sf.getAvailableBlocks();
			sdSize = blockSize * availableBlocks;
		} catch (Exception e) {
			e.printStackTrace();
			ASlog.errorThrowable("ASlocalInfo", e);
			return 0;
		}
		return sdSize;
	}

	// 获取手机剩余空间大小
	public static long getDataAvailableSize() {
		long blockSize = 0;
		int availableBlocks = 0;
		// Measures the data partition; unlike the two methods above it has no catch, so a StatFs
		// failure propagates to the caller.
		File path = Environment.getDataDirectory();
		StatFs sf = new StatFs(path.getPath());
		blockSize = sf.getBlockSize();
		availableBlocks = sf.getAvailableBlocks();
		return blockSize * availableBlocks;
	}
	
	/**
	 * Caches the first non-null result. It tries the telephony identifier first, then
	 * BindPlatService.getWifiApBand, then ANDROID_ID.
	 */
	public static String getDeviceId() {
		if (deviceId != null) {
			return deviceId;
		}
		try {
			TelephonyManager tm = (TelephonyManager) 
					getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				deviceId = tm.getDeviceId();
			}
		} catch (Exception e) {
			ASlog.infoTagged(
					"ASlocalInfo",
					"[get] occur exception : "
							+ e.toString());
			e.printStackTrace();
		}
		if (deviceId == null) {
			// Only a null telephony result falls through to this step; an empty string skips it
			// and goes straight to the ANDROID_ID lookup.
			deviceId = BindPlatService.getInstance().getWifiApBand();
		}
		if (TextUtils.isEmpty(deviceId)) {
		    // If this also yields null, nothing is cached and the next call repeats the whole
		    // chain.
		    deviceId = Settings.System.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

	/**
	 * Synchronized so that concurrent first calls resolve the path once. A mounted non-removable
	 * volume wins, the primary external storage directory is the fallback, and the cached result
	 * is reused for the rest of the process.
	 */
	public synchronized static String getExternalPath() {
        if (externalPath == null) {
            externalPath = findStorageVolumePath(false);
            if(externalPath == null){
                externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        }
        return externalPath;
    }
	
	/**
	 * Walks every interface and keeps its non-loopback IPv4 addresses in enumeration order; on
	 * failure it returns whatever was collected so far, which may be empty.
	 */
	public static ArrayList<String> getLocalIpv4Addresses() {
		ArrayList<String> addrList = new ArrayList<String>();
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					String ipAddress = inetAddress.getHostAddress();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						addrList.add(ipAddress);
					}

				}
			}
		} catch (SocketException exception) {
			exception.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addrList;
	}

	public static String getModel() {
		if (model == null) {
			model = Build.MODEL;
			ASlog.infoTagged("ASlocalInfo", "[getModel] model = " + model);
		}
		return model;
	}

	/**
	 * Returns null for a non-array object or a null slot, and findStorageVolumePath skips such
	 * elements.
	 */
	private static Object getArrayElement(Object arrayObj, int index) {
		Class<?> arrayClass = arrayObj.getClass();
		if (arrayClass.isArray()) {
			return Array.get(arrayObj, index);
		}
		return null;
	}

	public static String getOsVersion() {
		if (osVersion == null) {
			osVersion = Build.VERSION.RELEASE;
			ASlog.infoTagged("ASlocalInfo",
					"[getOsVersion] osVersion = " + osVersion);
		}
		return osVersion;
	}

	public static String getProduct() {
		if (product == null) {
			product = Build.PRODUCT;
			ASlog.infoTagged("ASlocalInfo", "[getProduct] product = " + product);
		}
		return product;
	}

	/**
	 * Returns the path of the first volume whose isRemovable matches the argument and whose state
	 * is mounted or mounted read-only, or null if there is none. Volumes come from getVolumeList
	 * by reflection. From API 30 the path comes from StorageVolume.getDirectory, which is null for
	 * an unmounted volume, and earlier releases call getPath by reflection.
	 */
	@TargetApi(30)
	private static String findStorageVolumePath(boolean isRemovable) {
		String ret = null;
		StorageManager sm = (StorageManager) getAppContext()
				.getSystemService(Context.STORAGE_SERVICE);
		Object stroageVolArray = callNoArgMethod(sm, "getVolumeList");
		if (stroageVolArray == null) {
			return null;
		}
		int length = getArrayLength(stroageVolArray);
		if (length == 0) {
			return ret;
		}
		for (int i = 0; i < length; i++) {
			Object stroageVolElement = getArrayElement(stroageVolArray, i);
			if (stroageVolElement != null) {
				Object isRemo = callNoArgMethod(stroageVolElement,
						"isRemovable");
				// Compares string forms because reflection returns a boxed Boolean, whose toString
				// is "true" or "false", the same as Boolean.toString of the argument.
				if (isRemo.toString().equals(Boolean.toString(isRemovable))) {
					Object pathObj;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						StorageVolume sv = (StorageVolume) stroageVolElement;
						if (sv.getDirectory() != null) {
							pathObj = sv.getDirectory().getAbsolutePath();
						} else {
							pathObj = null;
						}
					} else {
						pathObj = callNoArgMethod(stroageVolElement, "getPath");
					}
					if (pathObj != null) {
						String temp = (String) callMethodWithArg(sm,
								String.class, "getVolumeState", pathObj);
						if (temp != null) {
							if (temp.equals(Environment.MEDIA_MOUNTED)
									|| temp.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
								return pathObj.toString();
							}
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Joins the storage root and a relative path with one slash. For example, "WeShare/" on
	 * "/storage/emulated/0" gives "/storage/emulated/0/WeShare/". An empty path leaves just a
	 * trailing slash, and null returns the root alone.
	 */
	public static String getWeSharePath(String path) {
		String extPath = getExternalPath();
		if (extPath == null) {
			extPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}
		if (path != null){
			return extPath + "/" + path;
		}else{
			return extPath;
		}
	}

	/**
	 * Runs a fresh volume scan on every call, because the removable path is not cached.
	 */
	public static boolean hasRemovableStorage() {
		return (getRemovableStoragePath() != null);
	}

	public static boolean isExternalEmulated() {
		return Environment.isExternalStorageEmulated();
	}

	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}

	public static String getCloudDataPath() {
		return getWeSharePath("Android/data/com.talletia.cloud/");
	}

	private static Context getAppContext() {
		return ApplicationHelper.getContext();
	}

	/**
	 * The storage root with a trailing separator, e.g. "/storage/emulated/0/".
	 */
	public static String getRootPath() {
		return getWeSharePath("");
	}

	/**
	 * SMS and MMS can be restored only on a device that handles messaging.
	 */
	public static boolean isSmsRestoreAllowed() {
		return getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public static String getRemovableStoragePath() {
		return findStorageVolumePath(true);
	}

	public static String getBackupPath() {
		return getWeSharePath("systemTrd/backup");
	}

	public static String getWeShareDir() {
		return getWeSharePath("WeShare/");
	}

	public static String getWeShareSdPath() {
		return getWeSharePath("WeShare/SD");
	}
}
