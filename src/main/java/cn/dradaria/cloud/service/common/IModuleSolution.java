/*
 * Defines a Binder IPC contract with a single call that returns a list of module configurations,
 * in the shape Android's AIDL tooling produces. A service subclasses Stub and implements
 * getModuleConfigs. A client passes the IBinder it receives to asInterface, which yields the Stub
 * itself in the same process and a Proxy otherwise. The Proxy marshals the call under
 * TRANSACTION_getModuleConfigs, and Stub.onTransact unmarshals it, runs the implementation and
 * writes the list back with the _Parcel helpers. Both sides must agree on DESCRIPTOR and on the
 * list layout.
 */
package cn.dradaria.cloud.service.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface IModuleSolution extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IModuleSolution {
        /**
         * Call codes must fall between FIRST_CALL_TRANSACTION and LAST_CALL_TRANSACTION. Proxy and
         * Stub both use this constant, so changing it on one side only breaks the call.
         */
        static final int TRANSACTION_getModuleConfigs = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
            // object itself, which lets asInterface skip the proxy in-process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an cn.dradaria.cloud.service.common.IModuleSolution interface,
         * generating a proxy if needed.
         */
        public static IModuleSolution asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null local interface means caller and service share a process, so calls go
            // straight to the implementation without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IModuleSolution))) {
                return ((IModuleSolution) iin);
            }
            // Otherwise the binder is remote, and every call is marshaled through a Proxy.
            return new cn.dradaria.cloud.service.common.IModuleSolution.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Checks the interface token the Proxy writes first. A parcel carrying a different
                // descriptor makes this throw instead of running the call.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getModuleConfigs: {
                    java.util.List<ModuleConfig> _result = this.getModuleConfigs();
                    // The no-exception header must come before the payload because the Proxy calls
                    // readException before it reads the list.
                    reply.writeNoException();
                    _Parcel.writeTypedList(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
            }
            // Codes not matched above are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IModuleSolution {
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
            public List<ModuleConfig> getModuleConfigs() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<ModuleConfig> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking two-way call, so the reply parcel is filled by
                    // the time transact returns.
                    mRemote.transact(TRANSACTION_getModuleConfigs, _data, _reply, 0);
                    // Rethrows any exception the remote side reported, before the payload is read.
                    _reply.readException();
                    // Reads the count-prefixed list that writeTypedList produced. A count of -1
                    // gives null, and an item with a 0 marker becomes a null element.
                    _result = _reply.createTypedArrayList(ModuleConfig.CREATOR);
                } finally {
                    // Both parcels go back to the pool even when transact or parsing throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * The default implementation class.
     */
    class Default implements cn.dradaria.cloud.service.common.IModuleSolution {
        /**
         * No-op implementation in which asBinder and getModuleConfigs both return null, so callers
         * must handle a null list.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public List<ModuleConfig> getModuleConfigs() throws RemoteException {
            return null;
        }
    }

    /**
     * The parcelable utility class.
     */
    class _Parcel {
        /**
         * Layout is an int count, -1 for a null list, then each element as writeTypedObject writes
         * it. Example: a two-item list whose second item is null writes 2, then 1 and the first
         * item's fields, then 0.
         */
        private static <T extends Parcelable> void writeTypedList(Parcel parcel, List<T> list, int flags) {
            if (list == null) {
                parcel.writeInt(-1);
            } else {
                int size = list.size();
                parcel.writeInt(size);
                int index = 0;
                while (index < size) {
                    T item = list.get(index);
                    _Parcel.writeTypedObject(parcel, item, flags);
                    ++index;
                }
            }
        }

        /**
         * Writes a 1 marker followed by the object's fields, or a lone 0 for null, matching the
         * per-element marker that createTypedArrayList reads.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T item, int flags) {
            if (item != null) {
                parcel.writeInt(1);
                item.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }

        /**
         * Reverse of writeTypedObject: a nonzero marker means an object follows and the creator
         * reads it, while zero gives null.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if ((parcel.readInt() != 0)) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

    }

    String DESCRIPTOR = "cn.dradaria.cloud.service.common.IModuleSolution";

    List<ModuleConfig> getModuleConfigs() throws RemoteException;
}
