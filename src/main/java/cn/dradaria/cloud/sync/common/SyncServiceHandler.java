/*
 * Binding recipe for SyncManager: an explicit intent built from SyncManager's action and package,
 * plus asInterface to turn the service binder into ISyncManager.
 */
package cn.dradaria.cloud.sync.common;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.cloud.utils.ipcclient.IServiceHandler;

class SyncServiceHandler implements IServiceHandler<ISyncManager> {
    private final Intent mServiceIntent;
    SyncServiceHandler(Context context){
        mServiceIntent = new Intent(SyncManager.ACTION);
        mServiceIntent.setPackage(SyncManager.AppPackageName);
    }
    @Override
    public ISyncManager onTransact(IBinder binder) {
        // asInterface gives the local object for an in-process binder and a proxy otherwise.
        return ISyncManager.Stub.asInterface(binder);
    }

    @Override
    public Intent onServiceIntent() {
        return mServiceIntent;
    }

}
