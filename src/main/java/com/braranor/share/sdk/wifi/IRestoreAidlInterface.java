/*
 * Defines a Binder IPC contract for a remote restore service: start it, set and read an integer
 * state, set an integer mode, and register or unregister IRestoreCallBackInterface callbacks. Stub
 * is the service side. Its onTransact reads each call's arguments from a Parcel and dispatches on
 * the transaction code to the abstract methods. Proxy2 is the client side. It writes the interface
 * token and the arguments, calls transact, and reads back exceptions and results in the order the
 * stub writes them. asInterface chooses between the two, and Default supplies no-op
 * implementations.
 */
package com.braranor.share.sdk.wifi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRestoreAidlInterface extends IInterface {
    void setState(int state) throws RemoteException;

    void start() throws RemoteException;

    abstract class Stub extends Binder implements IRestoreAidlInterface {
        /**
         * Interface token that Proxy2 writes and onTransact enforces. It is also the key under
         * which Stub registers itself for queryLocalInterface, so both processes must use the same
         * string.
         */
        private static final String DESCRIPTOR = "com.braranor.share.sdk.wifi.IRestoreAidlInterface";
        /**
         * These codes are the wire protocol shared by Proxy2 and onTransact, and renumbering one
         * side breaks calls from processes built with the old numbers. All six run from 1 upward,
         * inside the range for which onTransact checks the token.
         */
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

            public void setState(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first, because onTransact enforces it for codes
                    // FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(state);
                    remote.transact(TRANSACTION_setState, data, reply, 0);
                    // readException rethrows an exception that the remote side wrote in place of
                    // writeNoException.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even if transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder() {
                return remote;
            }

            public void start() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    remote.transact(TRANSACTION_start, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(mode);
                    remote.transact(TRANSACTION_setMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerCallback(IRestoreCallBackInterface restoreCallBackInterface) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null callback is sent as a null binder, which the stub's asInterface turns
                    // back into null.
                    data.writeStrongBinder(restoreCallBackInterface != null ? restoreCallBackInterface.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterCallback(IRestoreCallBackInterface restoreCallBackInterface) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(restoreCallBackInterface != null ? restoreCallBackInterface.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int state;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    remote.transact(TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    // The int is read only after readException, matching onTransact, which writes
                    // writeNoException before writeInt.
                    state = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return state;
            }
        }

        /**
         * Returns null for a null binder. If the binder is a Stub in this process,
         * queryLocalInterface returns that object and calls skip parceling. Otherwise a Proxy2
         * wraps the binder.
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
            // Registers this object under DESCRIPTOR so that asInterface in the same process finds
            // it through queryLocalInterface.
            attachInterface(this, DESCRIPTOR);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Calls in the FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION range must carry the
            // DESCRIPTOR token.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION asks which interface this binder implements and is answered
            // with DESCRIPTOR.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code != TRANSACTION_getState) {
                switch (code) {
                    case TRANSACTION_start /*1*/:
                        start();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setState /*2*/:
                        setState(data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setMode /*3*/:
                        setMode(data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_registerCallback /*4*/:
                        // The incoming binder is wrapped through
                        // IRestoreCallBackInterface.Stub.asInterface, so a callback from another
                        // process arrives as that interface's proxy.
                        registerCallback(com.braranor.share.sdk.wifi.IRestoreCallBackInterface.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_unregisterCallback /*5*/:
                        unregisterCallback(com.braranor.share.sdk.wifi.IRestoreCallBackInterface.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    default:
                        // Unknown codes fall back to Binder.onTransact.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                int state = getState();
                reply.writeNoException();
                reply.writeInt(state);
                return true;
            }
        }
    }

    int getState() throws RemoteException;

    void registerCallback(IRestoreCallBackInterface iRestoreCallBackInterface) throws RemoteException;

    void setMode(int mode) throws RemoteException;

    void unregisterCallback(IRestoreCallBackInterface iRestoreCallBackInterface) throws RemoteException;

    /**
     * No-op implementation: every void method does nothing, getState returns 0, and asBinder
     * returns null.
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
