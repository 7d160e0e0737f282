package com.braranor.httpd.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of HttpdService. Several members carry other values than their names say (see
 * HttpdService.HttpdBinder): hasFeature starts the server in a mode, getPort returns the mode and
 * getThreadCount the bound port.
 */
public interface IHttpd extends IInterface {

    void deleteFile(String log) throws RemoteException;

    void setUsername(String username) throws RemoteException;

    String getLastError() throws RemoteException;

    void setForeground(boolean start, int notificationId) throws RemoteException;

    boolean hasFeature(int feature) throws RemoteException;

    void setPassword(String indexPage) throws RemoteException;

    void setHost(String name) throws RemoteException;

    void setRootDir(String rootDir) throws RemoteException;

    void sendToPc(String to, String[] files, ISendPcCallback callback) throws RemoteException;

    void registerCallback(IHttpdCb cb) throws RemoteException;

    String getUsername() throws RemoteException;

    int getPort() throws RemoteException;

    String getLog() throws RemoteException;

    String getHost() throws RemoteException;

    int getStatus() throws RemoteException;

    boolean isActive() throws RemoteException;

    String getIndexPage() throws RemoteException;

    int getThreadCount() throws RemoteException;

    String getName() throws RemoteException;

    public class Default implements IHttpd {
        @Override public void deleteFile(String log) throws RemoteException {}
        @Override public void setUsername(String username) throws RemoteException {}
        @Override public String getLastError() throws RemoteException { return null; }
        @Override public void setForeground(boolean start, int notificationId) throws RemoteException {}
        @Override public boolean hasFeature(int feature) throws RemoteException { return false; }
        @Override public void setPassword(String indexPage) throws RemoteException {}
        @Override public void setHost(String name) throws RemoteException {}
        @Override public void setRootDir(String rootDir) throws RemoteException {}
        @Override public void sendToPc(String to, String[] files, ISendPcCallback callback) throws RemoteException {}
        @Override public void registerCallback(IHttpdCb cb) throws RemoteException {}
        @Override public String getUsername() throws RemoteException { return null; }
        @Override public int getPort() throws RemoteException { return 0; }
        @Override public String getLog() throws RemoteException { return null; }
        @Override public String getHost() throws RemoteException { return null; }
        @Override public int getStatus() throws RemoteException { return 0; }
        @Override public boolean isActive() throws RemoteException { return false; }
        @Override public String getIndexPage() throws RemoteException { return null; }
        @Override public int getThreadCount() throws RemoteException { return 0; }
        @Override public String getName() throws RemoteException { return null; }
        @Override public IBinder asBinder() { return null; }
    }

