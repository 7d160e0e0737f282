/*
 * Bound service that hands out the ICloudManagerIml binder; onCreate and onDestroy only log, and
 * only when debug logging is on.
 */
package cn.dradaria.cloud.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.cloud.utils.LogUtil;

public class CloudManagerService extends Service {
    private IBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        // The binder is created lazily on the first bind and then reused, so every client of this
        // service instance shares one implementation and its ModuleManager.
        if (binder == null) {
            binder = new ICloudManagerIml(this).asBinder();
        }
        return binder;
    }

    public CloudManagerService() {
    }

    @Override
    public void onCreate() {
        if(LogUtil.DEBUG) LogUtil.d("CloudManagerService__onCreate()");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if(LogUtil.DEBUG) LogUtil.d("CloudManagerService__onDestroy()");
        super.onDestroy();
    }

}
