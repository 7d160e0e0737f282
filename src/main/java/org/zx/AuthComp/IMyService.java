package org.zx.AuthComp;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client copy of the account app's service interface (action org.zx.AuthComp.IMyService).
 * getVersion returns the signed-in account as JSON (uid, nickname, username, mobile, token), empty
 * when nobody is signed in; getState, getAccessState and getSessionInfo return a Bundle whose
 * "intent" opens the account app's screens.
 */
public interface IMyService extends IInterface {
    String getVersion() throws RemoteException;

    Bundle getState() throws RemoteException;

    Bundle getAccessState() throws RemoteException;

    Bundle getSessionInfo() throws RemoteException;

    abstract class Stub extends Binder implements IMyService {
        private static final String DESCRIPTOR = "org.zx.AuthComp.IMyService";
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getAccessState = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getSessionInfo = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMyService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMyService) {
                return (IMyService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            Bundle bundle;
            switch (code) {
                case TRANSACTION_getVersion:
                    data.enforceInterface(DESCRIPTOR);
                    String version = getVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    return true;
                case TRANSACTION_getState:
                    data.enforceInterface(DESCRIPTOR);
                    bundle = getState();
                    break;
                case TRANSACTION_getAccessState:
                    data.enforceInterface(DESCRIPTOR);
                    bundle = getAccessState();
                    break;
                case TRANSACTION_getSessionInfo:
                    data.enforceInterface(DESCRIPTOR);
                    bundle = getSessionInfo();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            reply.writeBundle(bundle);
            return true;
        }

        private static class Proxy implements IMyService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel reply = call(TRANSACTION_getVersion);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            private Bundle bundle(int code) throws RemoteException {
                Parcel reply = call(code);
                try {
                    return reply.readBundle(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Bundle getState() throws RemoteException {
                return bundle(TRANSACTION_getState);
            }

            @Override
            public Bundle getAccessState() throws RemoteException {
                return bundle(TRANSACTION_getAccessState);
            }

            @Override
            public Bundle getSessionInfo() throws RemoteException {
                return bundle(TRANSACTION_getSessionInfo);
            }
        }
    }
}
