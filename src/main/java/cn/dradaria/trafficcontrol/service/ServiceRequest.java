package cn.dradaria.trafficcontrol.service;

import android.os.Bundle;
import android.os.RemoteException;

import cn.dradaria.analytic.interfaces.RemoteDataCallback;
import cn.dradaria.analytic.util.NeoLog;
import cn.dradaria.trafficcontrol.interfaces.IDataTransfer;

/**
 * One request to the traffic control service, run on the handler's thread once setTransfer() handed it
 * the connection.
 */
public abstract class ServiceRequest implements Runnable {
    protected final Bundle param;
    protected final RemoteDataCallback callback;
    private IDataTransfer transfer;

    protected ServiceRequest(Bundle param, RemoteDataCallback callback) {
        this.param = param;
        this.callback = callback;
    }

    /** Hands over the connection the request runs on. */
    public void setTransfer(IDataTransfer transfer) {
        this.transfer = transfer;
    }

    /** Sends the request; returns the service's answer, or null for a one-way request. */
    protected abstract Bundle send(IDataTransfer transfer) throws RemoteException;

    @Override
    public void run() {
        if (callback != null) {
            callback.onStart();
        }
        try {
            if (transfer == null) {
                throw new RemoteException("not connected");
            }
            Bundle result = send(transfer);
            if (callback != null) {
                callback.onSuccess(result);
            }
        } catch (RemoteException | RuntimeException e) {
            NeoLog.w("ServiceRequest", "request failed: " + e);
            if (callback != null) {
                callback.onError(-2);
            }
        }
    }
}
