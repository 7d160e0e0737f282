/*
 * Obtains a device id from a separate platform service over a bound connection and delivers it
 * through the getDeviceIdListener. init records the listener and reuses a still-held service
 * handle when it already yields a non-empty id; otherwise it binds with the application context,
 * and onServiceConnected reads the id and unbinds through release. A refused bind, a remote
 * exception or a disconnect each report false with an empty id. mPlatService, mContext and
 * listener are held by the single instance and shared across calls.
 */
package com.talletia.cloud.backup.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.braranor.log.ASlog;
import com.talletia.zbackup.platservice.IZBackupPlatService;

/**
 * Singleton that binds to the platform backup service, takes the value of getWifiApBand as the
 * device id, reports it to the listener, then unbinds.
 */
public class GetDeviceIdByPlat {

    private static final String TAG = "GetDeviceIdByPlat";

    /**
     * Holds the remote interface from onServiceConnected until release; null whenever no
     * connection is usable.
     */
    private IZBackupPlatService mPlatService;

    private static GetDeviceIdByPlat instance = new GetDeviceIdByPlat();

    private Context mContext;

    private getDeviceIdListener listener;
    public interface getDeviceIdListener {
        void onResult(boolean result, String deviceId);
    }

    /**
     * Unbinds using the stored context and logs any exception from unbinding, such as when no
     * binding is registered. mContext is kept, so a later call tries to unbind again.
     */
    public void release() {
        ASlog.d(TAG, "destroy");
        if (mContext == null) {
            return;
        }
        try {
            mContext.unbindService(connection);
        } catch (Exception e) {
            ASlog.e(TAG, "jkp get WifiAp Password fail ", e);
        }

        mPlatService = null;
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ASlog.d(TAG, "onServiceDisconnected");
            mPlatService = null;
            if (listener != null) {
                listener.onResult(false, "");
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ASlog.d(TAG, "onServiceConnected");
            // 用户初始化service的入口，本控件的所有功能都要基于此service
            if (service != null) {
                mPlatService = IZBackupPlatService.Stub.asInterface(service);
                try {
                    // The API version is only logged; a RemoteException from this call reports
                    // failure with an empty id.
                    int version = mPlatService.getAPIVersion();
                    String mDeviceId = getDeviceIdFromPlat();
                    if(!TextUtils.isEmpty(mDeviceId)) {
                        ASlog.d(TAG, "jkp success connect zbackup plat service, plat_api_version=" + version);
                        if(listener != null) {
                            listener.onResult(true, mDeviceId);
                        }

                    }else{
                        if(listener != null) {
                            listener.onResult(false, mDeviceId);
                        }
                    }
                } catch (RemoteException e) {
                    ASlog.e(TAG, "jkp call plat_service getAPIVersion fail:", e);
                    mPlatService = null;
                    if(listener != null) {
                        listener.onResult(false, "");
                    }
                }
            }
            release();
        }
    };

    /**
     * Returns an empty string when no service is connected or when the remote call fails.
     */
    public String getDeviceIdFromPlat() {
        String mDeviceId = "";
        if (mPlatService == null) {
            ASlog.w(TAG, "jkp get Wifi Ap Band fail for PlatService is not connect");
            return mDeviceId;
        }
        try {
            mDeviceId = mPlatService.getWifiApBand();
        } catch (RemoteException e) {
            ASlog.e(TAG,"jkp get WifiAp Password fail ", e);
            mDeviceId = "";
        }
        return mDeviceId;
    }

    /**
     * An already connected service is queried first; a non-empty id is reported without binding,
     * otherwise the old handle is released and a new binding is made. On the reuse path the id is
     * fetched twice, once to test it and once to report it.
     */
    public synchronized void init(Context context, getDeviceIdListener mListener) {

        ASlog.d(TAG, "init");
        listener = mListener;
        if (mPlatService != null) {
            ASlog.d(TAG, "mPlatService != null");
            // check if platService is ok
            if(!TextUtils.isEmpty(getDeviceIdFromPlat())){
                if(listener != null) {
                    listener.onResult(true, getDeviceIdFromPlat());
                }
                release();
                return;
            }else{
                release();
            }
        }
        mContext = context.getApplicationContext();
        Intent intent = new Intent();
        intent.setClassName("com.talletia.zbackup.platservice", "com.talletia.zbackup.platservice.ZBackupPlatService");
        intent.addFlags(32);
        // When binding is refused no connection callback will arrive, so failure is reported here;
        // on success the result comes later through connection.
        boolean success = mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!success) {
            ASlog.e(TAG,"jkp bind zte backup plat service fail");
            if(listener != null){
                listener.onResult(false,"");
            }
        }
    }

    public static synchronized GetDeviceIdByPlat getInstance() {
        return instance;
    }


    /**
     * Replaces the listener that later connection callbacks report to.
     */
    public void setListener(getDeviceIdListener listener) {
        this.listener = listener;
    }
}
