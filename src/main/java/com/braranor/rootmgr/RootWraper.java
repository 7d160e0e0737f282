package com.braranor.rootmgr;

import android.content.Context;
import android.text.TextUtils;

import com.braranor.log.ASlog;
import com.braranor.util.ApplicationHelper;
import com.braranor.rootmgr.util.ShellUtils;
import com.braranor.zte6939.Root6939Installer;
import com.braranor.zte6939.RootInstalldInstaller;
import com.braranor.zte6939.RootPlatServiceInstaller;
import com.braranor.zte6939.RootRestoreClient;
import com.braranor.zte6939.SystemAppInstaller;
import com.braranor.zte6939.Zte6939Client;
import com.talletia.zbackup.BindPlatService;

import java.util.List;

/**
 * Static holder that chooses one installer backend and one IRoot for the whole process. All state
 * is static and shared by every caller.
 */
public class RootWraper {
	private static String lastErrorInfo = null;
	private static IRoot currentRoot = null;
	/**
	 * Packs the root type in the low 8 bits and the variant in the bits above. 0 means not probed
	 * yet. Example: 0x10A gives type 10 and variant 1.
	 */
	private static int rootCode = 0;
	private static Root6939Installer installer6939 = null;
	private static SystemAppInstaller systemAppInstaller = null;
	private static RootInstalldInstaller installdInstaller  = null;
	private static RootPlatServiceInstaller platServiceInstaller = null;
	/**
	 * Returns 1 to 4 in this check order, or -1 when none is set. If several installers are set,
	 * the first match wins.
	 */
	public static int getInstallerType() {
		if (installer6939 != null)
			return 1;
		else if (systemAppInstaller != null)
			return 2;
		else if (installdInstaller != null)
			return 3;
		else if (platServiceInstaller != null)
			return 4;

		return -1;
	}

	/**
	 * Caches the first IRoot built. Later calls ignore the context, so getRoot(null) works only
	 * after one call with a non-null context; otherwise getApplicationContext throws.
	 */
	public static synchronized IRoot getRoot(final Context context) {
		if (currentRoot != null) {
			return currentRoot;
		}

		final Context appContext = context.getApplicationContext();
		// rootCode must be resolved before getRootType reads its low byte.
		getRootCode(appContext);
		int type = getRootType();
		
		if (type == 1) {
			currentRoot = new Root6939(appContext);
		} else if (type == 2) {
			currentRoot = new Root2925(appContext);
		} else if (type == 3) {
			currentRoot = new RootInstalld();		
		} else if (type == 10) {
			currentRoot = new RootNormal();
		} else {
			// Any other type, including 100, falls back to RootNone.
			currentRoot = new RootNone();
		}
		ASlog.debugTagged("RootWraper", "zwbbbb, getIRoot " + currentRoot.getClass().toString());
		return currentRoot;
	}

	/**
	 * Only 0 counts as unknown, so any nonzero result is cached, valid or not, and the status
	 * check runs once.
	 */
	public static synchronized int getRootCode(final Context context) {
		if (rootCode != 0) {
			return rootCode;
		}

		rootCode = RootRestoreClient.checkRootStatus(context);
		return rootCode;
	}

	public static String ensureNonEmpty(String value) {
		if (TextUtils.isEmpty(value)) {
			return value;
		}
		return value;
	}

	private static boolean checkPmService() {
		ShellUtils.CommandResult result = ShellUtils.executeSingle(
				"pm do6939Service command ls /data/data", false, true);

		String tips = result.successMsg;
		if ((tips != null)
				&& (tips.contains("Success") || tips.contains("success")))
			return true;

		return false;
	}

	private static boolean isPmServiceReady() {

		if (checkPmService())
			return true;
		return false;
	}

