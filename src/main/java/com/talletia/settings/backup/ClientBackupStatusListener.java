/*
 * Receives backup and restore status callbacks as a binder Stub and only writes each event to the
 * debug log, keeping no state. Because every method just logs, none of them actually throws the
 * declared RemoteException. A client can pass an instance as the listener argument of startBackup
 * or startRestore.
 */
package com.talletia.settings.backup;

import android.os.RemoteException;
import android.util.Log;

public class ClientBackupStatusListener extends IBackupStatusListener.Stub {

    @Override
    public void onBackupCompleted(int optType, String errorCode) throws RemoteException {
        Log.d("IBackupStatusListener", "onBackupCompleted:" + errorCode);
    }

    @Override
    public void onProgressChanged(int optType, int step, int totalStep, String file) throws RemoteException {
        Log.d("IBackupStatusListener", "onProgressChanged:" + file + "," + step);
    }

    @Override
    public void onRestoreFailed(int optType, String errorCode) throws RemoteException {
        Log.d("IBackupStatusListener", "onRestoreFailed:" + errorCode);
    }

    @Override
    public void onRestoreCompleted(int optType) throws RemoteException {
        Log.d("IBackupStatusListener", "onRestoreCompleted....");
    }

    @Override
    public void onBackupFailed(int optType, String errorCode) throws RemoteException {
        Log.d("IBackupStatusListener", "onBackupFailed:" + errorCode);
    }
}
