/*
 * Binds through IPCClient to one solution service, whose intent carries the action, package and
 * class from the given ModuleConfig, and converts the binder into IModuleSolution.
 * fetchModuleConfigs asks that service for the module configs it offers.
 */
package cn.dradaria.cloud.service.framework;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import cn.dradaria.cloud.service.common.IModuleSolution;
import cn.dradaria.cloud.service.common.ModuleConfig;
import cn.dradaria.cloud.utils.ipcclient.IPCClient;
import cn.dradaria.cloud.utils.ipcclient.IServiceHandler;

import java.util.Collections;
import java.util.List;

class SolutionClient extends IPCClient<IModuleSolution> {
    public SolutionClient(Context context, ModuleConfig config) {
        super(context, new SolutionServiceHandler(config));
    }

    List<ModuleConfig> fetchModuleConfigs() {
        try {
            return getService().getModuleConfigs();
        } catch (RemoteException e) {
            // A remote failure is handed to the base class and turns into an empty list, so
            // callers see no modules instead of an exception.
            onRemoteExceptionOccurred(e);
        }
        return Collections.emptyList();
    }

    static class SolutionServiceHandler implements IServiceHandler<IModuleSolution> {

        private final Intent intent;

        public SolutionServiceHandler(ModuleConfig config) {
            intent = new Intent(config.moduleAction);
            // The explicit class name restricts the intent to that single component.
            intent.setClassName(config.modulePkgName, config.moduleClsName);
        }

        @Override
        public IModuleSolution onTransact(IBinder service) {
           return IModuleSolution.Stub.asInterface(service);
        }

        @Override
        public Intent onServiceIntent() {
            return intent;
        }
    }
}
