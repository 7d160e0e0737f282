/*
 * Base screen that reaches the backup-restore engine through the bound WeShareService.
 * bindBackupService starts the service if it is not running and binds to it. A non-null connection
 * blocks a second bind, and onDestroy unbinds. When the connection succeeds, the service is stored
 * and onServiceBound is called; subclasses override that hook to begin their work.
 */
package cn.dradaria.cloud.usercenter.importData.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.dradaria.cloud.common.ui.NBBaseActivity;
import cn.dradaria.cloud.usercenter.importData.engine.BackupRestoreEngine;

public abstract class ProcessingActivity extends NBBaseActivity {

    protected int progress = 0;
    protected int resultCode = 0;
    protected String fullDataPath = "";
    protected String oldFile = "";
    protected String newFile = "";
    protected String startActivityName = null;

    /**
     * Returns null before the service connects and after it disconnects, so callers must check for
     * null.
     */
    public BackupRestoreEngine getEngine(){
        if (backupService == null){
            return null;
        }
        return backupService.getRestoreEngine();
    }

    private ServiceConnection serviceConnection;
    private WeShareService backupService;

    private void unbindBackupService() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    @Override
    protected void onDestroy() {
        unbindBackupService();
        super.onDestroy();
    }

    /**
     * This is the only place the connection is created, so calling it again while bound does
     * nothing until unbindBackupService clears it.
     */
    protected void bindBackupService(){
        if (serviceConnection != null) {
            return;
        }

        if ( !WeShareService.isRunning() ) {
            WeShareService.start(this);
        }

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                backupService = (( WeShareService.MyBinder )service).getService();
                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                backupService = null;
            }
        };
        bindService(new Intent(this, WeShareService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void onServiceBound(){

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected abstract void exitToHome();
}
