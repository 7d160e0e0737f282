/*
 * Finds services answering "nubia.cloud.SyncAdapter" and turns each into at most one SyncModule
 * with its name and description set from the context. A service needs a label resource, a nonzero
 * "nubia.cloud.module.Type" meta-data value and a class or package listed in
 * ModulePriorityComparator's priorities.
 */
package cn.dradaria.cloud.service.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import cn.dradaria.cloud.service.common.ModuleConfig;
import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.utils.ResolveInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SyncModuleFinder extends ModuleFinder<SyncModule> {
	public SyncModuleFinder(Context context) {
		super(context);
	}

	protected List<SyncModule> createModules(PackageManager packageManager,
			ResolveInfo resolveInfo) {
		ServiceInfo serviceInfo = resolveInfo.serviceInfo;
		Bundle bundle = serviceInfo.metaData;
		// Missing meta-data counts as type 0, which is rejected below; a service declaring type 2
		// but listed under neither its class nor its package still yields an empty list.
		int syncType = bundle == null ? 0 : bundle.getInt("nubia.cloud.module.Type", 0);

		if (serviceInfo.labelRes == 0 || syncType == 0) {
			return Collections.emptyList();
		}
		List<SyncModule> modules = new ArrayList<SyncModule>();

		ComponentInfo componentInfo = ResolveInfoUtil
				.getComponentInfo(resolveInfo);
		ModuleConfig moduleConfig = ModuleConfig.create(this.context,
				componentInfo, "nubia.cloud.SyncAdapter");


		if (ModulePriorityComparator.priorities.containsKey(moduleConfig.moduleClsName)
				|| ModulePriorityComparator.priorities.containsKey(moduleConfig.modulePkgName)) {

			SyncModule syncModule = new SyncModule(moduleConfig);
			syncModule.setNameDescripiton(this.context);
			modules.add(syncModule);
		}

		return modules;
	}

	protected List<ResolveInfo> queryResolveInfos() {
		return queryServices(new Intent("nubia.cloud.SyncAdapter"));
	}
}
