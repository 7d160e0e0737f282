package com.braranor.share.sdk.wifi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for a remote restore service. Codes must match the service side: start 1,
 * setState 2, setMode 3, registerCallback 4, unregisterCallback 5, getState 6.
 */
public interface IRestoreAidlInterface extends IInterface {
    void setState(int i) throws RemoteException;

    void start() throws RemoteException;

    abstract class Stub extends Binder implements IRestoreAidlInterface {
        /**
         * Written as the interface token on every call and checked by enforceInterface on receipt,
         * so both ends must use this exact string.
         */
        private static final String DESCRIPTOR = "com.braranor.share.sdk.wifi.IRestoreAidlInterface";
        static final int TRANSACTION_registerCallback = 4;
        static final int TRANSACTION_setMode = 3;
        static final int TRANSACTION_setState = 2;
        static final int TRANSACTION_start = 1;
        static final int TRANSACTION_unregisterCallback = 5;
        static final int TRANSACTION_getState = 6;

        private static class Proxy2 implements IRestoreAidlInterface {
            private IBinder remote;

            Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            public void setState(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The token must be written first, because onTransact enforces it for codes 1
                    // to 16777215.
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    remote.transact(TRANSACTION_setState, obtain, obtain2, 0);
                    // Rethrows any exception the remote side wrote into the reply, so this must
                    // run before any result is read.
                    obtain2.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public IBinder asBinder() {
                return remote;
            }

            public void start() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    remote.transact(TRANSACTION_start, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void setMode(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    remote.transact(TRANSACTION_setMode, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * A null callback is sent as a null binder, and asInterface turns it back into null on
             * the receiving side.
             */
            public void registerCallback(IRestoreCallBackInterface restoreCallBackInterface) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeStrongBinder(restoreCallBackInterface != null ? restoreCallBackInterface.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void unregisterCallback(IRestoreCallBackInterface restoreCallBackInterface) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeStrongBinder(restoreCallBackInterface != null ? restoreCallBackInterface.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterCallback, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public int getState() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                int state;
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    remote.transact(TRANSACTION_getState, obtain, obtain2, 0);
                    obtain2.readException();
                    // Read after readException, because onTransact writes the no-exception marker
                    // before the int.
                    state = obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return state;
            }
        }

        /**
         * Returns null for a null binder and the local Stub itself within the same process.
         * Otherwise returns a Proxy2 that marshals each call.
         */
        public static IRestoreAidlInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IRestoreAidlInterface))
                    ? new Proxy2(iBinder) : (IRestoreAidlInterface) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Calls in the FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION range must carry the
            // DESCRIPTOR token.
            if (i >= FIRST_CALL_TRANSACTION && i <= LAST_CALL_TRANSACTION) {
                parcel.enforceInterface(DESCRIPTOR);
            }
            // IBinder.INTERFACE_TRANSACTION answers with the descriptor so callers can query the
            // interface name.
            if (i == INTERFACE_TRANSACTION) {
                parcel2.writeString(DESCRIPTOR);
                return true;
            } else if (i != TRANSACTION_getState) {
                switch (i) {
                    case TRANSACTION_start /*1*/:
                        start();
                        parcel2.writeNoException();
                        return true;
                    case TRANSACTION_setState /*2*/:
                        setState(parcel.readInt());
                        parcel2.writeNoException();
                        return true;
                    case TRANSACTION_setMode /*3*/:
                        setMode(parcel.readInt());
                        parcel2.writeNoException();
                        return true;
                    case TRANSACTION_registerCallback /*4*/:
                        registerCallback(com.braranor.share.sdk.wifi.IRestoreCallBackInterface.Stub.asInterface(parcel.readStrongBinder()));
                        parcel2.writeNoException();
                        return true;
                    case TRANSACTION_unregisterCallback /*5*/:
                        unregisterCallback(com.braranor.share.sdk.wifi.IRestoreCallBackInterface.Stub.asInterface(parcel.readStrongBinder()));
                        parcel2.writeNoException();
                        return true;
                    // Unknown codes fall through to Binder's default handling.
                    default:
                        return super.onTransact(i, parcel, parcel2, i2);
                }
            } else {
                int state = getState();
                parcel2.writeNoException();
                parcel2.writeInt(state);
                return true;
            }
        }
    }

    int getState() throws RemoteException;

    void registerCallback(IRestoreCallBackInterface iRestoreCallBackInterface) throws RemoteException;

    void setMode(int i) throws RemoteException;

    void unregisterCallback(IRestoreCallBackInterface iRestoreCallBackInterface) throws RemoteException;

    /**
     * No-op implementation: every call does nothing, getState returns 0 and asBinder returns null.
     */
    class Default implements IRestoreAidlInterface {
        public void setState(int state) throws RemoteException {

        }

        public void start() throws RemoteException {

        }

        public void setMode(int mode) throws RemoteException {

        }

        public void registerCallback(IRestoreCallBackInterface iRestoreCallBackInterface) throws RemoteException {

        }

        public void unregisterCallback(IRestoreCallBackInterface iRestoreCallBackInterface) throws RemoteException {

        }

        public int getState() throws RemoteException {
            return 0;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
