package com.braranor.backup.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.braranor.log.ASlog;
import com.talletia.heartyservice.intercept.Tencent.IInterceptSettingService;

import io.reactivex.ObservableEmitter;

/**
 * Binds to the interception setting service, switches interception off on connect, and switches it
 * back on through restoreIntercept or destroy.
 */
public class InterceptStoper{

    private IInterceptSettingService settingService = null;
    private ObservableEmitter<Boolean> emitter;
    private Context context;
    private final String logTag = "InterceptStoper";
    private boolean intercepting;
    private WriteDBInterface dbWriter;

    public InterceptStoper(Context context, WriteDBInterface listener) {
        this.context = context;
        this.dbWriter = listener;
        Intent intent = new Intent();
        intent.setAction("com.talletia.heartyservice.InterceptSettingService.action");
        intent.setClassName("com.talletia.heartyservice",
                "com.talletia.heartyservice.intercept.Tencent.InterceptSettingService");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Binding is asynchronous; settingService stays null until onServiceConnected, and stop or
        // restore calls before then do nothing.
        boolean mLwpServiceConnection =
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!mLwpServiceConnection) {
            ASlog.errorTagged(logTag, "lwp bind service error");
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            settingService = IInterceptSettingService.Stub.asInterface(service);
            if (null!=dbWriter){
                // dbWriter is notified with false before interception is stopped.
                dbWriter.onWriteDone(false);
            }
            // This runs on every connect, including a reconnect after a disconnect.
            stopIntercept();
            emitAndComplete(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The intercepting flag is left as it is, so isStopped can still report true after a
            // disconnect.
            settingService = null;
            if (null!=dbWriter){
                dbWriter.onWriteDone(false);
            }
        }

    };

    private void emitAndComplete(boolean success){
        if (emitter!=null&&!emitter.isDisposed()){
            emitter.onNext(success);
            emitter.onComplete();
        }
    }

    public void destroy() {
        // When not connected, this only unbinds and returns.
        if (settingService==null){
            try {
                context.unbindService(connection);
            } catch (Exception e) {
                ASlog.errorTagged(logTag, "lwp intercept unbind error");
            }
            return;
        }
        ASlog.debugTagged(logTag,"lwp intercept destroy invoke");
        try {
            // Interception is restored before unbinding, because the service cannot be called once
            // unbound.
            if (intercepting){
                restoreIntercept();
            }
            context.unbindService(connection);
            settingService=null;
        } catch (Exception e) {
            ASlog.errorTagged(logTag, e.getMessage());
            ASlog.errorTagged(logTag, "lwp intercept destroy error");
        }
    }

    /**
     * 恢复拦截设置
     */
    public void restoreIntercept() {
        if (settingService==null){
            return;
        }
        ASlog.debugTagged(logTag,"lwp intercept restore invoke");
        try {
            settingService.setInterceptEnabled(true);
            // The flag changes only when the remote call succeeds.
            intercepting=false;
        } catch (RemoteException e) {
            ASlog.errorTagged(logTag, "lwp intercept restore error");
        }
    }

    /**
     * 停止拦截操作
     */
    public void stopIntercept() {
        if (settingService==null){
            return;
        }
        ASlog.debugTagged(logTag,"lwp intercept stop invoke");
        try {
            settingService.setInterceptEnabled(false);
            intercepting=true;
        } catch (RemoteException e) {
            ASlog.errorTagged(logTag, "lwp intercept stop error");
        }
    }

    /**
     * True means this instance switched interception off and has not restored it.
     */
    public boolean isStopped(){
        return intercepting;
    }
}
