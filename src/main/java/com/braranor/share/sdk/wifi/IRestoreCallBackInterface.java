/*
 * Defines a one-method Binder callback, onComplete, which IRestoreAidlInterface accepts through
 * registerCallback. Stub receives the call in onTransact, and Proxy2 sends it when the binder is
 * not local. asInterface chooses between a local object and a proxy, and Default does nothing.
 */
package com.braranor.share.sdk.wifi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRestoreCallBackInterface extends IInterface {
    void onComplete() throws RemoteException;

    abstract class Stub extends Binder implements IRestoreCallBackInterface {
        /**
         * Token that Proxy2 writes and onTransact enforces, so both processes must agree on it.
         */
        private static final String DESCRIPTOR = "com.braranor.share.sdk.wifi.IRestoreCallBackInterface";
        static final int TRANSACTION_onComplete = 1;

        private static class Proxy2 implements IRestoreCallBackInterface {
            private IBinder remote;

            Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            public void onComplete() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Sent synchronously with flag 0, so the caller blocks until onComplete
                    // returns or reports an exception.
                    remote.transact(TRANSACTION_onComplete, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder() {
                return this.remote;
            }
        }

        public static IRestoreCallBackInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IRestoreCallBackInterface))
                    ? new Proxy2(iBinder) : (IRestoreCallBackInterface) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code != TRANSACTION_onComplete) {
                return super.onTransact(code, data, reply, flags);
            } else {
                onComplete();
                reply.writeNoException();
                return true;
            }
        }
    }

    class Default implements IRestoreCallBackInterface {
        public void onComplete() throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