	/**
	 * Tries the backends in this order: app service, plat service, system app, pm service. It
	 * keeps the first one that is ready. It can block up to about 2 s (10 x 200 ms) on the app
	 * service and 1 s (10 x 100 ms) on the plat service.
	 */
	public static void initInstallers(final Context context) {
		boolean connect = Zte6939Client.getInstance().bindAppService();
		if (connect) {
			for (int i = 0; i < 10; i++) {
				connect = Zte6939Client.getInstance().isServiceConnected();
				if (connect)
					break;
				else {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			if (connect) {
				// The service's progress value replaces rootCode.
				rootCode = Zte6939Client.getInstance().getProgress();
			}
		}

		// Resets an invalid code to 0 so that getRootCode probes again instead of returning the
		// cached value.
		if (!isValidRootCode(rootCode)) {
			rootCode = 0;
			getRootCode(context); // find some valid root
		}

		if (Zte6939Client.getInstance().isServiceConnected() && installer6939 == null) {
			installer6939 = new Root6939Installer();
			return;
		}

		if (BindPlatService.getInstance().initService(context)) {
			int wait_cnt = 0;
			for (wait_cnt = 0; wait_cnt < 10; wait_cnt++) {
				if (BindPlatService.getInstance().isConnected() && platServiceInstaller == null) {
					platServiceInstaller = new RootPlatServiceInstaller();
					ASlog.debugTagged("RootWraper", "jkp success created plat service installer wait_cnt=" + wait_cnt);
					return;
				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						ASlog.debugTagged("RootWraper", "jkp wait connect to plat service i=" + wait_cnt);
					}
				}				
			}
			ASlog.debugTagged("RootWraper", "jkp create plat service installer fail");
												
		}

		if (isSystemApp(context) && systemAppInstaller == null) {
			systemAppInstaller = new SystemAppInstaller();
			return;
		}

		// Last resort: the pm probe output must contain "Success" or "success".
		if (isPmServiceReady()) {
			if (installdInstaller == null)
				installdInstaller = new RootInstalldInstaller();
		}
	}

	/**
	 * With an installer, returns 0 when its reply contains "Success" or "success", else -1. The
	 * reply is kept for getErrorInfo. The check order here differs from getInstallerType.
	 */
	public static int runCommand(String commands) {
		int ret = 0;

		commands = ensureNonEmpty(commands);
		if (installer6939 != null) {
			String tips = installer6939.installApk(commands);
			lastErrorInfo = tips;
			ASlog.errorMsg("6939 error info:" + tips);

			if (tips != null
					&& (tips.contains("Success") || tips.contains("success")))
				ret = 0;
			else
				ret = -1;
			return ret;
		} else if (platServiceInstaller != null) {
			String tips = platServiceInstaller.installApk(commands);
			lastErrorInfo = tips;
			if (tips != null && (tips.contains("Success") || tips.contains("success")))
				ret = 0;
			else
				ret = -1;
			return ret;
		} else if (systemAppInstaller != null) {
			String tips = systemAppInstaller.installApk(commands);
			lastErrorInfo = tips;
			ASlog.errorMsg("system error info:" + tips);

			if (tips != null
					&& (tips.contains("Success") || tips.contains("success")))
				ret = 0;
			else
				ret = -1;
			return ret;
		} else if (installdInstaller != null) {
			String tips = installdInstaller.installApk(commands);
			lastErrorInfo = tips;
			ASlog.errorMsg("error info:" + tips);

			if (tips != null
					&& (tips.contains("Success") || tips.contains("success")))
				ret = 0;
			else
				ret = -1;
			return ret;
		}

		// Without an installer, returns IRoot.installApk's code unchanged. This relies on getRoot
		// having been called earlier with a context.
		ret = getRoot(null).installApk(commands);
		lastErrorInfo = getRoot(null).getMessage();
		
		ASlog.errorMsg("error info:" + ret);
		return ret;
	}
	
	/**
	 * Batch install goes only through the plat service. Otherwise returns -1 and leaves
	 * lastErrorInfo untouched.
	 */
	public static int runCommands(List<String> apkPathList) {
		int ret = 0;
		if (platServiceInstaller != null) {
			String tips = platServiceInstaller.installApks(apkPathList);
			lastErrorInfo = tips;
			if (tips != null && (tips.contains("Success") || tips.contains("success")))
				ret = 0;
			else
				ret = -1;
			return ret;
		}
		
		return -1;
	}

	public static String getInstallerName() {
		int type = getInstallerType();
		if (type == 1)
			return "" + "with service apk installer";
		else if (type == 2)
			return "" + "with system app installer";
		else if (type == 3)
			return "" + "with installd app installer";
		else if (type == 4)
			return "" + "with plat_service app installer";

		return "with unknown installer type:" + type;
	}

	public static int stopProcess(String processName) {
		int ret = 0;

		ASlog.errorMsg("jkp stop AppProcess:" + processName);
		if (installer6939 != null) {
			boolean force_stop = Zte6939Client.getInstance().verifyApk(
					processName);
			ret = force_stop == true ? 0 : -1;
			return ret;
		} if (platServiceInstaller != null) {
			boolean stop_process = platServiceInstaller.killProcess(processName);
			ret = stop_process == true ? 0 : -1;
			return ret;
		} else if (systemAppInstaller != null) {
			boolean force_stop = systemAppInstaller.forceStopApp(
					ApplicationHelper.getContext(), processName);
			ret = force_stop == true ? 0 : -1;
			return ret;
		} else if (installdInstaller != null) {
			boolean force_stop = installdInstaller.forceStopApp(
					ApplicationHelper.getContext(), processName);
			ret = force_stop == true ? 0 : -1;
			return ret;
		}

		// Returns IRoot.forceStop's result unchanged.
		return getRoot(null).forceStop(processName);
	}

	/**
	 * Example: 0x20A gives "DEBUG ROOT_NORMAL". An unknown variant adds no prefix, and an unknown
	 * low byte adds no type name.
	 */
	public static String describeRootType(int rootType) {
		String typeDesc = "";
		int realType = rootType & 0xFF;
		// This is an arithmetic shift, so a negative code gives a negative variant, which matches
		// no case.
		int rootVariant = rootType >> 8;

		switch (rootVariant) {
		case 0x01:
			typeDesc += "APPSERVICE ";
			break;

		case 0x02:
			typeDesc += "DEBUG ";
			break;

		default:
			break;
		}

		switch (realType) {
		case 100:
			typeDesc += "ROOT_NON";
			break;

		case 10:
			typeDesc += "ROOT_NORMAL";
			break;

		case 1:
			typeDesc += "ROOT_6939";
			break;

		case 2:
			typeDesc += "ROOT_2925";
			break;

		case 3:
			typeDesc += "ROOT_INSTALLD";
			break;

		default:
		}
		return typeDesc;
	}

	public static boolean hasInstaller() {
		return (installer6939 != null) || (systemAppInstaller != null)
				|| (installdInstaller != null) || (platServiceInstaller != null);
	}

	private static boolean isSystemApp(Context context) {
		if (SystemAppInstaller.checkSystemApp(context,
				context.getPackageName())) {
			return true;
		}
		return false;
	}

	public static String getErrorInfo() {
		return lastErrorInfo;
	}

	public static int getRootType() {
		return rootCode  & 0xFF;
	}

	public static int getRootVariant() {
		return rootCode >> 8;
	}

	/**
	 * Valid types are 1, 2, 3 and 10. The variant bits are ignored, and 100 is not valid.
	 */
	public static boolean isValidRootCode(int aCode) {
		int realType = aCode & 0xFF;

		if (realType == 1 || realType == 2
				|| realType == 10
				|| realType == 3)
			return true;

		return false;
	}

	public static boolean hasValidRoot(final Context context) {
		return isValidRootCode(getRootCode(context));
	}

	/**
	 * Both types 2 and 3 get the shell-command file implementation.
	 */
	public static boolean isRoot2925Type(int aType) {
		return (aType == 2 || aType == 3);
	}
}
