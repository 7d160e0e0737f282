/*
 * Defines the callback interface a backup service uses to report progress, completion and failure
 * back to its client. It also holds Stub for the receiving side and ListenerProxy for the sending
 * side. The client subclasses Stub and passes it as the callback to IBackupController, whose stub
 * wraps the arriving binder with Stub.asInterface. Each report then becomes a blocking transact
 * carrying the int token and its details, which proxy and stub must read and write with the same
 * codes and in the same order.
 */
package cn.dradaria.databackup.newsolution.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBackupStatusListener extends IInterface {
    /**
     * Progress values are passed through unchanged; nothing on either side checks current against
     * total.
     */
    void onProgressChanged(int token, int current, int total, String desc) throws RemoteException; 
    void onRestoreCompleted(int token) throws RemoteException;
    void onBackupCompleted(int token, String remoteDataUri) throws RemoteException;
    void onRestoreFailed(int token, String message) throws RemoteException;
    void onBackupFailed(int token, String message) throws RemoteException;
    
    /**
     * Implementation that drops every report and whose asBinder returns null.
     */
    public class Default implements IBackupStatusListener {

        @Override
        public void onProgressChanged(int token, int current, int total, String desc) throws RemoteException {
        }

        @Override
        public void onRestoreCompleted(int token) throws RemoteException {
        }

        @Override
        public void onBackupCompleted(int token, String remoteDataUri) throws RemoteException {
        }

        @Override
        public void onRestoreFailed(int token, String message) throws RemoteException {
        }

        @Override
        public void onBackupFailed(int token, String message) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
    
    /**
     * Receiving side: a client subclasses this and passes it as the callback, and reports from the
     * service arrive in onTransact.
     */
    public abstract class Stub extends Binder implements IBackupStatusListener {

        /**
         * Private to Stub, yet ListenerProxy can read it because it is nested inside Stub.
         */
        static private final String DESCRIPTOR = "cn.dradaria.databackup.newsolution.aidl.IBackupStatusListener";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION. Their order differs from the method
         * declarations, which works as long as both proxy and stub use these same constants.
         */
        static private final int TRANSACTION_onProgressChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static private final int TRANSACTION_onRestoreFailed = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static private final int TRANSACTION_onBackupCompleted = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static private final int TRANSACTION_onRestoreCompleted = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static private final int TRANSACTION_onBackupFailed = (IBinder.FIRST_CALL_TRANSACTION + 4);
        
        /**
         * Registers this object under DESCRIPTOR so that asInterface, within the same process,
         * returns it directly.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * A null binder returns null; this is how a missing callback from startRestore or
         * startBackup arrives. A local listener is returned as it is, and any other binder is
         * wrapped in a ListenerProxy.
         */
        public static IBackupStatusListener asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            }

            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            if((iinterface != null) && (iinterface instanceof IBackupStatusListener))
                return (IBackupStatusListener)iinterface;
            return new Stub.ListenerProxy(binder);
        }
        
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag)
                throws RemoteException {
            // The interface token is sent only with user call codes, so only those codes are
            // checked.
            if(code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_onProgressChanged:
                    // Reads int, int, int, string in the same order the proxy writes token,
                    // current, total and desc.
                    onProgressChanged(data.readInt(), data.readInt(),data.readInt(),data.readString());
                    // The no-exception marker lets the sending proxy's readException return
                    // normally.
                    reply.writeNoException();
                    return true;
                    
                case TRANSACTION_onRestoreCompleted:
                    onRestoreCompleted(data.readInt());
                    reply.writeNoException();
                    return true;
                    
                case TRANSACTION_onBackupCompleted:
                    onBackupCompleted(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                    
                case TRANSACTION_onRestoreFailed:
                    onRestoreFailed(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                    
                case TRANSACTION_onBackupFailed:
                    onBackupFailed(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                    
                default:
                    // Any other code falls back to Binder's own handling.
                    return super.onTransact(code, data, reply, flag);
            }
        }

        /**
         * Used by the service to call back into the client. Each method writes the token and its
         * details, blocks in transact until the client's Stub has run the callback, and recycles
         * both parcels in finally.
         */
        private static class ListenerProxy implements IBackupStatusListener {
            private IBinder remote;

            ListenerProxy(IBinder binder) {
                remote = binder;
            }
            
            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onProgressChanged(int token, int current, int total, String desc) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    in.writeInt(token);
                    in.writeInt(current);
                    in.writeInt(total);
                    in.writeString(desc);
                    // Flag 0 makes a two-way call, so the reporting thread waits until the
                    // listener has returned.
                    remote.transact(TRANSACTION_onProgressChanged, in, out, 0);
                    // Rethrows any exception that the listener's side recorded in the reply.
                    out.readException();
                } finally {
                    out.recycle();
                    in.recycle();
                }
            }

            @Override
            public void onRestoreCompleted(int token) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    in.writeInt(token);
                    remote.transact(TRANSACTION_onRestoreCompleted, in, out, 0);
                    out.readException();
                } finally {
                    out.recycle();
                    in.recycle();
                }
            }

            @Override
            public void onBackupCompleted(int token, String remoteDataUri) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    in.writeInt(token);
                    in.writeString(remoteDataUri);
                    remote.transact(TRANSACTION_onBackupCompleted, in, out, 0);
                    out.readException();
                } finally {
                    out.recycle();
                    in.recycle();
                }
            }

            @Override
            public void onRestoreFailed(int token, String message) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    in.writeInt(token);
                    in.writeString(message);
                    remote.transact(TRANSACTION_onRestoreFailed, in, out, 0);
                    out.readException();
                } finally {
                    out.recycle();
                    in.recycle();
                }
            }

            @Override
            public void onBackupFailed(int token, String message) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    in.writeInt(token);
                    in.writeString(message);
                    remote.transact(TRANSACTION_onBackupFailed, in, out, 0);
                    out.readException();
                } finally {
                    out.recycle();
                    in.recycle();
                }
            }
            
        }
    }
}
