/*
 * Defines a Binder IPC contract with one call that switches a boolean setting on or off. Stub is
 * the receiving side: a service subclasses it and implements setInterceptEnabled, and onTransact
 * turns transaction code 1 back into that call. Clients get an object from asInterface, which
 * returns the Stub itself in the same process or wraps the binder in Proxy2. Proxy2 writes the
 * interface token and the flag as an int and sends code 1. Default does nothing and has no binder.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInterceptSettingService extends IInterface {
    void setInterceptEnabled(boolean enabled) throws RemoteException;
     abstract class Stub extends Binder implements IInterceptSettingService
    {
        public Stub() {
            attachInterface(this, "com.talletia.heartyservice.intercept.Tencent.IInterceptSettingService");
        }

        public static IInterceptSettingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface("com.talletia.heartyservice.intercept.Tencent.IInterceptSettingService");
            if ((iface != null) && (iface instanceof IInterceptSettingService)) {
                return (IInterceptSettingService) iface;
            }
            // No local object under this descriptor means the binder lives in another process, so
            // calls must go through a proxy.
            return new Proxy2(obj);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call codes carry the interface token. System codes such as
            // INTERFACE_TRANSACTION are answered without checking it.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.talletia.heartyservice.intercept.Tencent.IInterceptSettingService");
            }

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.talletia.heartyservice.intercept.Tencent.IInterceptSettingService");
                    return true;
                }
                case 1: {
                    // Any nonzero int reads as true; the proxy sends 1 or 0.
                    boolean enabled = data.readInt() != 0;
                    setInterceptEnabled(enabled);
                    // Written after the call returns normally so that the proxy's readException
                    // finds a clean status.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy2 implements IInterceptSettingService {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public void setInterceptEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talletia.heartyservice.intercept.Tencent.IInterceptSettingService");
                    data.writeInt(enabled ? 1 : 0);
                    // Code 1 must match the case in onTransact; flags 0 makes the call block until
                    // the reply arrives.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally so both parcels go back to the pool even when transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder() {
                return remote;
            }
        }
    }

    class Default implements IInterceptSettingService {
        public void setInterceptEnabled(boolean enabled) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
