package cn.dradaria.cloud.sync.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.dradaria.cloud.utils.ParcelableJson;

import java.util.List;

/**
 * Binder interface over a batch-readable set of sync records. The reader owns it and closes it
 * when done.
 */
public interface ClosableEnumeration extends IInterface {
    String DESCRIPTOR = "cn.dradaria.cloud.sync.common.ClosableEnumeration";

    boolean hasNext() throws RemoteException;

    List<ParcelableJson> getNext(int size) throws RemoteException;

    long getCount() throws RemoteException;

    void close() throws RemoteException;

    /**
     * No-op implementation: nothing to read.
     */
    class Default implements ClosableEnumeration {
        @Override
        public boolean hasNext() throws RemoteException {
            return false;
        }

        @Override
        public List<ParcelableJson> getNext(int size) throws RemoteException {
            return null;
        }

        @Override
        public long getCount() throws RemoteException {
            return 0;
        }

        @Override
        public void close() throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements ClosableEnumeration {
        static final int TRANSACTION_hasNext = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getNext = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getCount = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_close = FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ClosableEnumeration asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ClosableEnumeration) {
                return (ClosableEnumeration) iin;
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
                case TRANSACTION_hasNext:
                    boolean next = hasNext();
                    reply.writeNoException();
                    reply.writeInt(next ? 1 : 0);
                    return true;
                case TRANSACTION_getNext:
                    List<ParcelableJson> list = getNext(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(list);
                    return true;
                case TRANSACTION_getCount:
                    long count = getCount();
                    reply.writeNoException();
                    reply.writeLong(count);
                    return true;
                case TRANSACTION_close:
                    close();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ClosableEnumeration {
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
            public boolean hasNext() throws RemoteException {
                Parcel reply = call(TRANSACTION_hasNext, token());
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public List<ParcelableJson> getNext(int size) throws RemoteException {
                Parcel data = token();
                data.writeInt(size);
                Parcel reply = call(TRANSACTION_getNext, data);
                try {
                    return reply.createTypedArrayList(ParcelableJson.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public long getCount() throws RemoteException {
                Parcel reply = call(TRANSACTION_getCount, token());
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void close() throws RemoteException {
                call(TRANSACTION_close, token()).recycle();
            }
        }
    }
}
