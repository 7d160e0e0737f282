/*
 * Defines a one-way Binder callback that carries an install result as two strings. A receiver
 * subclasses Stub and hands it out as a binder. A sender wraps the binder it gets with
 * Stub.asInterface and calls onInstallResult; across processes that goes through Proxy, which
 * writes the descriptor token and both strings and sends them with FLAG_ONEWAY. The receiving
 * Stub's onTransact checks the token, reads the strings in the same order and calls
 * onInstallResult. Default is an empty implementation whose asBinder returns null.
 */
package com.braranor.appservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 安装apk结果回调接口
 */
public interface IApkInstallCb extends IInterface {

    public abstract static class Stub extends Binder implements IApkInstallCb {

        private static class Proxy implements IApkInstallCb {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onInstallResult(String packageName, String result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(result);
                    // FLAG_ONEWAY makes transact return without waiting, so no reply parcel is
                    // passed, and an exception thrown by the receiver never reaches this caller.
                    mRemote.transact(TRANSACTION_onInstallResult, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registering under the descriptor is what lets queryLocalInterface in asInterface
            // find this object within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IApkInstallCb asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A binder in this process yields the Stub itself, so the call skips parceling; any
            // other binder is wrapped in a Proxy.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof IApkInstallCb)) {
                return (IApkInstallCb) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user transaction range carry the interface token. System codes
            // such as INTERFACE_TRANSACTION are not checked.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onInstallResult:
                    // The strings are read in the order the Proxy wrote them: package name first,
                    // then result.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    onInstallResult(_arg0, _arg1);
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    class Default implements IApkInstallCb {
        @Override
        public void onInstallResult(String packageName, String result) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    int TRANSACTION_onInstallResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

    String DESCRIPTOR = "com.braranor.appservice.IApkInstallCb";

    /**
     * apk安装结果回调
     *
     * @param packageName 包名
     * @param result      安装结果
     */
    public void onInstallResult(String packageName, String result) throws RemoteException;


}
