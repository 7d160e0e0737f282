package zte.com.market;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Download service of the app store (action "zte.com.market.service.IMyMarketService" in package
 * zte.com.market): starts, cancels and reports the download of an app by package name.
 */
public interface IMyMarketService extends IInterface {
    void startDownload(String packageName, String caller) throws RemoteException;

    void cancelDownload(String packageName) throws RemoteException;

    int getDownloadState(String packageName) throws RemoteException;

    public abstract class Stub extends Binder implements IMyMarketService {
        static private final String DESCRIPTOR = "zte.com.market.IMyMarketService";
        static final int TRANSACTION_startDownload = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_cancelDownload = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getDownloadState = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMyMarketService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iinterface instanceof IMyMarketService) {
                return (IMyMarketService) iinterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_startDownload:
                    startDownload(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_cancelDownload:
                    cancelDownload(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getDownloadState:
                    int state = getDownloadState(data.readString());
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMyMarketService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, String first, String second) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(first);
                    if (second != null) {
                        data.writeString(second);
                    }
                    remote.transact(code, data, reply, 0);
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
            public void startDownload(String packageName, String caller) throws RemoteException {
                call(TRANSACTION_startDownload, packageName, caller).recycle();
            }

            @Override
            public void cancelDownload(String packageName) throws RemoteException {
                call(TRANSACTION_cancelDownload, packageName, null).recycle();
            }

            @Override
            public int getDownloadState(String packageName) throws RemoteException {
                Parcel reply = call(TRANSACTION_getDownloadState, packageName, null);
                int state = reply.readInt();
                reply.recycle();
                return state;
            }
        }
    }
}
