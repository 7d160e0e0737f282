package com.braranor.httpd.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way callbacks from HttpdService to its client: upload state, disconnect, connect, upload
 * progress JSON and text received from the PC.
 */
public interface IHttpdCb extends IInterface {

    void onPcUpload(String strUDN, long seqid, String file, int method, int count) throws RemoteException;

    void onPcDisConnect(String strUDN, boolean isClearUploadfiles) throws RemoteException;

    void onPcConnect(String strUDN) throws RemoteException;

    void onPcUploadDetailInfo(String result) throws RemoteException;

    void onPcReceivedText(String msgJson) throws RemoteException;

    public class Default implements IHttpdCb {
        @Override
        public void onPcUpload(String strUDN, long seqid, String file, int method, int count) throws RemoteException {
        }

        @Override
        public void onPcDisConnect(String strUDN, boolean isClearUploadfiles) throws RemoteException {
        }

        @Override
        public void onPcConnect(String strUDN) throws RemoteException {
        }

        @Override
        public void onPcUploadDetailInfo(String result) throws RemoteException {
        }

        @Override
        public void onPcReceivedText(String msgJson) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public abstract class Stub extends Binder implements IHttpdCb {
        static final String DESCRIPTOR = "com.braranor.httpd.aidl.IHttpdCb";
        static final int TRANSACTION_onPcUpload = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onPcDisConnect = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onPcConnect = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onPcUploadDetailInfo = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onPcReceivedText = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IHttpdCb asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IHttpdCb) {
                return (IHttpdCb) iin;
            }
            return new Proxy(obj);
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
            if (code < TRANSACTION_onPcUpload || code > TRANSACTION_onPcReceivedText) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onPcUpload:
                    onPcUpload(data.readString(), data.readLong(), data.readString(), data.readInt(), data.readInt());
                    break;
                case TRANSACTION_onPcDisConnect:
                    onPcDisConnect(data.readString(), data.readInt() != 0);
                    break;
                case TRANSACTION_onPcConnect:
                    onPcConnect(data.readString());
                    break;
                case TRANSACTION_onPcUploadDetailInfo:
                    onPcUploadDetailInfo(data.readString());
                    break;
                default:
                    onPcReceivedText(data.readString());
            }
            return true;
        }

        private static class Proxy implements IHttpdCb {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Writes the token, lets fill add the arguments, and sends the call one way. */
            private void call(int code, java.util.function.Consumer<Parcel> fill) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    fill.accept(data);
                    remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onPcUpload(String strUDN, long seqid, String file, int method, int count) throws RemoteException {
                call(TRANSACTION_onPcUpload, p -> {
                    p.writeString(strUDN);
                    p.writeLong(seqid);
                    p.writeString(file);
                    p.writeInt(method);
                    p.writeInt(count);
                });
            }

            @Override
            public void onPcDisConnect(String strUDN, boolean isClearUploadfiles) throws RemoteException {
                call(TRANSACTION_onPcDisConnect, p -> {
                    p.writeString(strUDN);
                    p.writeInt(isClearUploadfiles ? 1 : 0);
                });
            }

            @Override
            public void onPcConnect(String strUDN) throws RemoteException {
                call(TRANSACTION_onPcConnect, p -> p.writeString(strUDN));
            }

            @Override
            public void onPcUploadDetailInfo(String result) throws RemoteException {
                call(TRANSACTION_onPcUploadDetailInfo, p -> p.writeString(result));
            }

            @Override
            public void onPcReceivedText(String msgJson) throws RemoteException {
                call(TRANSACTION_onPcReceivedText, p -> p.writeString(msgJson));
            }
        }
    }
}
