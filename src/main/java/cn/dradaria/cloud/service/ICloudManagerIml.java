/*
 * Service-side implementation of ICloudManager that takes binder calls and delegates each one to a
 * single ModuleManager built from the service context. Binder calls can arrive on several threads.
 * The surface-list, sync-list and sync-lookup methods are synchronized on this object, so they
 * never overlap one another, while getAllModules and findModule are not synchronized.
 */
package cn.dradaria.cloud.service;

import android.content.Context;
import android.os.RemoteException;

import cn.dradaria.cloud.service.common.ICloudManager;
import cn.dradaria.cloud.service.common.SurfaceModule;
import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.service.framework.ModuleManager;

import java.util.List;

/**
 * 模块管理接口实现
 */
public class ICloudManagerIml extends ICloudManager.Stub {
    /**
     * Created once in the constructor and used by every call for the binder's lifetime.
     */
    private final ModuleManager moduleManager;

    public ICloudManagerIml(Context context) {
        this.moduleManager = new ModuleManager(context);
    }

    /**
     * 获取所有注册的模块
     *
     * @return 返回所有注册的模块对象
     */
    @Override
    public List<cn.dradaria.cloud.service.common.Module> getAllModules() throws RemoteException {
        return moduleManager.getAllModules();
    }
    
    /**
    * 获取所有界面模块信息
    *
    * @return 返回所有界面模块信息
    */
    @Override
    public synchronized List<SurfaceModule> getSurfaceModules() throws RemoteException {
        return moduleManager.loadSurfaceModules();
    }

    /**
     * 获取所有同步模块信息
     *
     * @return 返回所有同步模块信息
     */
    @Override
    public synchronized List<SyncModule> getSyncModules() throws RemoteException {
        return moduleManager.loadSyncModules();
    }

    /**
     * 根据Token标示，查找对应云端模块对象
     *
     * @param moduleToken 云端模块Token标示
     * @return 返回 云端模块对象
     */
    @Override
    public cn.dradaria.cloud.service.common.Module findModule(String moduleToken) throws RemoteException {
        return moduleManager.findModuleByToken(moduleToken);
    }

    /**
     * 根据 同步类型，查找对应云端模块对象
     *
     * @param syncType 同步类型
     * @return 返回 同步模块对象
     */
    @Override
    public synchronized SyncModule findSyncModule(int syncType) throws RemoteException {
        // The wire carries the plain int that CloudManager got from intValue, so it is turned back
        // into a SyncType before the lookup.
        return moduleManager.findSyncModule(SyncType.valueOf(syncType));
    }

}
