/*
 * Static access to one SharedPreferences file, which is opened lazily through the application
 * context on first use. The getters return fixed defaults for keys that were never written.
 * getWifiFrequency reads ASconstant flags rather than preferences.
 */
package com.braranor.share.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.share.constant.ASconstant;
import com.braranor.util.ApplicationHelper;

public class ASsharedPre {
	public static int testContactId = 2;
	public static int getTestContact() {
		// The default 0 differs from testContactId 2, which is what ASconstant.isSpecialUser
		// compares against.
		return getPrefs().getInt("test_contact", defaultTestContact);
	}

	private static SharedPreferences prefs = null;
	public static int defaultTestContact = 0;

	public static int getWifiFrequency() {
		// Test mode or a disabled state returns 24 without querying WifiMangerUtil.
		if (ASconstant.testMode || !ASconstant.enabled) {
			return 24;
		}
		return WifiMangerUtil.getMaxClientCount(ApplicationHelper.getContext());
	}

	public static boolean isDebugMode() {
		boolean SWITCH_OF_DEBUG_KEY = false;
		return getPrefs().getBoolean("debug_mode", SWITCH_OF_DEBUG_KEY);

	}

	public static String getNickName() {
	   // An unset nickname gives an empty string, not null.
	   return getPrefs().getString("nickName", "");
   }

	public static String getOldWifiAp() {
		// Returns null until saveOldWifiAp has stored a value.
		return getPrefs().getString("old_wifi_ap", null);
	}

	public static void saveOldWifiAp(String ssid) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString("old_wifi_ap", ssid);
		// apply commits to disk asynchronously, but the new value is visible to getOldWifiAp at
		// once.
		editor.apply();
	}


	private static SharedPreferences getPrefs() {
		// The file is opened on first access and reused by later calls.
		if(null == prefs) {
			initPrefs(ApplicationHelper.getContext());
		}
		return prefs;
	}

	private static void initPrefs(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		prefs = context.getSharedPreferences("WeShare_preferences", 0);
	}
}
