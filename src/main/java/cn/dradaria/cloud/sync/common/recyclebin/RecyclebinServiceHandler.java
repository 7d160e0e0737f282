/*
 * Tells the IPC client how to reach the recycle-bin service. It builds an intent with
 * RecyclebinManager.ACTION pinned to one fixed package, and it converts the bound binder into an
 * IRecyclebinManager through Stub.asInterface.
 */
package cn.dradaria.cloud.sync.common.recyclebin;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.cloud.utils.ipcclient.IServiceHandler;

class RecyclebinServiceHandler implements IServiceHandler<IRecyclebinManager> {
    private final Intent mServiceIntent;

    RecyclebinServiceHandler(Context context) {
        mServiceIntent = new Intent(RecyclebinManager.ACTION);
        mServiceIntent.setPackage("com.talletia.cloud");
    }

    @Override
    public IRecyclebinManager onTransact(IBinder service) {
        return IRecyclebinManager.Stub.asInterface(service);
    }

    @Override
    public Intent onServiceIntent() {
        return mServiceIntent;
    }
}
