package cn.dradaria.trafficcontrol.service;

import android.os.Bundle;
import android.os.RemoteException;

import cn.dradaria.analytic.interfaces.RemoteDataCallback;
import cn.dradaria.trafficcontrol.interfaces.IDataTransfer;

/**
 * A query (app info, report strategy, system time, white sheet): the bundle as given, the answer
 * waited for.
 */
public class NoCommonInfoSyncRequest extends ServiceRequest {
    public NoCommonInfoSyncRequest(Bundle param, RemoteDataCallback callback) {
        super(param, callback);
    }

    @Override
    protected Bundle send(IDataTransfer transfer) throws RemoteException {
        Bundle answer = new Bundle();
        transfer.exchangeBundle(param, answer);
        return answer;
    }
}
