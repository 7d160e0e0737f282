/*
 * Defines a two-call Binder interface for passing Bundles between processes, in the shape of
 * generated AIDL code. Stub is the service-side base: it checks the interface token, unflattens
 * the arguments and dispatches onTransact to the abstract methods. asInterface gives callers
 * either the local Stub, when the binder lives in the same process, or a RemoteProxy that flattens
 * the arguments into Parcels and transacts. Both sides share the descriptor and the transaction
 * codes, which must stay identical on client and service.
 */
package cn.dradaria.trafficcontrol.interfaces;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataTransfer extends IInterface{

    abstract class Stub extends Binder implements IDataTransfer {

        private static final String DESCRIPTOR = "cn.dradaria.trafficcontrol.interfaces.IDataTransfer";

        /**
         * exchangeBundle uses the first call code and sendBundle the next; changing either breaks
         * calls to a peer built with the other numbering.
         */
        private static final int TRANSACTION_sendBundle = IBinder.FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_exchangeBundle = IBinder.FIRST_CALL_TRANSACTION + 0;

        private static class RemoteProxy implements IDataTransfer {

            private IBinder remote;

            RemoteProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void sendBundle(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A leading int marks presence, 1 followed by the bundle or 0 for null, and
                    // onTransact reads it back before deciding whether to unflatten.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // One-way: the call returns without waiting for the service, so no reply
                    // parcel is passed and no remote exception comes back.
                    remote.transact(TRANSACTION_sendBundle, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void exchangeBundle(Bundle inBundle, Bundle outBundle)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (inBundle != null) {
                        data.writeInt(1);
                        inBundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_exchangeBundle, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply; this header must be
                    // read before the payload.
                    reply.readException();
                    // outBundle must be non-null here, because the service side always writes 1
                    // followed by a bundle.
                    if (reply.readInt() != 0) {
                        outBundle.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDataTransfer asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // Returns the in-process object directly when the binder is a local Stub, which skips
            // parceling.
            if (iInterface != null && iInterface instanceof IDataTransfer) {
                return (IDataTransfer) iInterface;
            }
            return new RemoteProxy(iBinder);
        }

        @Override
        public boolean onTransact(int transactionCode, Parcel data, Parcel reply, int additionalFlags)
                throws RemoteException {
            Bundle bundle;
            switch (transactionCode) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_exchangeBundle:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle inBundle;
                    // A zero marker delivers a null inBundle to the implementation, and outBundle
                    // is always a fresh empty Bundle for it to fill.
                    if (data.readInt() != 0) {
                        inBundle = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        inBundle = null;
                    }
                    Bundle outBundle = new Bundle();
                    exchangeBundle(inBundle, outBundle);
                    reply.writeNoException();
                    reply.writeInt(1);
                    // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, which marks the bundle as a return
                    // value.
                    outBundle.writeToParcel(reply, 1);
                    return true;
                case TRANSACTION_sendBundle:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        bundle = null;
                    }
                    sendBundle(bundle);
                    // No reply is written, matching the one-way call on the proxy side.
                    return true;
                default:
                    return super.onTransact(transactionCode, data, reply, additionalFlags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void sendBundle(Bundle bundle) throws RemoteException;
    void exchangeBundle(Bundle inBundle, Bundle outBundle) throws RemoteException;
}
