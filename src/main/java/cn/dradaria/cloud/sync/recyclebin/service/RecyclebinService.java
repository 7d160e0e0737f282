/*
 * Bound service that exposes the recycle-bin manager over Binder. onCreate builds one binder from
 * IRecyclebinManagerIml with the application context, and every onBind call hands back that same
 * binder.
 */
package cn.dradaria.cloud.sync.recyclebin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.cloud.sync.recyclebin.framework.IRecyclebinManagerIml;
import cn.dradaria.cloud.utils.LogUtil;

public class RecyclebinService extends Service {
    public IBinder binder;

    @Override
    public void onCreate() {
        if (LogUtil.DEBUG) {
            LogUtil.d("RecyclebinService__onCreate()");
        }
        super.onCreate();
        binder = new IRecyclebinManagerIml(getApplicationContext()).asBinder();
    }

    @Override
    public void onDestroy() {
        if (LogUtil.DEBUG) {
            LogUtil.d("RecyclebinService__onDestroy()");
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system runs onCreate before onBind, so the binder is set by the time it is returned
        // here.
        return binder;
    }

}
