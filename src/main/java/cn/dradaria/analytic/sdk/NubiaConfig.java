package cn.dradaria.analytic.sdk;

import cn.dradaria.analytic.util.AppConfig;

import java.util.concurrent.TimeUnit;

/**
 * Static settings shared across the SDK, filled in by initialize.
 */
public class NubiaConfig {
	
	public static interface Rom {
	}

	public static String packageName;
	public static String appId;
	public static String appKey;
	public static String channel;

	public static long serverTimeOffset = 0;
	
	public static boolean enabled = true;
		
	public static String SDK_VERSION = "2.0.0";
	
	public static long sessionInterval = 0;
	
	static {
		sessionInterval = TimeUnit.DAYS.toMillis(1);
		// Debug builds use 5 minutes (300000 ms); others use one day (86400000 ms).
		if (AppConfig.isDebug()) {
			sessionInterval = TimeUnit.MINUTES.toMillis(1) * 5;
		} else {
			sessionInterval = TimeUnit.DAYS.toMillis(1);
		}
	}

}
