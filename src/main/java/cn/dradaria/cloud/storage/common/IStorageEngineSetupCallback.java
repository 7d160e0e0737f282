/*
 * Binder interface through which a remote process hands a list of file transfer tasks to this side
 * and reports errors as an integer id plus a message. Stub.asInterface turns an IBinder into this
 * interface: in-process callers get the local object, and cross-process callers get a Proxy. The
 * Proxy packs the arguments into a Parcel under the interface token and transacts with a call
 * code. Stub.onTransact unpacks them by the same code and calls the implementation. Both sides
 * must keep the same write and read order and the same two codes, or calls reach the wrong method
 * or misread data.
 */
package cn.dradaria.cloud.storage.common;

import cn.dradaria.cloud.storage.common.bean.FileTransferTask;

import java.util.List;

/**
 * Cross-process callback used to hand file transfer tasks back to the caller,
 * or to report an exception.
 */
public interface IStorageEngineSetupCallback extends android.os.IInterface {
    /**
     * Interface token written first in every request and checked by onTransact; both processes
     * must use the same string.
     */
    java.lang.String DESCRIPTOR = "cn.dradaria.cloud.storage.common.IStorageEngineSetupCallback";

    /**
     * Default implementation for IStorageEngineSetupCallback.
     */
    public static class Default implements IStorageEngineSetupCallback {
        /**
         * No-op implementation whose asBinder returns null, so it has no binder of its own.
         */
        @Override public void setupFileDescriptor(List<FileTransferTask> list) throws android.os.RemoteException {
        }

        @Override public void onException(int id, String message) throws android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IStorageEngineSetupCallback {
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION; Proxy and onTransact must agree on them,
         * so reordering these changes the wire protocol.
         */
        static final int TRANSACTION_setupFileDescriptor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onException = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Registers this object under DESCRIPTOR so queryLocalInterface finds it when caller and
         * implementation share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object itself when it lives in this process
         * (so no parcelling happens), and otherwise a Proxy that forwards each call through
         * transact.
         */
        public static cn.dradaria.cloud.storage.common.IStorageEngineSetupCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof cn.dradaria.cloud.storage.common.IStorageEngineSetupCallback))) {
                return ((cn.dradaria.cloud.storage.common.IStorageEngineSetupCallback) iin);
            }
            return new cn.dradaria.cloud.storage.common.IStorageEngineSetupCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            // Only application call codes carry an interface token; system codes such as
            // INTERFACE_TRANSACTION do not, so the check is skipped for them.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_setupFileDescriptor: {
                    // Rebuilds the list from the request; a count of -1, written for a null list,
                    // yields null here.
                    java.util.List<FileTransferTask> _arg0 = data.createTypedArrayList(FileTransferTask.CREATOR);
                    this.setupFileDescriptor(_arg0);
                    // The no-exception marker is written before the list so the proxy's
                    // readException runs before its readTypedList. The list is written back so
                    // changes the implementation makes to the tasks reach the caller.
                    reply.writeNoException();
                    _Parcel.writeTypedList(reply, _arg0, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_onException: {
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.onException(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder, which handles the remaining system transactions.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements cn.dradaria.cloud.storage.common.IStorageEngineSetupCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setupFileDescriptor(List<FileTransferTask> fileTransferTasks) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedList(data, fileTransferTasks, 0);
                    // Flags 0 makes the call block until the remote method returns, so reply holds
                    // its exception marker and result.
                    mRemote.transact(Stub.TRANSACTION_setupFileDescriptor, data, reply, 0);
                    // Rethrows on this side any exception the remote implementation reported,
                    // before any result is read.
                    reply.readException();
                    reply.readTypedList(fileTransferTasks, FileTransferTask.CREATOR);
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override public void onException(int id, java.lang.String message) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeString(message);
                    mRemote.transact(Stub.TRANSACTION_onException, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void setupFileDescriptor(List<FileTransferTask> fileTransferTasks) throws android.os.RemoteException;

    void onException(int id, java.lang.String message) throws android.os.RemoteException;

    final class _Parcel {
        static private <T> T readTypedObject(
                android.os.Parcel parcel,
                android.os.Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        /**
         * Writes the element count, or -1 for a null list, then each element as a presence flag
         * followed by its data; for example, [a, null] becomes 2, 1, a's fields, 0.
         */
        static private <T extends android.os.Parcelable> void writeTypedList(
                android.os.Parcel parcel, List<T> list, int parcelableFlags) {
            if (list == null) {
                parcel.writeInt(-1);
            } else {
                int N = list.size();
                int i = 0;
                parcel.writeInt(N);
                while (i < N) {
                    writeTypedObject(parcel, list.get(i), parcelableFlags);
                    i++;
                }
            }
        }

        static private <T extends android.os.Parcelable> void writeTypedObject(
                android.os.Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
