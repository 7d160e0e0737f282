/*
 * Gets used space from a cloud space service in the same package, binding on demand and unbinding
 * after each query. It can also ask the space receiver to refresh its total. getPdsUsedSize blocks
 * on mLock until onServiceConnected notifies it or one second passes.
 */
package com.talletia.cloud.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.braranor.log.ASlog;
import com.talletia.cloud.backup.GetCloudBackupService;
import com.talletia.cloud.space.ICloudSpaceService;

public class ZCloudSpaceHelper {
    private static final String TAG = "ZCloudSpaceHelper";
    private final Object mLock = new Object();
    public Context mContext;
    private ICloudSpaceService mService;
    /**
     * Both callbacks wake any thread waiting in synchronizedLock; only a connection sets mService,
     * and a disconnection leaves it unchanged.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ICloudSpaceService.Stub.asInterface(service);
            synchronizedNotify();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronizedNotify();
        }
    };

    public ZCloudSpaceHelper(Context context) {
        mContext = context;
    }

    private boolean bindService() {
        Intent intent = new Intent("com.talletia.cloud.CLOUD_SPACE");
        intent.setPackage(mContext.getPackageName());
        return mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Binds only when no service is held, then waits at most 1000 ms. The wait releases mLock so
     * onServiceConnected can notify, and a bind that returns false skips the wait.
     */
    private void synchronizedLock() throws InterruptedException {
        synchronized (mLock) {
            if (mService == null) {
                // 绑定服务，如果服务已经存在，系统保持原状，不会create
                if (bindService()) {
                    mLock.wait(1000);
                }
            }
        }
    }

    private void synchronizedNotify() {
        try {
            synchronized (mLock) {
                mLock.notifyAll();
            }
        } catch (Exception e) {
            ASlog.debugTagged(TAG, "onServiceConnected notifyAll failed" + e);
        }
    }

    private void unbindService() {
        try {
            mContext.unbindService(mServiceConnection);
        } catch (Exception e) {
            ASlog.debugTagged(TAG, "unbindService failed" + e);
        }
        mService = null;
    }

    /**
     * Each call binds, reads, then unbinds and clears mService, so the next call binds again. Any
     * exception, including an unset service after the wait, is swallowed and 0 is returned.
     */
    public long getPdsUsedSize() {
        long usedSize = 0;
        try {
            synchronizedLock();
            usedSize = mService.getUsedSpace();
            ASlog.debugTagged(TAG, "getPdsUsedSize:" + usedSize);
        } catch (Exception e) {
        }
        unbindService();
        return usedSize;
    }

    /**
     * Resets GetCloudBackupService.lastQueryTime to 0, then sends an explicit broadcast to the
     * SpaceInfoReceiver component.
     */
    public void notifyUpdatePdsTotalSize() {
        synchronized (this) {
            GetCloudBackupService.lastQueryTime = 0L;
        }
        Intent intent = new Intent("com.talletia.cloud.UPDATE_PDS_TOTAL_SIZE");
        intent.setComponent(new ComponentName("com.talletia.cloud",
                "cn.dradaria.cloud.space.SpaceInfoReceiver"));
        mContext.sendBroadcast(intent);
        ASlog.debugTagged(TAG, "updatePdsTotalSize sendBroadcast UPDATE_PDS_TOTAL_SIZE");
    }
}
