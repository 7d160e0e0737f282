package cn.dradaria.trafficcontrol.service;

import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import cn.dradaria.analytic.interfaces.RemoteDataCallback;
import cn.dradaria.trafficcontrol.interfaces.IDataTransfer;

/**
 * A report: the bundle with the device's common info added, sent one-way.
 */
public class CommonInfoAsyncRequest extends ServiceRequest {
    public CommonInfoAsyncRequest(Bundle param, RemoteDataCallback callback) {
        super(param, callback);
    }

    @Override
    protected Bundle send(IDataTransfer transfer) throws RemoteException {
        param.putString("model", Build.MODEL);
        param.putString("manufacturer", Build.MANUFACTURER);
        param.putString("osVersion", Build.VERSION.RELEASE);
        param.putInt("sdkInt", Build.VERSION.SDK_INT);
        transfer.sendBundle(param);
        return null;
    }
}
