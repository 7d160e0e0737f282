package cn.dradaria.cloud.sync.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the sync service reports a module's progress, completion or
 * failure. progressInterval tells how often progress is wanted.
 */
public interface ISyncCallback extends IInterface {
    String DESCRIPTOR = "cn.dradaria.cloud.sync.common.ISyncCallback";

    void onComplete(SyncStatus status) throws RemoteException;

    void onException(int errorCode, String message) throws RemoteException;

    void onProgress(SyncStatus status) throws RemoteException;

    long progressInterval() throws RemoteException;

    /**
     * No-op implementation.
     */
    class Default implements ISyncCallback {
        @Override
        public void onComplete(SyncStatus status) throws RemoteException {
        }

        @Override
        public void onException(int errorCode, String message) throws RemoteException {
        }

        @Override
        public void onProgress(SyncStatus status) throws RemoteException {
        }

        @Override
        public long progressInterval() throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements ISyncCallback {
        static final int TRANSACTION_onComplete = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onException = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onProgress = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_progressInterval = FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISyncCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISyncCallback) {
                return (ISyncCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static SyncStatus readStatus(Parcel in) {
            return in.readInt() != 0 ? SyncStatus.CREATOR.createFromParcel(in) : null;
        }

        private static void writeStatus(Parcel out, SyncStatus status) {
            if (status != null) {
                out.writeInt(1);
                status.writeToParcel(out, 0);
            } else {
                out.writeInt(0);
            }
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onComplete:
                    onComplete(readStatus(data));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onException:
                    onException(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onProgress:
                    onProgress(readStatus(data));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_progressInterval:
                    long interval = progressInterval();
                    reply.writeNoException();
                    reply.writeLong(interval);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISyncCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private Parcel token() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onComplete(SyncStatus status) throws RemoteException {
                Parcel data = token();
                writeStatus(data, status);
                call(TRANSACTION_onComplete, data).recycle();
            }

            @Override
            public void onException(int errorCode, String message) throws RemoteException {
                Parcel data = token();
                data.writeInt(errorCode);
                data.writeString(message);
                call(TRANSACTION_onException, data).recycle();
            }

            @Override
            public void onProgress(SyncStatus status) throws RemoteException {
                Parcel data = token();
                writeStatus(data, status);
                call(TRANSACTION_onProgress, data).recycle();
            }

            @Override
            public long progressInterval() throws RemoteException {
                Parcel reply = call(TRANSACTION_progressInterval, token());
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
