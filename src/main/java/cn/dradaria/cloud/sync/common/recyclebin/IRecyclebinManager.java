/*
 * Binder interface for recycle-bin requests: listing, collecting, clearing, deleting and restoring
 * entries. Each request carries a token, most carry a data type number, and some carry entry keys
 * and a version. No method returns a value; instead each takes an IRecyclebinCallback through
 * which the outcome is reported. Proxy packs the arguments into a Parcel in declaration order and
 * transacts. Stub.onTransact reads them back in that same order, turns the callback binder into an
 * IRecyclebinCallback and invokes the implementation.
 */
package cn.dradaria.cloud.sync.common.recyclebin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRecyclebinManager extends IInterface {
    String DESCRIPTOR = "cn.dradaria.cloud.sync.common.recyclebin.IRecyclebinManager";

    /**
     * Does nothing for any request and never calls the callback; asBinder returns null.
     */
    class Default implements IRecyclebinManager {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void clear(String token, int dataType, IRecyclebinCallback callback) throws RemoteException {

        }

        @Override
        public void collect(String token, IRecyclebinCallback callback) throws RemoteException {

        }

        @Override
        public void delete(String token, int dataType, long serverVersion, long[] keys, IRecyclebinCallback callback) throws RemoteException {

        }

        @Override
        public void list(String token, int dataType, int limit, int offset, IRecyclebinCallback callback) throws RemoteException {

        }

        @Override
        public void restore(String token, int dataType, long[] keys, IRecyclebinCallback callback) throws RemoteException {

        }

        @Override
        public void restoreMulti(String token, int dataType, long syncVersion, long[] keys, IRecyclebinCallback callback) throws RemoteException {

        }
    }

    abstract class Stub extends Binder implements IRecyclebinManager {
        /**
         * The codes follow the order list, clear, restore, collect, delete, restoreMulti, which is
         * not the order in which the methods are declared. Both sides of the binder must use the
         * same numbering, and inserting a code in the middle would shift every later one for a
         * peer that still uses the current values.
         */
        static final int TRANSACTION_list = FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_clear = FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_restore = FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_collect = FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_delete = FIRST_CALL_TRANSACTION + 4;

        static final int TRANSACTION_restoreMulti = FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Resolves the binder the same way as IRecyclebinCallback.Stub: null for null, the local
         * object within this process, and a Proxy otherwise.
         */
        public static IRecyclebinManager asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IRecyclebinManager)) {
                return ((IRecyclebinManager) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token check runs only for method codes, so INTERFACE_TRANSACTION can be answered
            // without one.
            if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_list: {
                    // Reads must match the Proxy's write order exactly: token, data type, limit,
                    // offset, then the callback binder. Reading a field out of order would shift
                    // every later value.
                    String token = data.readString();
                    int dataType = data.readInt();
                    int limit = data.readInt();
                    int offset = data.readInt();
                    // The callback arrives as a raw binder. When it came from another process,
                    // asInterface wraps it in a Proxy, so calls on it go back to the client.
                    IRecyclebinCallback callback = IRecyclebinCallback.Stub.asInterface(data.readStrongBinder());
                    this.list(token, dataType, limit, offset, callback);
                    // The reply only acknowledges the request; any result reaches the client
                    // through the callback, not through this parcel.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clear: {
                    String token = data.readString();
                    int dataType = data.readInt();
                    IRecyclebinCallback callback = IRecyclebinCallback.Stub.asInterface(data.readStrongBinder());
                    this.clear(token, dataType, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_restore: {
                    String token = data.readString();
                    int dataType = data.readInt();
                    // createLongArray reads the length prefix written by writeLongArray, so a null
                    // array from the sender comes back as null.
                    long[] keys = data.createLongArray();
                    IRecyclebinCallback callback = IRecyclebinCallback.Stub.asInterface(data.readStrongBinder());
                    this.restore(token, dataType, keys, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_collect: {
                    String token = data.readString();
                    IRecyclebinCallback callback = IRecyclebinCallback.Stub.asInterface(data.readStrongBinder());
                    this.collect(token, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_delete: {
                    String token = data.readString();
                    int dataType = data.readInt();
                    // The order here is token, data type, server version, keys, callback, matching
                    // Proxy.delete.
                    long serverVersion = data.readLong();
                    long[] keys = data.createLongArray();
                    IRecyclebinCallback callback = IRecyclebinCallback.Stub.asInterface(data.readStrongBinder());
                    this.delete(token, dataType, serverVersion, keys, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_restoreMulti: {
                    String token = data.readString();
                    int dataType = data.readInt();
                    // Same layout as delete, with the sync version in the slot of the server
                    // version.
                    long syncVersion = data.readLong();
                    long[] keys = data.createLongArray();
                    IRecyclebinCallback callback = IRecyclebinCallback.Stub.asInterface(data.readStrongBinder());
                    this.restoreMulti(token, dataType, syncVersion, keys, callback);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IRecyclebinManager {
            /**
             * Binder of the remote Stub; every call goes through its transact.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void clear(String token, int dataType, IRecyclebinCallback callback) throws RemoteException {
                // Each Proxy method takes two parcels from the pool and writes the token first, so
                // that enforceInterface on the other side accepts the call. The arguments follow
                // in the order the Stub reads them.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeInt(dataType);
                    // writeStrongInterface sends the callback's binder, or null when callback is
                    // null, so that the service can call back into this process.
                    data.writeStrongInterface(callback);
                    // Blocking call with flags 0. readException rethrows an exception that the
                    // service reported, while the outcome of the request arrives separately
                    // through callback.
                    mRemote.transact(TRANSACTION_clear, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally so the pooled parcels are returned even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void collect(String token, IRecyclebinCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_collect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void delete(String token, int dataType, long serverVersion, long[] keys, IRecyclebinCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeInt(dataType);
                    // serverVersion is written before keys, and the Stub reads them in that same
                    // order.
                    data.writeLong(serverVersion);
                    data.writeLongArray(keys);
                    data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_delete, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void list(String token, int dataType, int limit, int offset, IRecyclebinCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeInt(dataType);
                    // limit is written before offset. Swapping either these writes or the Stub's
                    // reads would silently exchange the two values, for example turning limit 20,
                    // offset 40 into limit 40, offset 20.
                    data.writeInt(limit);
                    data.writeInt(offset);
                    data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_list, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void restore(String token, int dataType, long[] keys, IRecyclebinCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeInt(dataType);
                    // keys may be null. writeLongArray then writes a length of -1, and the Stub
                    // reads back null.
                    data.writeLongArray(keys);
                    data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_restore, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void restoreMulti(String token, int dataType, long syncVersion, long[] keys, IRecyclebinCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeInt(dataType);
                    // syncVersion takes the same slot that serverVersion takes in delete.
                    data.writeLong(syncVersion);
                    data.writeLongArray(keys);
                    data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_restoreMulti, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    /**
     * Each request method only delivers the request; the callback passed in receives the outcome.
     */
    void clear(String token, int dataType, IRecyclebinCallback callback) throws RemoteException;

    void collect(String token, IRecyclebinCallback callback) throws RemoteException;

    void delete(String token, int dataType, long serverVersion, long[] keys, IRecyclebinCallback callback) throws RemoteException;

    void list(String token, int dataType, int limit, int offset, IRecyclebinCallback callback) throws RemoteException;

    void restore(String token, int dataType, long[] keys, IRecyclebinCallback callback) throws RemoteException;

    void restoreMulti(String token, int dataType, long syncVersion, long[] keys, IRecyclebinCallback callback) throws RemoteException;
}
