/*
 * Bound service that exposes the ICloudSpaceService binder, whose calls go to SpaceInfoManager for
 * the service's context.
 */
package cn.dradaria.cloud.space;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.talletia.cloud.space.ICloudSpaceService;

public class CloudSpaceService extends Service {
    private long lastUpdateTime = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // service is built in onCreate, which runs before onBind.
        return service.asBinder();
    }

    private ICloudSpaceService service;

    @Override
    public void onCreate() {
        super.onCreate();
        service = new ICloudSpaceImpl(this);
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    public static class ICloudSpaceImpl extends ICloudSpaceService.Stub {
        private Context context;

        public ICloudSpaceImpl(Context context) {
            this.context = context;
        }

        private Object lock = new Object();

        /**
         * refreshSpace and releaseSpace both call getAllSpaceInfo and are synchronized on the
         * stub, so they run one at a time; getUsedSpace takes no lock.
         */
        @Override public synchronized void refreshSpace() throws RemoteException {
            SpaceInfoManager.getInstance(context).getAllSpaceInfo();
        }

        @Override public synchronized void releaseSpace() throws RemoteException {
            SpaceInfoManager.getInstance(context).getAllSpaceInfo();
        }

        @Override public long getUsedSpace() throws RemoteException {
            return SpaceInfoManager.getInstance(context).getPdsUsedSize();
        }
    }
}
