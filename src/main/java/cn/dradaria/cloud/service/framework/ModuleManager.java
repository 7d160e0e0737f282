/*
 * Collects sync modules from the service finder and the solution finder plus surface modules,
 * sorts them with ModulePriorityComparator and refreshes each with the current account token.
 * getModules builds this list once and caches it, while getAllModules and the load methods create
 * fresh finders and rediscover on every call. Callers receive copies, so changing a returned list
 * leaves the cache untouched.
 */
package cn.dradaria.cloud.service.framework;

import android.content.Context;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.service.common.Module;
import cn.dradaria.cloud.service.common.SurfaceModule;
import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.service.common.SyncType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModuleManager {

	private final Context context;

	private final List<Module> modules = new ArrayList<Module>();

	public ModuleManager(Context context) {
		this.context = context;
	}

	private void refreshAllModules() {
		String curUser = NubiaAccountManager.getInstance(this.context).getUserToken();
		for (Module module : this.modules) {
			module.refreshLocalConfig(this.context, curUser);
		}
	}

	private void refreshModules(List<Module> localModules) {
		String curUser = NubiaAccountManager.getInstance(this.context).getUserToken();
		for (Module module : localModules) {
			module.refreshLocalConfig(this.context, curUser);
		}
	}

	public Module findModuleByToken(String token) {
		if (token == null) {
			return null;
		}
		for (Module module : getModules()) {
			// Returns the first match in priority order from the cached list, or null when none
			// matches.
			if (!token.equals(module.getToken()))
				continue;
			return module;
		}
		return null;
	}

	public SyncModule findSyncModule(SyncType syncType) {
		for (SyncModule module : loadSyncModules()) {
			// Runs a fresh discovery without refreshing; types are compared by constant, so asking
			// for UNKNOWN returns the first module of unknown type.
			if (module.getSyncType() != syncType)
				continue;
			return module;
		}
		return null;
	}

	public synchronized List<Module> getAllModules() {
		List<Module> list = new ArrayList<Module>();
		list.addAll(loadSyncModules());
		list.addAll(loadSurfaceModules());
		sortModules(list);
		refreshModules(list);
		return new ArrayList<Module>(list);
	}

	public List<Module> getModules() {
		synchronized (this) {
			if (this.modules.isEmpty()) {
				// The inner lock on the same monitor is reentrant and adds nothing; if loading
				// finds no modules, the next call loads again.
				synchronized (this) {
					if (this.modules.isEmpty()) {
						this.modules.addAll(loadSyncModules());
						this.modules.addAll(loadSurfaceModules());
						sortModules(this.modules);
						refreshAllModules();
					}
				}
			}

			return new ArrayList<Module>(this.modules);
		}

	}

	public List<SurfaceModule> loadSurfaceModules() {
		List<SurfaceModule> list = new ArrayList<SurfaceModule>();
		list.addAll(new SurfaceModuleFinder(this.context).getModules());
		return new ArrayList<SurfaceModule>(list);
	}

	public List<SyncModule> loadSyncModules() {
		List<SyncModule> list = new ArrayList<SyncModule>();
		list.addAll(new SyncModuleFinder(this.context).getModules());
		// Plain concatenation, so a type offered by both finders appears twice in the result.
		list.addAll(new SyncSolutionFinder(this.context).getModules());
		return new ArrayList<SyncModule>(list);
	}

	private void sortModules(List<Module> moduleList) {
		Collections.sort(moduleList, new ModulePriorityComparator());
	}
}
