package com.braranor.httpd.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way callback telling whether a share sent with IHttpd.sendToPc reached the PC.
 */
public interface ISendPcCallback extends IInterface {

    void onSendResult(boolean ok, String err) throws RemoteException;

    public class Default implements ISendPcCallback {
        @Override
        public void onSendResult(boolean ok, String err) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public abstract class Stub extends Binder implements ISendPcCallback {
        static final String DESCRIPTOR = "com.braranor.httpd.aidl.ISendPcCallback";
        static final int TRANSACTION_onSendResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISendPcCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISendPcCallback) {
                return (ISendPcCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onSendResult) {
                data.enforceInterface(DESCRIPTOR);
                onSendResult(data.readInt() != 0, data.readString());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISendPcCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSendResult(boolean ok, String err) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(ok ? 1 : 0);
                    data.writeString(err);
                    remote.transact(TRANSACTION_onSendResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
