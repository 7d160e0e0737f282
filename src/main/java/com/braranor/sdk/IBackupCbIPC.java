/*
 * Binder IPC contract for a callback with four calls: fetch an array of file descriptors, ask
 * whether an IP is reachable, ask whether an IP is trusted, and hand over a named file descriptor
 * with an int flag. Stub is the receiving side: onTransact maps transaction codes 1 to 4 onto the
 * abstract methods, reads the arguments from the request Parcel and writes results to the reply.
 * Proxy2 is the calling side: it writes the interface token and the arguments in the same order,
 * calls transact, and reads the reply. Both sides must keep the same codes and argument layout.
 * Default answers false or null to every call.
 */
package com.braranor.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IBackupCbIPC extends IInterface {
    ParcelFileDescriptor[] getFileDescriptors() throws RemoteException;

    boolean isIpReachable(String ip) throws RemoteException;

    boolean isIpTrusted(String ip) throws RemoteException;

    void transferFile(String name, int flag, ParcelFileDescriptor fd) throws RemoteException;
    /**
     * readTypedObject reads the int presence marker that Proxy2.transferFile writes before the
     * descriptor; a 0 means null was sent and nothing more is read.
     */
    static class _Parcel {
        static private <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }


    }

    /**
     * Default does nothing: each query returns false or null, transferFile drops its arguments,
     * and asBinder returns null, so no binder stands behind it.
     */
    public static class Default implements IBackupCbIPC {
        @Override
        public boolean isIpReachable(String ip) throws RemoteException {
            return false;
        }

        @Override
        public boolean isIpTrusted(String ip) throws RemoteException {
            return false;
        }

        @Override
        public void transferFile(String name, int flag, ParcelFileDescriptor fd) throws RemoteException {
        }

        @Override
        public ParcelFileDescriptor[] getFileDescriptors() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IBackupCbIPC {
        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface return this
            // object itself to callers in the same process.
            attachInterface(this, "com.braranor.sdk.IBackupCbIPC");
        }

        /**
         * Returns null for a null binder, returns the local object itself when one of this type is
         * registered, and otherwise wraps the binder in Proxy2 so calls are marshalled through
         * transact.
         */
        public static IBackupCbIPC asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.braranor.sdk.IBackupCbIPC");
            if (iin == null || !(iin instanceof IBackupCbIPC)) {
                return new Proxy2(obj);
            }
            return (IBackupCbIPC) iin;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry the token written by writeInterfaceToken;
            // enforceInterface throws if the token does not match this descriptor.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.braranor.sdk.IBackupCbIPC");
            }
            // Descriptor queries are answered without needing a token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString("com.braranor.sdk.IBackupCbIPC");
                return true;
            }
            // Codes must match Proxy2: 1 getFileDescriptors, 2 transferFile, 3 isIpReachable, 4
            // isIpTrusted.
            switch (code) {
                case 1:
                    // writeNoException goes before the result because Proxy2 calls readException
                    // before it reads the array; a null array is written as length -1 and read
                    // back as null.
                    ParcelFileDescriptor[] _result = getFileDescriptors();
                    reply.writeNoException();
                    // The returned descriptors are closed once written.
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case 2:
                    // Arguments are read in the order Proxy2 wrote them: name, flag, then the
                    // presence marker and the descriptor.
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    ParcelFileDescriptor _arg2 = _Parcel.readTypedObject(data, ParcelFileDescriptor.CREATOR);
                    transferFile(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                case 3:
                    String _arg02 = data.readString();
                    boolean _result2 = isIpReachable(_arg02);
                    reply.writeNoException();
                    // The boolean travels as int 1 or 0, and Proxy2 turns it back with readInt()
                    // != 0.
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                case 4:
                    String _arg03 = data.readString();
                    boolean _result3 = isIpTrusted(_arg03);
                    reply.writeNoException();
                    reply.writeInt(_result3 ? 1 : 0);
                    return true;
                default:
                    // Codes not listed here, such as the platform's own transactions, go to
                    // Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each call obtains two pooled Parcels, writes the token and arguments, and makes a
         * blocking transact (flags 0). readException rethrows an exception reported by the remote
         * side, and finally recycles both Parcels even when the call throws.
         */
        private static class Proxy2 implements IBackupCbIPC {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public ParcelFileDescriptor[] getFileDescriptors() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.braranor.sdk.IBackupCbIPC");
                    // Flags 0 make this a two-way call that waits for the reply.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArray(ParcelFileDescriptor.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void transferFile(String name, int flag, ParcelFileDescriptor fd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.braranor.sdk.IBackupCbIPC");
                    data.writeString(name);
                    data.writeInt(flag);
                    // A null descriptor is sent as marker 0, and Stub's readTypedObject turns it
                    // back into null.
                    if (fd != null) {
                        data.writeInt(1);
                        fd.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isIpReachable(String ip) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.braranor.sdk.IBackupCbIPC");
                    data.writeString(ip);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isIpTrusted(String ip) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.braranor.sdk.IBackupCbIPC");
                    data.writeString(ip);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
