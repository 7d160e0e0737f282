/*
 * Keeps one process-wide connection to the settings backup controller and forwards backup and
 * restore requests to it. connect binds to an explicitly named service component, the
 * ServiceConnection callback then stores the controller, and disconnect unbinds. Callers should
 * check isConnected before calling startBackup or startRestore, which otherwise fail and return
 * false.
 */
package com.talletia.settings.backup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class SettingsBackupService {

    private static SettingsBackupService sInstance = new SettingsBackupService();
    private Context mContext;
    /**
     * Set from the return value of bindService, so it becomes true once the bind request is
     * accepted, before the controller is delivered.
     */
    private boolean mConnected = false;
    IBackupController mController;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                mConnected = true;
                mController = IBackupController.Stub.asInterface(service);
                Log.d("SettingsBackupService", "xyz success connect BackupController");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("SettingsBackupService", "xyz BackupController disconnected");
            // Only the controller is cleared here, not mConnected, so isConnected turns false
            // while the binding stays registered.
            mController = null;
        }
    };

    public void disconnect() {
        if (mContext != null && mConnected) {
            try {
                mContext.unbindService(mConnection);
                mConnected = false;
                Log.d("SettingsBackupService", "Settings: destroy, --- unbindService");
            } catch (Exception e) {
                Log.e("SettingsBackupService", "unbindService failed", e);
            }
        }
    }

    public void connect(Context context) {
        // Kept because disconnect must call unbindService on the same context that bound.
        mContext = context.getApplicationContext();
        if (mConnected) {
            Log.i("SettingsBackupService", "mSettingsBakupEngineConnected=" + mConnected);
            return;
        }
        Intent intent = new Intent("cn.dradaria.settings.action.DATABACKUP");
        intent.setComponent(new ComponentName("com.android.settings", "com.talletia.settings.backup.DataBackupService"));
        mConnected = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean startBackup(int backupType, String backupPath, IBackupStatusListener listener) {
        try {
            // Before onServiceConnected has run, mController is null; the resulting
            // NullPointerException is caught below and reported as false, just like a
            // RemoteException.
            return mController.startBackup(backupType, backupPath, listener);
        } catch (Exception e) {
            Log.e("SettingsBackupService", "startBackup() failed", e);
            return false;
        }
    }

    public boolean startRestore(int restoreType, String backupPath, String platVersion, IBackupStatusListener listener) {
        try {
            return mController.startRestore(restoreType, backupPath, platVersion, listener);
        } catch (Exception e) {
            Log.e("SettingsBackupService", "startRestore() failed", e);
            return false;
        }
    }

    public static SettingsBackupService getInstance() {
        return sInstance;
    }

    public boolean isConnected() {
        // Needs both flags, since a bind can be accepted before the controller arrives and the
        // controller is cleared on disconnect.
        return mConnected && mController != null;
    }
}
