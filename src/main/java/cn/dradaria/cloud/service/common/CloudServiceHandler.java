/*
 * Implements IServiceHandler for CloudManager. It supplies an explicit intent built from
 * CloudManager.ACTION and CloudManager.AppPackageName, and it converts a bound binder into an
 * ICloudManager with Stub.asInterface.
 */
package cn.dradaria.cloud.service.common;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.cloud.utils.ipcclient.IServiceHandler;

class CloudServiceHandler implements IServiceHandler<ICloudManager> {
    private final Intent mServiceIntent;

    CloudServiceHandler(Context context){
        // Built once in the constructor; onServiceIntent returns this same Intent object on every
        // call.
        mServiceIntent = new Intent(CloudManager.ACTION);
        mServiceIntent.setPackage(CloudManager.AppPackageName);
    }

    @Override
    public ICloudManager onTransact(IBinder binder) {
        return ICloudManager.Stub.asInterface(binder);
    }

    @Override
    public Intent onServiceIntent() {
        return mServiceIntent;
    }

}
