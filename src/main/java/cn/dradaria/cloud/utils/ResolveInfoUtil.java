/*
 * Returns the component behind a resolve result, preferring activityInfo and then serviceInfo.
 * When both are null, as for a provider match, it throws IllegalStateException.
 */
package cn.dradaria.cloud.utils;

import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

public class ResolveInfoUtil {
	public static ComponentInfo getComponentInfo(ResolveInfo info) {
		ActivityInfo activityInfo = info.activityInfo;
		if(activityInfo != null)
			return activityInfo;
		ServiceInfo serviceInfo = info.serviceInfo;
		if(serviceInfo != null)
			return serviceInfo;
		throw new IllegalStateException("Missing ComponentInfo!");
	}
}
