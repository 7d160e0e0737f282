/*
 * Process-wide entry point to the restore service. On first use, getInstance starts the service
 * with startService and then binds to it, keeping the AIDL proxy once the connection is made.
 * Calls made before the connection exists are logged and dropped rather than queued, except for a
 * save marked pending, which runs on connect.
 */
package com.braranor.share.sdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.wifi.IRestoreAidlInterface;
import com.braranor.util.ApplicationHelper;

public class RestoreSaveWifiOp {

    private Context context;

    private IRestoreAidlInterface restoreInterface;

    /**
     * When true, a snapshot is taken as soon as the service connects, and then the flag is
     * cleared.
     */
    private boolean pendingSave = false;

    private static RestoreSaveWifiOp instance;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, calls are dropped until the next connection sets the proxy
            // again.
            restoreInterface = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The proxy is kept until the service disconnects, and later connections reuse it.
            if (restoreInterface == null) {
                restoreInterface = IRestoreAidlInterface.Stub.asInterface(service);
                ASlog.info("ASApSerive", "mIRestoreAidlInterface created");
            }

            if (pendingSave) {
                saveWifiApState();
                pendingSave = false;
            }
        }
    };

    private RestoreSaveWifiOp() {
        try {
            context = ApplicationHelper.getContext();
            Intent initIntent = new Intent(context, AsSaveRestoreNetStat.class);
            try {
                // Starting the service as well as binding to it keeps it running when clients
                // unbind, until it stops itself.
                context.startService(initIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bindRestoreService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindRestoreService() {
        Intent bindIntent = new Intent(context, AsSaveRestoreNetStat.class);
        context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Creates the instance lazily on the first call, which also starts and binds the service.
     */
    public static final RestoreSaveWifiOp getInstance() {
        if (instance == null) {
            instance = new RestoreSaveWifiOp();
        }
        return instance;
    }

    private void saveWifiApState() {
        if (restoreInterface == null) {
            ASlog.info("ASApSerive", "saveWifiAPState mIRestoreAidlInterface == null");
            return;
        }
        try {
            // Makes the service take a snapshot of the current Wi-Fi and hotspot state.
            restoreInterface.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the network the service should remove during a restore. The id is lost if called
     * before the service connects.
     */
    public void setShareWifiId(int id) {
        if (restoreInterface == null) {
            ASlog.info("ASApSerive", "mIRestoreAidlInterface == null");
            return;
        }
        try {
            restoreInterface.setState(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            ASlog.error("ASApSerive", "setShareWifiId RemoteException", e);
        }
    }
}
