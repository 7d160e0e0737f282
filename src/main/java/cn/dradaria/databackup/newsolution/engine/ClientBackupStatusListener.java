package cn.dradaria.databackup.newsolution.engine;

import android.os.RemoteException;

import cn.dradaria.databackup.newsolution.aidl.IBackupStatusListener;

public class ClientBackupStatusListener extends IBackupStatusListener.Stub {

    @Override
    public void onError(int token, String message) throws RemoteException {
    }

    @Override
    public void onProgress(int token, int progress, int total, String moduleName)
            throws RemoteException {
    }

    @Override
    public void onComplete(int token, String msg) throws RemoteException {
    }

    @Override
    public void onStateChanged(int token) throws RemoteException {
    }

    @Override
    public void onWarning(int token, String msg) throws RemoteException {
    }
}
