/*
 * Binder interface through which the attachment service reports progress: onStatus(id, cur, max,
 * result). Stub is the receiving side, and AttachmentManager subclasses it; onTransact decodes
 * each call into onStatus. Proxy is the sending side and writes the interface token, id, cur, max,
 * then a presence flag and the ParcelableJson. Both sides must keep that order. Default does
 * nothing, and _Parcel writes the null-flag framing.
 */
package cn.dradaria.cloud.sync.common.attachment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.dradaria.cloud.utils.ParcelableJson;

public interface IAttachCallback extends IInterface {
    public static final String DESCRIPTOR = "cn.dradaria.cloud.sync.common.attachment.IAttachCallback";

    /**
     * 下载状态更新,<p>
     * @param id
     * @param cur
     * @param max
     * @param result
     */
    void onStatus(int id, long cur, long max, ParcelableJson result) throws RemoteException;

    public static abstract class Stub extends Binder
    implements IAttachCallback {

        /**
         * Used when the binder lives in another process: each call is packed into a Parcel and
         * sent through transact.
         */
        private static class Proxy implements IAttachCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onStatus(int id, long cur, long max, ParcelableJson result)
                    throws RemoteException {
                // Both parcels come from a pool and are recycled in finally, even when transact
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Stub.onTransact checks this token with enforceInterface before reading any
                    // arguments.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeLong(cur);
                    _data.writeLong(max);
                    _Parcel.writeTypedObject(_data, result, 0);
                    // Flags 0 make the call synchronous, so the sender waits until the receiver's
                    // onStatus returns.
                    mRemote.transact(Stub.TRANSACTION_onStatus, _data, _reply, 0);
                    // Rethrows any exception the receiving side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Both processes must agree on this code, since Proxy sends it and onTransact switches on
         * it.
         */
        static final int TRANSACTION_onStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering this object makes queryLocalInterface in asInterface return it directly
            // when caller and callback share a process.
            attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an IAttachCallback interface, generating a proxy if needed.
         */
        public static IAttachCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the call goes straight to the object with no parceling.
            if (((iin != null) && (iin instanceof IAttachCallback))) {
                return ((IAttachCallback)iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                android.os.Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only user call codes are checked; system codes such as INTERFACE_TRANSACTION carry
            // no token.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(descriptor);
                return true;
            }
            case TRANSACTION_onStatus: {
                // Fields are read in the exact order Proxy wrote them.
                int _arg0 = data.readInt();
                long _arg1 = data.readLong();
                long _arg2 = data.readLong();
                ParcelableJson _arg3 = _Parcel.readTypedObject(data, ParcelableJson.CREATOR);
                onStatus(_arg0, _arg1, _arg2, _arg3);
                // Marks the reply clean so the Proxy's readException finds nothing to throw.
                reply.writeNoException();
                return true;
            }
            default: {
                // Codes not handled here go to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
            }
            }
        }
    }
    /**
     * Ignores every update and has no binder.
     */
    class Default implements IAttachCallback {
        @Override
        public void onStatus(int id, long cur, long max, ParcelableJson result)
                throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    class _Parcel {

        /**
         * A 1 flag is followed by the object and a 0 flag stands alone; readTypedObject reads the
         * flag and calls the creator only on non-zero.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }

        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }
    }

}
