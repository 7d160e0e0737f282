/*
 * Binder interface for querying cloud modules across processes, with both ends of the protocol
 * defined here. Stub is the service base class: onTransact checks the interface token, dispatches
 * on the transaction code to the matching method, then writes a no-exception marker followed by
 * the result. Proxy is the client side: it writes the token and arguments, makes a blocking
 * transact, rethrows any remote exception and decodes the reply. Default returns null everywhere.
 * _Parcel encodes nullable objects and lists with int markers so that Stub and Proxy write and
 * read the same layout.
 */
package cn.dradaria.cloud.service.common;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface ICloudManager extends android.os.IInterface {
    List<Module> getAllModules() throws android.os.RemoteException;

    List<SurfaceModule> getSurfaceModules() throws android.os.RemoteException;

    List<SyncModule> getSyncModules() throws android.os.RemoteException;

    /**
     * The lookup methods can yield null; over the wire a 0 marker stands for the missing object.
     */
    Module findModule(String token) throws android.os.RemoteException;

    SyncModule findSyncModule(int type) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements ICloudManager {

        /**
         * Codes are fixed offsets from FIRST_CALL_TRANSACTION that Proxy sends and onTransact
         * switches on, so both processes must agree on this numbering; renumbering one side breaks
         * calls.
         */
        static final int TRANSACTION_getAllModules = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getSurfaceModules = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getSyncModules = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_findModule = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_findSyncModule = (IBinder.FIRST_CALL_TRANSACTION + 4);

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface in the same process
         * return it directly.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null binder gives null. A binder living in this process gives the local object, so calls
         * skip parceling entirely. Anything else is wrapped in a Proxy that marshals each call.
         */
        public static ICloudManager asInterface(IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check makes sure an object registered under the same descriptor
            // really implements this interface before the cast.
            if (((iin != null) && (iin instanceof ICloudManager))) {
                return ((ICloudManager) iin);
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user transaction codes carry an interface token; enforceInterface throws
            // SecurityException when the token does not match DESCRIPTOR, so system codes skip
            // this check.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                case TRANSACTION_getAllModules:
                    List<Module> modules = getAllModules();
                    // The no-exception marker must come before the result, because Proxy calls
                    // readException first and only then decodes the payload.
                    reply.writeNoException();
                    ICloudManager._Parcel.writeTypedList(reply,modules, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_getSurfaceModules:
                    List<SurfaceModule> surfaceModules = getSurfaceModules();
                    reply.writeNoException();
                    ICloudManager._Parcel.writeTypedList(reply, surfaceModules,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_getSyncModules:
                    List<SyncModule> syncModules = getSyncModules();
                    reply.writeNoException();
                    ICloudManager._Parcel.writeTypedList(reply, syncModules, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_findModule: {
                    // The token is read in the same order Proxy wrote it, straight after the
                    // interface token, and it may be null.
                    String token = data.readString();
                    Module module = findModule(token);
                    reply.writeNoException();
                    ICloudManager._Parcel.writeTypedObject(reply, module, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_findSyncModule: {
                    int type = data.readInt();
                    SyncModule module = findSyncModule(type);
                    reply.writeNoException();
                    ICloudManager._Parcel.writeTypedObject(reply, module, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Answers the framework's descriptor query with DESCRIPTOR so the remote binder
                // can identify its interface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Codes not handled above go to Binder.onTransact, which handles the framework's own
            // codes and returns false for unknown ones.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client wrapper around a remote binder. Each method obtains two pooled parcels, writes
         * the interface token and any argument, and transacts. It then rethrows a remote exception
         * through readException, decodes the reply, and recycles both parcels in the finally block
         * even when the call fails.
         */
        private static class Proxy implements ICloudManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of ICloudManager; it just exposes the constant descriptor.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public List<Module> getAllModules() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                List<Module> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call, so the calling thread blocks until the
                    // service writes its reply.
                    mRemote.transact(TRANSACTION_getAllModules, _data, _reply, 0);
                    _reply.readException();
                    // createTypedArrayList reads the count and returns null when it is -1, which
                    // matches writeTypedList's null marker; each element is read after its own
                    // presence int. Example: two modules arrive as 2, 1, <module>, 1, <module>.
                    _result = _reply.createTypedArrayList(Module.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<SurfaceModule> getSurfaceModules() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                List<SurfaceModule> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSurfaceModules, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(SurfaceModule.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<SyncModule> getSyncModules() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                List<SyncModule> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSyncModules, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(SyncModule.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Module findModule(String token) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Module _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, although CloudManager rejects a null token before
                    // reaching this proxy.
                    _data.writeString(token);
                    mRemote.transact(TRANSACTION_findModule, _data, _reply, 0);
                    _reply.readException();
                    // A 0 presence marker decodes as null, so a lookup with no match reaches the
                    // caller as null.
                    _result = ICloudManager._Parcel.readTypedObject(_reply, Module.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public SyncModule findSyncModule(int type ) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                SyncModule _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The type travels as a bare int, and the service side turns it back into a
                    // SyncType.
                    _data.writeInt(type);
                    mRemote.transact(TRANSACTION_findSyncModule, _data, _reply, 0);
                    _reply.readException();
                    _result = ICloudManager._Parcel.readTypedObject(_reply, SyncModule.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }


    /**
     * Implementation that does no IPC: every method, including asBinder, returns null.
     */
    class Default implements ICloudManager {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public List<Module> getAllModules() throws android.os.RemoteException {
            return null;
        }

        @Override
        public List<SurfaceModule> getSurfaceModules() throws android.os.RemoteException {
            return null;
        }

        @Override
        public List<SyncModule> getSyncModules() throws android.os.RemoteException {
            return null;
        }

        @Override
        public Module findModule(String token) throws RemoteException {
            return null;
        }

        @Override
        public SyncModule findSyncModule(int type ) throws RemoteException {
            return null;
        }
    }

    /**
     * Marker-based encoding shared by Stub and Proxy, so that null objects and null lists survive
     * a round trip.
     */
    class _Parcel {
        /**
         * Writes 1 followed by the object's own data, or a lone 0 for null. Example: a present
         * module becomes 1, <fields>, while null becomes just 0.
         */
        static private <T extends Parcelable> void writeTypedObject(Parcel dest, T value,
                                                                    int parcelableFlags) {
            if (value != null) {
                dest.writeInt(1);
                value.writeToParcel(dest, parcelableFlags);
            } else {
                dest.writeInt(0);
            }
        }

        /**
         * Mirror of writeTypedObject: a nonzero marker means the object follows and is built by
         * the creator, and 0 gives null; the parameter named dest is the parcel being read.
         */
        static private <T extends Parcelable> T readTypedObject(Parcel dest,Parcelable.Creator<T> creator) {
            if (dest.readInt() != 0) {
                return creator.createFromParcel(dest);
            }
            return null;
        }

        /**
         * A null list is written as -1 with nothing after it. Otherwise the size comes first, then
         * each element with its own marker, so null elements survive. Example: [a, null] becomes
         * 2, 1, <a>, 0.
         */
        static private <T extends Parcelable> void writeTypedList(Parcel dest, List<T> values,
                                                                  int parcelableFlags) {
            if (values == null) {
                dest.writeInt(-1);
                return;
            }
            final int N = values.size();
            int i = 0;
            dest.writeInt(N);
            while (i < N) {
                writeTypedObject(dest, values.get(i), parcelableFlags);
                i++;
            }
        }
    }

    /**
     * Interface constants are implicitly public static final. This string is both the interface
     * token checked on each call and the key for local lookup, so both processes must use the same
     * value.
     */
    String DESCRIPTOR = "cn.dradaria.cloud.service.common.ICloudManager";
}
