/*
 * Binder interface of the attachment service. Its two calls start downloads either by server ids
 * or by cloud paths, each with an op code and an IAttachCallback for progress. Each returns a
 * ParcelableJson that AttachmentManager reads as a "result" array. Stub is the service side and
 * unpacks transactions into the two methods. Proxy is the client side and packs them in the same
 * order: token, array, op, callback binder. The reply carries an exception slot, then a flagged
 * result.
 */
package cn.dradaria.cloud.sync.common.attachment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.dradaria.cloud.utils.ParcelableJson;

public interface IAttachmentManager extends IInterface {
    public static final String DESCRIPTOR = "cn.dradaria.cloud.sync.common.attachment.IAttachmentManager";

    /**
     * 根据附件的实体id向下载附件
     *
     * @return 各个附件的详情 {@link AttachmentData}
     * @throws RemoteException
     */
    ParcelableJson downloadAttachBySrverIds(long [] ids, int op,
            IAttachCallback callback) throws RemoteException;

    /**
     * 根据附件的云空间路径向下载附件
     *
     * @return 各个附件的详情 {@link AttachmentData}
     * @throws RemoteException
     */
    ParcelableJson downloadAttachByCloudPaths(String []cloudPaths, int op,
            IAttachCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements IAttachmentManager {

        /**
         * Client-side marshaller used when the service runs in another process.
         */
        private static class Proxy implements IAttachmentManager {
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
            public ParcelableJson downloadAttachByCloudPaths(String[] cloudPaths, int op,
                    IAttachCallback callback) throws RemoteException {
                // Both parcels are recycled in finally, so a failed transact does not leak them.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ParcelableJson result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringArray(cloudPaths);
                    data.writeInt(op);
                    // Sends the callback's binder, or a null binder for a null callback. The
                    // service turns it back into an IAttachCallback so its progress calls return
                    // to this process.
                    data.writeStrongInterface(callback);
                    // Synchronous call: it returns only when the service replies, while progress
                    // can arrive through the callback in the meantime.
                    mRemote.transact(Stub.TRANSACTION_downloadAttachByCloudPaths, data, reply, 0);
                    // The reply is read in the order Stub writes it: the exception slot first,
                    // then the flagged result.
                    reply.readException();
                    // Gives null when the service returned null.
                    result = _Parcel.readTypedObject(reply, ParcelableJson.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public ParcelableJson downloadAttachBySrverIds(long[] ids, int op,
                    IAttachCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ParcelableJson result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as the cloud-path call, except that the first argument is a long
                    // array.
                    data.writeLongArray(ids);
                    data.writeInt(op);
                    data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_downloadAttachBySrverIds, data, reply, 0);
                    reply.readException();
                    result = _Parcel.readTypedObject(reply, ParcelableJson.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }

        /**
         * Ids use offset 0 and cloud paths offset 1. Proxy and onTransact must use the same
         * numbers, or calls reach the wrong method.
         */
        static final int TRANSACTION_downloadAttachBySrverIds = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_downloadAttachByCloudPaths = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Lets asInterface return this object directly to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAttachmentManager interface, generating a proxy if needed.
         */
        public static IAttachmentManager asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the service is called directly, with no parceling.
            if (((iin != null) && (iin instanceof IAttachmentManager))) {
                return ((IAttachmentManager)iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data,
                Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            ParcelableJson result;
            // Only user call codes carry the interface token to check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(descriptor);
                return true;
            }
            case TRANSACTION_downloadAttachBySrverIds: {
                // Arguments are read in the order Proxy wrote them: array, op, callback binder.
                long [] ids = data.createLongArray();
                int op = data.readInt();
                // A binder from another process comes back as an IAttachCallback Proxy, and a null
                // binder gives a null callback.
                IAttachCallback callback = IAttachCallback.Stub.asInterface(data.readStrongBinder());
                result = downloadAttachBySrverIds(ids, op, callback);
                reply.writeNoException();
                // The result is written after the no-exception marker, flagged as a return value,
                // and a null result becomes a lone 0 flag.
                _Parcel.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            case TRANSACTION_downloadAttachByCloudPaths: {
                String [] cloudPaths = data.createStringArray();
                int op = data.readInt();
                IAttachCallback callback = IAttachCallback.Stub.asInterface(data.readStrongBinder());
                result = downloadAttachByCloudPaths(cloudPaths, op, callback);
                reply.writeNoException();
                _Parcel.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            default: {
                // Unknown codes fall through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
            }
        }
    }

    /**
     * Returns null from both calls, which AttachmentManager's result parser turns into a null
     * list.
     */
    public static class Default implements IAttachmentManager {
        @Override
        public ParcelableJson downloadAttachBySrverIds(long[] ids, int op,
                IAttachCallback callback) throws RemoteException {
            return null;
        }

        @Override
        public ParcelableJson downloadAttachByCloudPaths(String[] cloudPaths,
                int op, IAttachCallback callback) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

    }

    class _Parcel {

        /**
         * Same null-flag framing as in IAttachCallback: 1 and the object, or 0 alone.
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
