/*
 * Gives an empty implementation of every remote status callback, so subclasses override only the
 * events they handle. The backup listener handles backup completion, backup failure and progress,
 * and the restore listener handles restore completion, restore failure and progress.
 */
package cn.dradaria.databackup.newsolution.engine;

import android.os.RemoteException;

import cn.dradaria.databackup.newsolution.aidl.IBackupStatusListener;

public class ClientBackupStatusListener extends IBackupStatusListener.Stub {

    @Override
    public void onBackupCompleted(int token, String remoteDataUri) throws RemoteException {
    }

    @Override
    public void onProgressChanged(int token, int progress, int total, String moduleName)
            throws RemoteException {
    }

    @Override
    public void onRestoreFailed(int token, String msg) throws RemoteException {
    }

    @Override
    public void onRestoreCompleted(int token) throws RemoteException {
    }

    @Override
    public void onBackupFailed(int token, String msg) throws RemoteException {
    }
}