    public abstract class Stub extends Binder implements IHttpd {
        static final String DESCRIPTOR = "com.braranor.httpd.aidl.IHttpd";
        static final int TRANSACTION_deleteFile = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setUsername = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getLastError = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setForeground = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_hasFeature = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setPassword = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setHost = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setRootDir = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_sendToPc = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getUsername = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getPort = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getLog = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getHost = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_isActive = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getIndexPage = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getThreadCount = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getName = IBinder.FIRST_CALL_TRANSACTION + 18;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IHttpd asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IHttpd) {
                return (IHttpd) iin;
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
            if (code < TRANSACTION_deleteFile || code > TRANSACTION_getName) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_deleteFile: deleteFile(data.readString()); break;
                case TRANSACTION_setUsername: setUsername(data.readString()); break;
                case TRANSACTION_getLastError: reply.writeNoException(); reply.writeString(getLastError()); return true;
                case TRANSACTION_setForeground: setForeground(data.readInt() != 0, data.readInt()); break;
                case TRANSACTION_hasFeature: {
                    boolean result = hasFeature(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setPassword: setPassword(data.readString()); break;
                case TRANSACTION_setHost: setHost(data.readString()); break;
                case TRANSACTION_setRootDir: setRootDir(data.readString()); break;
                case TRANSACTION_sendToPc:
                    sendToPc(data.readString(), data.createStringArray(),
                            ISendPcCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_registerCallback: registerCallback(IHttpdCb.Stub.asInterface(data.readStrongBinder())); break;
                case TRANSACTION_getUsername: reply.writeNoException(); reply.writeString(getUsername()); return true;
                case TRANSACTION_getPort: reply.writeNoException(); reply.writeInt(getPort()); return true;
                case TRANSACTION_getLog: reply.writeNoException(); reply.writeString(getLog()); return true;
                case TRANSACTION_getHost: reply.writeNoException(); reply.writeString(getHost()); return true;
                case TRANSACTION_getStatus: reply.writeNoException(); reply.writeInt(getStatus()); return true;
                case TRANSACTION_isActive: reply.writeNoException(); reply.writeInt(isActive() ? 1 : 0); return true;
                case TRANSACTION_getIndexPage: reply.writeNoException(); reply.writeString(getIndexPage()); return true;
                case TRANSACTION_getThreadCount: reply.writeNoException(); reply.writeInt(getThreadCount()); return true;
                default: reply.writeNoException(); reply.writeString(getName()); return true;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IHttpd {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends one call and hands back the reply, read past its exception marker; the caller recycles it. */
            private Parcel call(int code, java.util.function.Consumer<Parcel> fill) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (fill != null) fill.accept(data);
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

            private void callVoid(int code, java.util.function.Consumer<Parcel> fill) throws RemoteException {
                call(code, fill).recycle();
            }

            private String callString(int code) throws RemoteException {
                Parcel reply = call(code, null);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            private int callInt(int code, java.util.function.Consumer<Parcel> fill) throws RemoteException {
                Parcel reply = call(code, fill);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override public void deleteFile(String log) throws RemoteException { callVoid(TRANSACTION_deleteFile, p -> p.writeString(log)); }
            @Override public void setUsername(String username) throws RemoteException { callVoid(TRANSACTION_setUsername, p -> p.writeString(username)); }
            @Override public String getLastError() throws RemoteException { return callString(TRANSACTION_getLastError); }

            @Override
            public void setForeground(boolean start, int notificationId) throws RemoteException {
                callVoid(TRANSACTION_setForeground, p -> {
                    p.writeInt(start ? 1 : 0);
                    p.writeInt(notificationId);
                });
            }

            @Override public boolean hasFeature(int feature) throws RemoteException { return callInt(TRANSACTION_hasFeature, p -> p.writeInt(feature)) != 0; }
            @Override public void setPassword(String indexPage) throws RemoteException { callVoid(TRANSACTION_setPassword, p -> p.writeString(indexPage)); }
            @Override public void setHost(String name) throws RemoteException { callVoid(TRANSACTION_setHost, p -> p.writeString(name)); }
            @Override public void setRootDir(String rootDir) throws RemoteException { callVoid(TRANSACTION_setRootDir, p -> p.writeString(rootDir)); }

            @Override
            public void sendToPc(String to, String[] files, ISendPcCallback callback) throws RemoteException {
                callVoid(TRANSACTION_sendToPc, p -> {
                    p.writeString(to);
                    p.writeStringArray(files);
                    p.writeStrongBinder(callback != null ? callback.asBinder() : null);
                });
            }

            @Override
            public void registerCallback(IHttpdCb cb) throws RemoteException {
                callVoid(TRANSACTION_registerCallback, p -> p.writeStrongBinder(cb != null ? cb.asBinder() : null));
            }

            @Override public String getUsername() throws RemoteException { return callString(TRANSACTION_getUsername); }
            @Override public int getPort() throws RemoteException { return callInt(TRANSACTION_getPort, null); }
            @Override public String getLog() throws RemoteException { return callString(TRANSACTION_getLog); }
            @Override public String getHost() throws RemoteException { return callString(TRANSACTION_getHost); }
            @Override public int getStatus() throws RemoteException { return callInt(TRANSACTION_getStatus, null); }
            @Override public boolean isActive() throws RemoteException { return callInt(TRANSACTION_isActive, null) != 0; }
            @Override public String getIndexPage() throws RemoteException { return callString(TRANSACTION_getIndexPage); }
            @Override public int getThreadCount() throws RemoteException { return callInt(TRANSACTION_getThreadCount, null); }
            @Override public String getName() throws RemoteException { return callString(TRANSACTION_getName); }
        }
    }
}
