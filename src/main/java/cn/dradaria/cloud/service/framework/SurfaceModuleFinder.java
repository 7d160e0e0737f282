/*
 * Finds activities answering "nubia.cloud.SurfaceAdapter" and turns each into at most one
 * SurfaceModule, keeping only activities that have a label resource and whose class or package is
 * listed in ModulePriorityComparator's priorities.
 */
package cn.dradaria.cloud.service.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import cn.dradaria.cloud.service.common.ModuleConfig;
import cn.dradaria.cloud.service.common.SurfaceModule;
import cn.dradaria.cloud.utils.ResolveInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SurfaceModuleFinder extends ModuleFinder<SurfaceModule> {
	public SurfaceModuleFinder(Context context) {
		super(context);
	}

	protected List<SurfaceModule> createModules(
			PackageManager packageManager, ResolveInfo resolveInfo) {
		// Results come from queryActivities, so activityInfo is the populated component; an
		// activity without a label resource yields no module.
		if (resolveInfo.activityInfo.labelRes == 0) {
			return Collections.emptyList();
		}
		List<SurfaceModule> list = new ArrayList<SurfaceModule>();
		ComponentInfo componentInfo = ResolveInfoUtil
				.getComponentInfo(resolveInfo);
		ModuleConfig config = ModuleConfig.create(this.context,
				componentInfo, "nubia.cloud.SurfaceAdapter");
		// The class name is checked as well as the package, matching the comparator's two lookups.
		if (ModulePriorityComparator.priorities.containsKey(config.moduleClsName)
				|| ModulePriorityComparator.priorities.containsKey(config.modulePkgName)) {
			SurfaceModule surfaceModule = new SurfaceModule(config);
			list.add(surfaceModule);
		}
		return list;
	}

	protected List<ResolveInfo> queryResolveInfos() {
		return queryActivities(new Intent("nubia.cloud.SurfaceAdapter"));
	}
}
