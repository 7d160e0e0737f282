/*
 * Base for finders that turn PackageManager query results into a deduplicated set of modules.
 * getModules runs discovery lazily when the set is empty, calling the subclass's queryResolveInfos
 * and then createModules for each result; because the test is emptiness, a discovery that finds
 * nothing reruns on every call. Duplicates are decided by the modules' equals, and the entry kept
 * comes from another package when one is found. This app's own contacts sync service is held back
 * and considered only after the whole list has been scanned.
 */
package cn.dradaria.cloud.service.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import cn.dradaria.cloud.service.common.Module;
import cn.dradaria.cloud.utils.LogUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract class ModuleFinder<T extends Module> {
	private final PackageManager packageManager;
	/**
	 * Shared with subclasses; its emptiness doubles as the not-yet-discovered marker.
	 */
	final Set<T> modules = new HashSet<T>();
	final Context context;

	public ModuleFinder(Context context) {
		this.context = context;
		this.packageManager = context.getPackageManager();
	}

	private void addModule(T module) {
		// A module from another package replaces an existing equal entry, while one from this
		// app's own package never displaces an entry already present.
		if (!this.modules.contains(module)) {
			this.modules.add(module);
			return;
		}
		if (!this.context.getPackageName().equals(module.getModulePackageName())) {
			this.modules.remove(module);
			this.modules.add(module);
		}
	}

	private void discoverModules() {

		ResolveInfo contactsResolveInfo = null;

		boolean isAddCloudContacts = true;
		String complatePackageName = context.getPackageName();
		List<ResolveInfo> resolveInfos = queryResolveInfos();

		for (ResolveInfo resolveInfo : resolveInfos) {
			ServiceInfo serviceInfo = resolveInfo.serviceInfo;
			if(serviceInfo != null) {
				String packageName = serviceInfo.packageName;
				String componentName = serviceInfo.name;
				// The own contacts service is remembered rather than built here, so the decision
				// can wait until all other services have been seen.
				if(packageName != null && packageName.equals(complatePackageName)) {
					if(componentName != null && componentName.equals("cn.dradaria.cloud.contacts.ContactsSyncService")) {
						contactsResolveInfo = resolveInfo;
						continue;
					}
				}
			}

			List<T> modules = createModules(packageManager, resolveInfo);
			if ((modules == null) || (modules.isEmpty())) {
				if (LogUtil.DEBUG) {
					LogUtil.d("Unable to load service info " + resolveInfo);
				}
			} else {
				for (T module : modules) {

					// For a SyncModule a hash of 1 means type CONTACTS; together with this token
					// it detects the system contacts module, whose presence suppresses the own
					// one.
					if(module.hashCode() == 1
							&& module.getToken() != null
							&& module.getToken().equals("com.android.contacts")) {
						LogUtil.d_tag("nubiaCloudModuleFinder", " contacts token is  " + module.getToken() );
						isAddCloudContacts = false;
                    }
					addModule(module);
				}
			}
		}

		// The own contacts sync service is only added when no system contacts module was found.
		LogUtil.d_tag("nubiaCloudModuleFinder", " isAddCloudContacts " + isAddCloudContacts + " contactsResolveInfo " + contactsResolveInfo);
		if(isAddCloudContacts && contactsResolveInfo != null) {
			LogUtil.d_tag("nubiaCloudModuleFinder", " add myContacts ");
			// Goes through addModule, so if an equal module is already in the set this own-package
			// one does not replace it.
			List<T> modules = createModules(packageManager, contactsResolveInfo);
			if(modules != null) {
				for(T module : modules) {
					LogUtil.d_tag("nubiaCloudModuleFinder", " add cloud contacts package is " + module.getModulePackageName());
					addModule(module);
				}
			}
		}

	}

	public Set<T> getModules() {
		if (this.modules.isEmpty()) {
			discoverModules();
		}
		return this.modules;
	}
	
	abstract List<T> createModules(PackageManager packageManager,
			ResolveInfo resolveInfo);

	abstract List<ResolveInfo> queryResolveInfos();

	List<ResolveInfo> queryActivities(Intent intent) {
		return this.packageManager.queryIntentActivities(intent,
				PackageManager.GET_META_DATA);
	}

	List<ResolveInfo> queryServices(Intent intent) {
		return this.packageManager.queryIntentServices(intent,
				PackageManager.GET_META_DATA);
	}
}
