/*
 * Binds a module's ISyncStorage service with the intent the module supplies, and turns the
 * returned binder into the interface with the stub's asInterface.
 */
package cn.dradaria.cloud.sync.common;

import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.cloud.utils.ipcclient.IServiceHandler;

public class SyncModuleServiceHandler implements IServiceHandler<ISyncStorage> {
    final Intent mServiceIntent;

    public SyncModuleServiceHandler(Intent intent) {
        mServiceIntent = intent;
    }

    @Override
    public ISyncStorage onTransact(IBinder binder) {
        return ISyncStorage.Stub.asInterface(binder);
    }

    @Override
    public Intent onServiceIntent() {
        return mServiceIntent;
    }

}
