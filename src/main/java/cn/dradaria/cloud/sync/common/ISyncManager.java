package cn.dradaria.cloud.sync.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.dradaria.cloud.service.common.SyncModule;

/**
 * Binder interface of the sync service: start a sync by module, type or token, register progress
 * callbacks per module token, and read a module's last sync time.
 */
public interface ISyncManager extends IInterface {
    String DESCRIPTOR = "cn.dradaria.cloud.sync.common.ISyncManager";

    long getLastSyncTime(String token) throws RemoteException;

    boolean regeditSyncListener(String token, ISyncCallback callback) throws RemoteException;

    boolean unregeditSyncListener(String token, ISyncCallback callback) throws RemoteException;

    void sync(SyncModule syncModule, ISyncCallback callback) throws RemoteException;

    void syncByType(int type, ISyncCallback callback) throws RemoteException;

    void syncByModuleToken(String token, ISyncCallback callback) throws RemoteException;

    /**
     * No-op implementation.
     */
    class Default implements ISyncManager {
        @Override
        public long getLastSyncTime(String token) throws RemoteException {
            return 0;
        }

        @Override
        public boolean regeditSyncListener(String token, ISyncCallback callback) throws RemoteException {
            return false;
        }

        @Override
        public boolean unregeditSyncListener(String token, ISyncCallback callback) throws RemoteException {
            return false;
        }

        @Override
        public void sync(SyncModule syncModule, ISyncCallback callback) throws RemoteException {
        }

        @Override
        public void syncByType(int type, ISyncCallback callback) throws RemoteException {
        }

        @Override
        public void syncByModuleToken(String token, ISyncCallback callback) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements ISyncManager {
        static final int TRANSACTION_getLastSyncTime = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_regeditSyncListener = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregeditSyncListener = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_sync = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_syncByType = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_syncByModuleToken = FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISyncManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISyncManager) {
                return (ISyncManager) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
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
                case TRANSACTION_getLastSyncTime:
                    long time = getLastSyncTime(data.readString());
                    reply.writeNoException();
                    reply.writeLong(time);
                    return true;
                case TRANSACTION_regeditSyncListener:
                    boolean added = regeditSyncListener(data.readString(),
                            ISyncCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(added ? 1 : 0);
                    return true;
                case TRANSACTION_unregeditSyncListener:
                    boolean removed = unregeditSyncListener(data.readString(),
                            ISyncCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(removed ? 1 : 0);
                    return true;
                case TRANSACTION_sync:
                    SyncModule module = data.readInt() != 0 ? SyncModule.CREATOR.createFromParcel(data) : null;
                    sync(module, ISyncCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_syncByType:
                    syncByType(data.readInt(), ISyncCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_syncByModuleToken:
                    syncByModuleToken(data.readString(), ISyncCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISyncManager {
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

            private Parcel withCallback(String token, ISyncCallback callback) {
                Parcel data = token();
                data.writeString(token);
                data.writeStrongInterface(callback);
                return data;
            }

            private boolean readBoolean(Parcel reply) {
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public long getLastSyncTime(String token) throws RemoteException {
                Parcel data = token();
                data.writeString(token);
                Parcel reply = call(TRANSACTION_getLastSyncTime, data);
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean regeditSyncListener(String token, ISyncCallback callback) throws RemoteException {
                return readBoolean(call(TRANSACTION_regeditSyncListener, withCallback(token, callback)));
            }

            @Override
            public boolean unregeditSyncListener(String token, ISyncCallback callback) throws RemoteException {
                return readBoolean(call(TRANSACTION_unregeditSyncListener, withCallback(token, callback)));
            }

            @Override
            public void sync(SyncModule syncModule, ISyncCallback callback) throws RemoteException {
                Parcel data = token();
                if (syncModule != null) {
                    data.writeInt(1);
                    syncModule.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                data.writeStrongInterface(callback);
                call(TRANSACTION_sync, data).recycle();
            }

            @Override
            public void syncByType(int type, ISyncCallback callback) throws RemoteException {
                Parcel data = token();
                data.writeInt(type);
                data.writeStrongInterface(callback);
                call(TRANSACTION_syncByType, data).recycle();
            }

            @Override
            public void syncByModuleToken(String token, ISyncCallback callback) throws RemoteException {
                call(TRANSACTION_syncByModuleToken, withCallback(token, callback)).recycle();
            }
        }
    }
}
