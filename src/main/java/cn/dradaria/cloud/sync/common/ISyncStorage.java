package cn.dradaria.cloud.sync.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface a sync module's data owner serves: it reports its last sync version and dirty
 * records, and takes the server's items and push results.
 */
public interface ISyncStorage extends IInterface {
    String DESCRIPTOR = "cn.dradaria.cloud.sync.common.ISyncStorage";

    long getLastSyncVersion(String account) throws RemoteException;

    ClosableEnumeration getDirtyData() throws RemoteException;

    void onPushComplete(long version, ClosableEnumeration ids) throws RemoteException;

    ClosableEnumeration onAttachmentsPulled(ClosableEnumeration attachments) throws RemoteException;

    void onServerItemsPulled(long version, ClosableEnumeration items) throws RemoteException;

    /**
     * No-op implementation: no version, no dirty data.
     */
    class Default implements ISyncStorage {
        @Override
        public long getLastSyncVersion(String account) throws RemoteException {
            return 0;
        }

        @Override
        public ClosableEnumeration getDirtyData() throws RemoteException {
            return null;
        }

        @Override
        public void onPushComplete(long version, ClosableEnumeration ids) throws RemoteException {
        }

        @Override
        public ClosableEnumeration onAttachmentsPulled(ClosableEnumeration attachments) throws RemoteException {
            return null;
        }

        @Override
        public void onServerItemsPulled(long version, ClosableEnumeration items) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements ISyncStorage {
        static final int TRANSACTION_getLastSyncVersion = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getDirtyData = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onPushComplete = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onAttachmentsPulled = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onServerItemsPulled = FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISyncStorage asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISyncStorage) {
                return (ISyncStorage) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static IBinder binderOf(IInterface in) {
            return in != null ? in.asBinder() : null;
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
                case TRANSACTION_getLastSyncVersion:
                    long version = getLastSyncVersion(data.readString());
                    reply.writeNoException();
                    reply.writeLong(version);
                    return true;
                case TRANSACTION_getDirtyData:
                    ClosableEnumeration dirty = getDirtyData();
                    reply.writeNoException();
                    reply.writeStrongBinder(binderOf(dirty));
                    return true;
                case TRANSACTION_onPushComplete:
                    onPushComplete(data.readLong(), ClosableEnumeration.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onAttachmentsPulled:
                    ClosableEnumeration result = onAttachmentsPulled(
                            ClosableEnumeration.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeStrongBinder(binderOf(result));
                    return true;
                case TRANSACTION_onServerItemsPulled:
                    onServerItemsPulled(data.readLong(), ClosableEnumeration.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISyncStorage {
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
            public long getLastSyncVersion(String account) throws RemoteException {
                Parcel data = token();
                data.writeString(account);
                Parcel reply = call(TRANSACTION_getLastSyncVersion, data);
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public ClosableEnumeration getDirtyData() throws RemoteException {
                Parcel reply = call(TRANSACTION_getDirtyData, token());
                try {
                    return ClosableEnumeration.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void onPushComplete(long version, ClosableEnumeration ids) throws RemoteException {
                Parcel data = token();
                data.writeLong(version);
                data.writeStrongBinder(binderOf(ids));
                call(TRANSACTION_onPushComplete, data).recycle();
            }

            @Override
            public ClosableEnumeration onAttachmentsPulled(ClosableEnumeration attachments) throws RemoteException {
                Parcel data = token();
                data.writeStrongBinder(binderOf(attachments));
                Parcel reply = call(TRANSACTION_onAttachmentsPulled, data);
                try {
                    return ClosableEnumeration.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void onServerItemsPulled(long version, ClosableEnumeration items) throws RemoteException {
                Parcel data = token();
                data.writeLong(version);
                data.writeStrongBinder(binderOf(items));
                call(TRANSACTION_onServerItemsPulled, data).recycle();
            }
        }
    }
}
