/*
 * Finds services answering "nubia.cloud.SyncAdapterSolution" and asks each one, over IPC, for the
 * module configs it offers, so a single service can produce several SyncModules. Only configs
 * whose class or package appears in ModulePriorityComparator's priorities become modules, each
 * with its name and description set from the context.
 */
package cn.dradaria.cloud.service.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import cn.dradaria.cloud.service.common.ModuleConfig;
import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ResolveInfoUtil;

import java.util.ArrayList;
import java.util.List;

class SyncSolutionFinder extends ModuleFinder<SyncModule> {
    public SyncSolutionFinder(Context context) {
        super(context);
    }

    List<SyncModule> createModules(PackageManager packageManager,
                                          ResolveInfo resolveInfo) {
        if (LogUtil.DEBUG) {
            LogUtil.d("solution:"+resolveInfo);
        }
        ComponentInfo componentInfo = ResolveInfoUtil.getComponentInfo(resolveInfo);
        ModuleConfig config = ModuleConfig.create(context, componentInfo, "nubia.cloud.SyncAdapterSolution");

        // Try-with-resources closes the client whether the fetch returns normally or throws.
        try (SolutionClient client = new SolutionClient(context, config)) {

            List<SyncModule> modules = new ArrayList<>();
            // A remote failure gives an empty list here, so the service contributes no modules and
            // ModuleFinder logs it when debugging is on.
            List<ModuleConfig> configs = client.fetchModuleConfigs();
            if (LogUtil.DEBUG) {
                LogUtil.d("solution:configs.size:" + configs.size());
            }
            for (ModuleConfig moduleConfig : configs) {
                if (ModulePriorityComparator.priorities.containsKey(moduleConfig.moduleClsName)
                        || ModulePriorityComparator.priorities.containsKey(moduleConfig.modulePkgName)) {

                    SyncModule syncModule = new SyncModule(moduleConfig);
                    syncModule.setNameDescripiton(this.context);
                    modules.add(syncModule);
                }
            }
            return modules;
        }
    }

    protected List<ResolveInfo> queryResolveInfos() {
        return queryServices(new Intent("nubia.cloud.SyncAdapterSolution"));
    }
}
