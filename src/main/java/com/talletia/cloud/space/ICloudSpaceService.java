/*
 * Defines a Binder interface with three remote calls: read a used-space figure as a long, release
 * space, and refresh space. It also holds the plumbing for both ends of the connection. On the
 * serving side, a subclass of Stub implements the three methods, and onTransact turns each
 * incoming transaction code into a call and writes the outcome into the reply parcel. On the
 * calling side, asInterface returns either the same-process object or a proxy that sends the
 * matching code and reads back the exception status and any result. Both ends must agree on the
 * descriptor string and on the numbering of the transaction codes.
 */
package com.talletia.cloud.space;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICloudSpaceService extends IInterface {

   /*
      * Local-side IPC implementation stub class.
      */
    abstract class Stub extends Binder implements ICloudSpaceService {

        private static final String DESCRIPTOR = "com.talletia.cloud.space.ICloudSpaceService";

        /**
         * Codes are numbered up from FIRST_CALL_TRANSACTION in declaration order, and the proxy
         * and onTransact must use the same numbers; reordering them on one side only would
         * dispatch a call to the wrong method.
         */
        static final int TRANSACTION_getUsedSpace = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_releaseSpace = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_refreshSpace = IBinder.FIRST_CALL_TRANSACTION + 2;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, so callers in
            // the same process skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A binder whose local interface matches the descriptor is
         * used directly; any other binder is wrapped in a proxy that marshals every call.
         */
        public static ICloudSpaceService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ICloudSpaceService))) {
                return ((ICloudSpaceService) iin);
            }
            return new CloudSpaceServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Only application call codes carry the interface token written by the proxy, so
            // system codes such as INTERFACE_TRANSACTION are not checked against it.
            if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Answers a descriptor query with the same string that callers expect.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getUsedSpace: {
                    long usedSpace = this.getUsedSpace();
                    // writeNoException must come before the result, because the proxy calls
                    // readException before readLong and reads the parcel in that order.
                    reply.writeNoException();
                    reply.writeLong(usedSpace);
                    return true;
                }
                case TRANSACTION_releaseSpace:{
                    this.releaseSpace();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_refreshSpace:{
                    this.refreshSpace();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unrecognised codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Class implementing the interface
         */
        private static class CloudSpaceServiceProxy implements ICloudSpaceService {

            /**
             * Binder for the remote object; every proxy call transacts through it.
             */
            private IBinder remote;

            CloudSpaceServiceProxy(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public long getUsedSpace() throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                long result;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flag 0 makes this a blocking two-way call, so the reply is filled before
                    // readException runs.
                    this.remote.transact(Stub.TRANSACTION_getUsedSpace, data, reply, 0);
                    reply.readException();
                    result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void releaseSpace() throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.remote.transact(Stub.TRANSACTION_releaseSpace, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void refreshSpace() throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.remote.transact(Stub.TRANSACTION_refreshSpace, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public long getUsedSpace() throws RemoteException;
    public void releaseSpace() throws RemoteException ;
    public void refreshSpace() throws RemoteException ;

     /**
       * Default implementation for ICloudSpaceService.
       */
      public static class Default implements ICloudSpaceService {

          @Override
          public long getUsedSpace() throws RemoteException {
              return 0L;
          }

          @Override
          public void releaseSpace() throws RemoteException {
          }

          @Override
          public void refreshSpace() throws RemoteException {
          }

          @Override
          public IBinder asBinder() {
              return null;
          }
      }
}
