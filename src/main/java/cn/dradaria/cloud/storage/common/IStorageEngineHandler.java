/*
 * Builds the explicit intent used to bind the storage engine service and turns the returned binder
 * into an IStorageEngine interface. The constructor resolves a fixed action inside a fixed
 * package, and when nothing resolves, onServiceIntent returns null. The action on the final intent
 * comes from the engine type, so one resolved component serves every type.
 */
package cn.dradaria.cloud.storage.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ResolveInfoUtil;
import cn.dradaria.cloud.utils.ipcclient.IServiceHandler;

class IStorageEngineHandler implements IServiceHandler<IStorageEngine> {
    private final Intent mServiceIntent;

    IStorageEngineHandler(Context context, StorageEngineType type) {
        Intent intent = new Intent("nubia.cloud.action.StorageManager");
        intent.setPackage("com.talletia.cloud");
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo info = packageManager.resolveService(intent, 0);
        LogUtil.d("IStorageEngineHandler()", " intent:"+intent.toString());
        LogUtil.d("IStorageEngineHandler()", " info:"+(info != null ? info.toString() : "info is null"));
        // The intent names the resolved component explicitly for binding, then carries the type's
        // action so the bound service can pick the engine type, as NBCloudStorageService.onBind
        // does with valueOfAction.
        if (info != null) {
            mServiceIntent = new Intent();
            ComponentInfo componentInfo = ResolveInfoUtil.getComponentInfo(info);
            mServiceIntent.setClassName(componentInfo.packageName, componentInfo.name);
            mServiceIntent.setAction(type.getAction());
        } else {
            mServiceIntent = null;
        }
    }

    @Override
    public IStorageEngine onTransact(IBinder iBinder) {
        // Hands back a local object in the same process, or otherwise a proxy over the binder.
        return IStorageEngine.Stub.asInterface(iBinder);
    }

    @Override
    public Intent onServiceIntent() {
        return mServiceIntent;
    }
}
