/*
 * Bound service that exposes AttachmentManagerImpl to clients.
 */
package cn.dradaria.cloud.sync.attachment;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.cloud.utils.LogUtil;

public class AttachmentService extends Service {
    public IBinder binder;

    @Override
    public void onCreate() {
        if (LogUtil.DEBUG)
            LogUtil.d("AttachmentService__onCreate()");
        super.onCreate();
        // The binder is built once in onCreate with the application context, so onBind hands the
        // same instance to every client.
        binder = new AttachmentManagerImpl(getApplicationContext()).asBinder();
    }

    @Override
    public void onDestroy() {
        if (LogUtil.DEBUG)
            LogUtil.d("AttachmentService__onDestroy()");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

}
