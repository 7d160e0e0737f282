/*
 * Binder stub that answers module-config queries. At construction it turns each registered
 * SyncDataConfig's adapter metadata into a ComponentInfo and then a ModuleConfig, and
 * getModuleConfigs returns that prebuilt list. The list is filled only once, so configs added to
 * the map later are not seen.
 */
package cn.dradaria.cloud.syncsolution;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.os.RemoteException;

import cn.dradaria.cloud.service.common.IModuleSolution;
import cn.dradaria.cloud.service.common.ModuleConfig;
import cn.dradaria.cloud.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SyncSolutionIml extends IModuleSolution.Stub {

    private final List<ModuleConfig> moduleConfigs = new ArrayList<>();
    private final Context context;

    public SyncSolutionIml(Context context, Map<String, SyncDataConfig> configs) {
        this.context = context;
        buildModuleConfigs(configs.values());
    }

    private void buildModuleConfigs(Collection<SyncDataConfig> configs) {
        for (SyncDataConfig config : configs) {
            // The ComponentInfo carries the package and class that SyncService stamped in
            // onCreate, plus the label and description resources.
            ComponentInfo componentInfo = new ComponentInfo();
            componentInfo.packageName = config.adapter.packageName;
            componentInfo.name = config.adapter.className;
            componentInfo.labelRes = config.adapter.labelRes;
            componentInfo.descriptionRes = config.adapter.descriptionRes;
            componentInfo.metaData = config.adapter.metaData;
            ModuleConfig moduleConfig = ModuleConfig.create(this.context, config.adapter.moduleName,
                    config.adapter.moduleDescription, componentInfo, config.adapter.moduleKey);
            // Configs for which ModuleConfig.create returns null are left out of the list.
            if (moduleConfig != null) {
                moduleConfigs.add(moduleConfig);
            }
        }
    }


    @Override
    public List<ModuleConfig> getModuleConfigs() throws RemoteException {
        if (LogUtil.DEBUG) {
            LogUtil.d("solution:onBind:" + "config_size:" + moduleConfigs.size());
        }
        return moduleConfigs;
    }
}
