/*
 * Binder interface through which the recycle-bin service reports the outcome of one request:
 * onComplete with a JSON payload, or onException with a code and a message. Stub is the receiving
 * side and Proxy the sending side. Proxy writes the interface token and the arguments into a
 * Parcel and transacts. Stub.onTransact checks the token, reads the arguments back in the same
 * order and calls the implementation. A ParcelableJson travels behind a leading int flag so that
 * null can be sent.
 */
package cn.dradaria.cloud.sync.common.recyclebin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.dradaria.cloud.utils.ParcelableJson;

public interface IRecyclebinCallback extends IInterface {
    String DESCRIPTOR = "cn.dradaria.cloud.sync.common.recyclebin.IRecyclebinCallback";

    /**
     * Ignores both callbacks and has no binder behind it, since asBinder returns null.
     */
    class Default implements IRecyclebinCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onComplete(ParcelableJson json) throws RemoteException {
        }

        @Override
        public void onException(int errCode, String exception) throws RemoteException {
        }
    }

    /**
     * Null-aware helpers for Parcelable values: an int marker 1 comes before the object's bytes,
     * while 0 stands for null with nothing after it. The reader and the writer must stay paired.
     */
    class _Parcel {
        private static <T> T readTypedObject(Parcel in, Parcelable.Creator<T> creator) {
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T t, final int flag) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, flag);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    void onComplete(ParcelableJson json) throws RemoteException;

    void onException(int errCode, String exception) throws RemoteException;

    abstract class Stub extends Binder implements IRecyclebinCallback {
        /**
         * These codes are part of the wire contract. Both ends of the binder must map them to the
         * same methods, so renumbering them breaks communication with a peer that uses the current
         * values.
         */
        static final int TRANSACTION_onComplete = FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_onException = FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can return it directly within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Returns the object itself when the binder lives in this
         * process, and otherwise a Proxy that marshals each call.
         */
        public static IRecyclebinCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IRecyclebinCallback)) {
                return ((IRecyclebinCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only method transactions carry an interface token. System codes such as
            // INTERFACE_TRANSACTION are handled without the check.
            if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onComplete:
                    // A 0 marker yields null, which is passed on to onComplete unchanged.
                    ParcelableJson data0 = _Parcel.readTypedObject(data, ParcelableJson.CREATOR);
                    this.onComplete(data0);
                    // Writing no exception lets the caller's reply.readException return normally.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onException:
                    int errCode = data.readInt();
                    String exception = data.readString();
                    this.onException(errCode, exception);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRecyclebinCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void onComplete(ParcelableJson json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(data, json, 0);
                    // Flags 0 make this a blocking two-way call, and readException rethrows any
                    // exception that the receiving side reported.
                    mRemote.transact(TRANSACTION_onComplete, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally so they go back to the pool even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onException(int errCode, String exception) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errCode);
                    data.writeString(exception);
                    mRemote.transact(TRANSACTION_onException, data, reply, 0);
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
}
