/*
 * Binder interface, in the standard AIDL layout, through which a storage engine reports task
 * progress and errors back to a client. Stub sits on the receiving side and turns each transaction
 * code into a method call. Proxy sits on the calling side and writes the arguments into a Parcel
 * in the same order, so both sides must agree on the codes and the field order. Default does
 * nothing, and _Parcel sends a nullable task behind a presence flag.
 */
package cn.dradaria.cloud.storage.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.dradaria.cloud.storage.common.bean.FileTransferTask;

public interface IFileTaskCallback extends IInterface {

    /**
     * The proxy writes this as the interface token and the stub enforces it, so a Parcel meant for
     * another interface is rejected.
     */
    String DESCRIPTOR = "cn.dradaria.cloud.storage.common.IFileTaskCallback";

    /**
     * Two-way call whose returned value is the receiving listener's progress interval.
     */
    public long progressInterval() throws RemoteException;

    void onFileTaskStatus(int state, long pos, long length,
                          FileTransferTask fileTransferTask) throws RemoteException;

    void onException(int errorType, String errorMsg) throws RemoteException;

    public static abstract class Stub extends Binder implements IFileTaskCallback {

        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION. Stub and Proxy share these
         * constants, so the numbering must change on both ends at once or calls dispatch to the
         * wrong method.
         */
        static final int TRANSACTION_progressInterval = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_onFileTaskStatus = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onException = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registering the descriptor lets queryLocalInterface hand back this object to callers
            // in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when it lives in this process.
         * Otherwise it returns a Proxy that marshals each call across processes.
         */
        public static IFileTaskCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IFileTaskCallback))) {
                return ((IFileTaskCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Only user call codes carry an interface token. System codes such as
            // INTERFACE_TRANSACTION fall outside this range and skip the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Answers the framework's descriptor query.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_progressInterval: {
                    long _result = this.progressInterval();
                    // writeNoException has to come before the result so that the proxy's
                    // readException and then readLong read the reply in step.
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_onFileTaskStatus: {
                    // Reads in the exact order the Proxy writes: state, pos, length, then the
                    // presence flag and the optional task.
                    int state = data.readInt();
                    long pos = data.readLong();
                    long length = data.readLong();
                    FileTransferTask task = _Parcel
                            .readTypedObject(data, FileTransferTask.CREATOR);
                    this.onFileTaskStatus(state, pos, length, task);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onException: {
                    int errorType = data.readInt();
                    String msg = data.readString();
                    this.onException(errorType, msg);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IFileTaskCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public long progressInterval()
                    throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_progressInterval, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote before the result is read.
                    _reply.readException();
                    long _result = _reply.readLong();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFileTaskStatus(int state, long pos, long length,
                    FileTransferTask fileTransferTask)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    _data.writeLong(pos);
                    _data.writeLong(length);
                    // A null task goes out as flag 0, so the stub receives null rather than
                    // failing to read.
                    _Parcel.writeTypedObject(_data, fileTransferTask, 0);
                    // Flag 0 makes this a two-way call: the caller blocks until the stub has run
                    // the listener and replied.
                    mRemote.transact(Stub.TRANSACTION_onFileTaskStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onException(int errorType, String errorMsg)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorType);
                    _data.writeString(errorMsg);
                    mRemote.transact(Stub.TRANSACTION_onException, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Does nothing: it reports an interval of 0, ignores every event and returns no binder.
     */
    public static class Default implements IFileTaskCallback {

        @Override
        public long progressInterval()
                throws RemoteException {
            return 0;
        }

        @Override
        public void onFileTaskStatus(int state, long pos, long length,
                FileTransferTask fileTransferTask)
                throws RemoteException {
        }

        @Override
        public void onException(int errorType, String errorMsg)
                throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Writes a presence flag 1 followed by the object, or a single 0 for null, and readTypedObject
     * mirrors this. Example: a null task writes one int 0, and the reader sees 0 and returns null
     * without calling the creator.
     */
    class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value,
                int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
