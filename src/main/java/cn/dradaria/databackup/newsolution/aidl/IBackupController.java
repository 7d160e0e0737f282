/*
 * Defines a Binder interface for starting and managing backup and restore work in another process,
 * along with both of its sides. Stub is what a service subclasses to receive calls, and
 * ControllerProxy is what clients get from Stub.asInterface to send them. Each proxy method writes
 * the interface token and its arguments into a parcel, makes a blocking transact call with its own
 * code, then reads an exception marker and any result from the reply. Stub.onTransact reads the
 * same values in the same order, calls the matching method and fills the reply. Default is a
 * do-nothing implementation, and _Parcel writes list replies in the layout the proxy reads back.
 */
package cn.dradaria.databackup.newsolution.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.dradaria.databackup.newsolution.aidl.bean.BackupEntry;

import java.util.List;

public interface IBackupController extends IInterface {

    /**
     * The boolean result crosses the process boundary as 1 or 0. The callback travels as a binder,
     * so the service can report back through IBackupStatusListener.
     */
    boolean startRestore(int type, String path, String code,
            IBackupStatusListener callback) throws RemoteException;

    boolean startBackup(int type, String path, IBackupStatusListener callback) 
            throws RemoteException;
    
    /**
     * 设置是否自动备份
     */
    void setAutoBackup(boolean auto, String path) throws RemoteException;

    void cancelTask(String type) throws RemoteException;

    List<BackupEntry> getBackupEntries() throws RemoteException;

    void clearBackup(String code) throws RemoteException;
    void deleteBackup(String code) throws RemoteException;
    void setEncrypted(boolean encrypt, String code) throws RemoteException;
    
    /**
     * Writes a typed list to a parcel, -1 standing for a null list.
     */
    class _Parcel {
        /**
         * Writes the size and then each element behind a presence marker. A list of two entries
         * becomes 2, 1, entry, 1, entry, and a null list becomes just -1; this is the layout
         * Parcel.createTypedArrayList reads in the proxy, where -1 yields null.
         */
        private static <T extends Parcelable> void writeTypedList(Parcel parcel,
                List<T> types, int flag) {
            if(types == null) {
                parcel.writeInt(-1);
            } else {
                int size = types.size();
                parcel.writeInt(size);
                for(int i = 0; i < size; i++) {
                    _Parcel.writeParcelable(parcel, types.get(i), flag);
                }
            }
        }
        
