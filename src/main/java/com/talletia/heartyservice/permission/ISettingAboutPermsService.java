/*
 * Defines a Binder IPC contract for reading and writing one boolean setting. Transaction code 1
 * queries the value and code 2 sets it; Proxy2 and onTransact must agree on these codes and on the
 * order of values in each parcel. Stub.asInterface hands back the local Stub when caller and
 * service share a process, and otherwise wraps the binder in Proxy2, which packs the interface
 * token and any argument, calls transact and unpacks the reply. Default answers false to the
 * query, ignores the set call and has no binder.
 */
package com.talletia.heartyservice.permission;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISettingAboutPermsService extends IInterface {
    boolean isPermsEnabled() throws RemoteException;
    void setPermsEnabled(boolean enabled) throws RemoteException;
     abstract class Stub extends Binder implements ISettingAboutPermsService
    {
        public Stub() {
            attachInterface(this, "com.talletia.heartyservice.permission.ISettingAboutPermsService");
        }

        public static ISettingAboutPermsService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface("com.talletia.heartyservice.permission.ISettingAboutPermsService");
            if ((iface != null) && (iface instanceof ISettingAboutPermsService)) {
                return (ISettingAboutPermsService) iface;
            }
            // Reached when the binder has no local object for this descriptor, as happens across
            // processes.
            return new Proxy2(obj);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes are checked against the interface token.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.talletia.heartyservice.permission.ISettingAboutPermsService");
            }

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.talletia.heartyservice.permission.ISettingAboutPermsService");
                    return true;
                }
                case 1: {
                    boolean enabled = isPermsEnabled();
                    // The reply holds the status first and the flag second, the order in which
                    // isPermsEnabled on the proxy reads them.
                    reply.writeNoException();
                    reply.writeInt(enabled ? 1 : 0);
                    return true;
                }
                case 2: {
                    // Any nonzero int counts as true.
                    boolean enabled = data.readInt() != 0;
                    setPermsEnabled(enabled);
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

        private static class Proxy2 implements ISettingAboutPermsService {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public boolean isPermsEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talletia.heartyservice.permission.ISettingAboutPermsService");
                    // Flags 0 makes transact wait for the reply, so the flag can be read right
                    // after it returns.
                    remote.transact(1, data, reply, 0);
                    // Rethrows any exception the service wrote in place of the status, before the
                    // int is read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Both parcels are recycled even if the call throws; on success the boolean
                    // has already been read from reply by this point.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setPermsEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talletia.heartyservice.permission.ISettingAboutPermsService");
                    data.writeInt(enabled ? 1 : 0);
                    // Code 2 must match the set case in onTransact; the reply holds only the
                    // status.
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder() {
                return remote;
            }
        }
    }

    class Default implements ISettingAboutPermsService {
        @Override
        public boolean isPermsEnabled() throws RemoteException {
            return false;
        }

        @Override
        public void setPermsEnabled(boolean enabled) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
