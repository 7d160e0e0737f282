/*
 * Binds the local HttpdService and turns its remote callbacks into EventBus events, sharing the
 * bound interface and one bind listener through static fields. bindService stores the listener and
 * starts the bind. onServiceConnected wraps the binder, registers a callback that reposts each
 * upload, connect, disconnect, detail and text notification as an event object, then notifies the
 * listener. Losing the service clears the interface and posts EvtServiceError. launchShareActivity
 * starts one of two sharing screens by intent action.
 */
package com.braranor.httpd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.braranor.httpd.aidl.IHttpd;
import com.braranor.httpd.aidl.IHttpdCb;
import com.braranor.httpd.evt.EvtPcConnect;
import com.braranor.httpd.evt.EvtPcDisConnect;
import com.braranor.httpd.evt.EvtPcReceivedText;
import com.braranor.httpd.evt.EvtPcUpload;
import com.braranor.httpd.evt.EvtPcUploadDetailInfo;
import com.braranor.httpd.service.HttpdService;
import com.braranor.log.ASlog;

import org.greenrobot.eventbus.EventBus;

/**
 * 页面跳转，服务连接回调
 */
public class ASWebserviceAgent {

    /**
     * Null until onServiceConnected runs, and set back to null on disconnect or unbindService, so
     * getHttpd callers must check for null.
     */
    private static IHttpd httpd;

    public interface OnPcBindedListener {
        void onPcBinded();
    }

    private static OnPcBindedListener pcBindedListener;

    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            httpd = IHttpd.Stub.asInterface(iBinder);
            try {
                // Each callback runs on a binder thread; posting to EventBus hands the data to
                // subscribers instead of handling it here.
                httpd.registerCallback(new IHttpdCb.Stub() {
                    @Override
                    public void onPcUpload(String strUDN, long seqid, String file,
                            int method, int count) throws RemoteException {
                        EventBus.getDefault().post(new EvtPcUpload(strUDN, seqid, file, method, count));
                    }

                    @Override
                    public void onPcDisConnect(String strUDN, boolean isClearUploadfiles) throws RemoteException {
                        EventBus.getDefault().post(new EvtPcDisConnect(strUDN, isClearUploadfiles));
                    }

                    @Override
                    public void onPcConnect(String strUDN) throws RemoteException {
                        EventBus.getDefault().post(new EvtPcConnect(strUDN));
                    }

                    @Override public void onPcUploadDetailInfo(String result) throws RemoteException {
                        EventBus.getDefault().post(new EvtPcUploadDetailInfo(result));
                    }
                    @Override public void onPcReceivedText(String msgJson) throws RemoteException {
                        EventBus.getDefault().post(new EvtPcReceivedText(msgJson));
                    }
                });
                // Reached only if registerCallback did not throw, so the listener means callbacks
                // are live.
                if (pcBindedListener != null) {
                    pcBindedListener.onPcBinded();
                }
            } catch (RemoteException e) {
                ASlog.errorWithThrowable("ASWebserviceAgent", "", e);
            }
            ASlog.infoTagged("ASWebserviceAgent", "onServiceconnected...");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            ASlog.infoTagged("ASWebserviceAgent", "onServiceDisconnected...");
            // Cleared before posting the error so subscribers calling getHttpd see null rather
            // than a dead binder.
            httpd = null;
            EventBus.getDefault().post(new EvtServiceError());
        }
    };

    public static class EvtServiceError {
        public EvtServiceError() {
        }
    }

    /**
     * Binds HttpdService through this connection; listener runs once its callback is registered.
     */
    public static void bindService(Context context, OnPcBindedListener listener) {
        pcBindedListener = listener;
        context.bindService(new Intent(context, HttpdService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public static void unbindService(Context context) {
        // Dropped so the listener from bindService is not kept after unbinding.
        pcBindedListener = null;
        httpd = null;
        context.unbindService(serviceConnection);
    }

    public static IHttpd getHttpd() {
        return httpd;
    }

    public static void launchShareActivity(Context context, int type) {
        Intent intent;
        // Type 0 selects PC sharing; any other value, such as 1 or -1, selects phone-to-phone
        // sharing.
        if (type == 0) {
            //pc分享
            intent = new Intent("com.braranor.weshare.action.start.PcConnMainActivity");
        } else {
            //ap分享
            intent = new Intent("com.braranor.weshare.action.start.PhoneToPhoneShareActivity");
        }
        // NEW_TASK is needed when context is not an Activity; CLEAR_TOP finishes activities above
        // an existing instance of the target.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