        /**
         * Puts 1 before the element's own fields, or writes only 0 for a null element, which the
         * reading side turns back into a null slot.
         */
        private static <T extends Parcelable> void writeParcelable(Parcel parcel, T t, int flag) {
            if(null != t) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, flag);
            } else{
                parcel.writeInt(0);
            }
        }
    }

    /**
     * Implementation in which every call does nothing: the start methods return false,
     * getBackupEntries returns null, and asBinder returns null, so there is no binder to hand to
     * another process.
     */
    public class Default implements IBackupController {

        @Override
        public boolean startRestore(int type, String path, String code,
                IBackupStatusListener callback) throws RemoteException {
            return false;
        }

        @Override
        public boolean startBackup(int type, String path, IBackupStatusListener callback) throws RemoteException {
            return false;
        }

        @Override
        public void setAutoBackup(boolean auto, String path) throws RemoteException {
        }

        @Override
        public void cancelTask(String type) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public List<BackupEntry> getBackupEntries() throws RemoteException {
            return null;
        }

        @Override
        public void clearBackup(String code) throws RemoteException {
        }

        @Override
        public void deleteBackup(String code) throws RemoteException {
        }

        @Override
        public void setEncrypted(boolean encrypt, String code) throws RemoteException {
        }
        
    }
    
    /**
     * Receiving side: a service subclasses this, implements the methods and hands the instance out
     * as a binder, and incoming calls arrive in onTransact.
     */
    public abstract class Stub extends Binder implements IBackupController {
        /**
         * Interface token that every proxy call writes first and enforceInterface checks; it is
         * also the key that queryLocalInterface matches on.
         */
        static final String DESCRIPTOR = "cn.dradaria.databackup.newsolution.aidl.IBackupController";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION that only need to be distinct. The proxy
         * and onTransact share these constants, and any peer process must use the same numbers or
         * calls reach the wrong method.
         */
        static final int TRANSACTION_startRestore = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_startBackup = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_cancelTask = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setAutoBackup = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getBackupEntries = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setEncrypted = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_deleteBackup = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_clearBackup = (IBinder.FIRST_CALL_TRANSACTION + 7);

        /**
         * Registering this object under DESCRIPTOR lets asInterface, within the same process, find
         * it through queryLocalInterface and call it directly instead of wrapping it in a proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the object itself when the binder lives in this
         * process and implements this interface. Any other binder is wrapped in a ControllerProxy
         * that forwards calls through transact.
         */
        public static IBackupController asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if ((localInterface != null) && (localInterface instanceof IBackupController)) {
                return (IBackupController)localInterface;
            }

            return new IBackupController.Stub.ControllerProxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag)
                throws RemoteException {
            boolean result = false;
            // Only user call codes carry the interface token; system codes such as
            // INTERFACE_TRANSACTION arrive without one, so checking them would fail.
            if(code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                // Answers a descriptor query with DESCRIPTOR alone, with no exception marker.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    result = true;
                    break;

                case TRANSACTION_startRestore:
                    // Java evaluates arguments left to right, so the int, the two strings and the
                    // binder are read in the order the proxy's startRestore wrote them. The binder
                    // becomes a listener, or null if the caller sent none.
                    boolean restoreStarted = startRestore(data.readInt(), data.readString(), 
                            data.readString(), IBackupStatusListener.Stub.asInterface(data.readStrongBinder()));
                    // The exception marker must come before the result, because the proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(restoreStarted? 1:0);
                    result = true;
                    break;
                    
                case TRANSACTION_startBackup:
                    boolean backupStarted = startBackup(data.readInt(), data.readString(), 
                            IBackupStatusListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(backupStarted? 1:0);
                    result = true;
                    break;

                case TRANSACTION_cancelTask:
                    cancelTask(data.readString());
                    reply.writeNoException();
                    result = true;
                    break;

                case TRANSACTION_setAutoBackup:
                    // A boolean travels as an int: the proxy writes 1 or 0, and any non-zero value
                    // reads back as true.
                    setAutoBackup(data.readInt()!= 0, data.readString());
                    reply.writeNoException();
                    result = true;
                    break;

                case TRANSACTION_getBackupEntries:
                    List<BackupEntry> list = getBackupEntries();
                    reply.writeNoException();
                    // The flag tells BackupEntry.writeToParcel that this is a return value;
                    // BackupEntry ignores its flags.
                    _Parcel.writeTypedList(reply, list, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    result = true;
                    break;

                case TRANSACTION_setEncrypted:
                    setEncrypted(data.readInt() != 0, data.readString());
                    reply.writeNoException();
                    result = true;
                    break;

                case TRANSACTION_deleteBackup:
                    deleteBackup(data.readString());
                    reply.writeNoException();
                    result = true;
                    break;

                case TRANSACTION_clearBackup:
                    clearBackup(data.readString()); 
                    reply.writeNoException();
                    result = true;    
                    break;
                    
                default:
                    // Other codes go to Binder's own handling, which serves its built-in system
                    // transactions and returns false for the rest.
                    return super.onTransact(code, data, reply, flag);
            }
            return result;
        }

        /**
         * Client-side forwarder holding the remote binder. Each call obtains a request parcel and
         * a reply parcel and recycles both in finally, so they go back to the pool even when
         * transact or readException throws.
         */
        private static class ControllerProxy implements IBackupController {
            private IBinder remote;

            ControllerProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public List<BackupEntry> getBackupEntries() throws RemoteException {
                List<BackupEntry> types = null;
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();

                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes a two-way call: this thread blocks until the service has run
                    // the method and filled the reply.
                    remote.transact(TRANSACTION_getBackupEntries, in, out, 0);
                    // Rethrows an exception the service recorded in the reply. On success it
                    // consumes the no-exception marker, so the next read lands on the result.
                    out.readException();
                    // Reads the size-then-marked-elements layout written by
                    // _Parcel.writeTypedList, and yields null when the service returned a null
                    // list.
                    types = out.createTypedArrayList(BackupEntry.CREATOR);
                } finally {
                    out.recycle();
                    in.recycle();
                }

                return types;
            }

            @Override
            public boolean startRestore(int type, String path, String code, IBackupStatusListener callback) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();
                boolean result = false;
                try {
                    in.writeInterfaceToken(DESCRIPTOR); 
                    in.writeInt(type);
                    in.writeString(path);
                    in.writeString(code);
                    // A null callback is written as a null binder, which the service side turns
                    // back into null through IBackupStatusListener.Stub.asInterface.
                    in.writeStrongInterface(callback);
                    remote.transact(TRANSACTION_startRestore, in, out, 0);
                    out.readException();
                    // Any non-zero value means the service returned true, matching the 1 or 0 that
                    // the stub writes.
                    result = out.readInt() == 0? false:true;
                } finally {
                    out.recycle();
                    in.recycle();
                }
                return result;
            }
            
            @Override
            public boolean startBackup(int type, String path, IBackupStatusListener callback) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();
                boolean result = false;
                try {
                    in.writeInterfaceToken(DESCRIPTOR); 
                    in.writeInt(type);
                    in.writeString(path);
                    in.writeStrongInterface(callback);
                    remote.transact(TRANSACTION_startBackup, in, out, 0);
                    out.readException();
                    result = out.readInt() == 0? false:true;
                } finally {
                    out.recycle();
                    in.recycle();
                }
                return result;
            }

            @Override
            public void setAutoBackup(boolean auto, String path) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();

                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    in.writeInt(auto ? 1 : 0);
                    in.writeString(path);
                    remote.transact(TRANSACTION_setAutoBackup, in, out, 0);
                    out.readException();
                } finally {
                    out.recycle();
                    in.recycle();
                }
            }

            @Override
            public void cancelTask(String type) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();

                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    in.writeString(type);
                    remote.transact(TRANSACTION_cancelTask, in, out, 0);
                    out.readException();
                } finally {
                    out.recycle();
                    in.recycle();
                }
            }
            
            @Override
            public void clearBackup(String code) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain(); 
                
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    in.writeString(code);
                    remote.transact(TRANSACTION_clearBackup, in, out, 0);
                    out.readException();
                } finally {
                    out.recycle();
                    in.recycle();
                }
            }

            @Override
            public void deleteBackup(String code) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();

                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    in.writeString(code);
                    remote.transact(TRANSACTION_deleteBackup, in, out, 0);
                    out.readException();
                } finally {
                    out.recycle();
                    in.recycle();
                }
            }

            @Override
            public void setEncrypted(boolean encrypt, String code) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();

                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    in.writeInt(encrypt ? 1 : 0);
                    in.writeString(code);
                    remote.transact(TRANSACTION_setEncrypted, in, out, 0);
                    out.readException();
                } finally {
                    out.recycle();
                    in.recycle();
                }
            }
            
        }
    }
}
