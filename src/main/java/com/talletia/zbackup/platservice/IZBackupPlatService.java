package com.talletia.zbackup.platservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Client copy of the privileged platform service's interface (com.talletia.zbackup.platservice /
 * .ZBackupPlatService). Transaction codes follow the order of the methods below.
 */
public interface IZBackupPlatService extends IInterface {
    int getAPIVersion() throws RemoteException;

    int getWifiApSecurityType() throws RemoteException;

    String getWifiApPassword() throws RemoteException;

    String getWifiApBand() throws RemoteException;

    String getWifiApSsid() throws RemoteException;

    boolean isWifiApEnabled() throws RemoteException;

    boolean setWifiApConfiguration(String ssid, String password, int securityType) throws RemoteException;

    boolean setWifiApPassword(String password) throws RemoteException;

    boolean setWifiApBand(int band) throws RemoteException;

    boolean setWifiApSsid(String ssid) throws RemoteException;

    void stopWifiTethering() throws RemoteException;

    void startWifiTethering() throws RemoteException;

    boolean installApk(String path, IZBackupPlatServiceInstallCallback callback) throws RemoteException;

    boolean installApks(List<String> paths, IZBackupPlatServiceInstallCallback callback) throws RemoteException;

    boolean killProcess(String packageName) throws RemoteException;

    boolean setWifiEnabled(boolean enabled) throws RemoteException;

    boolean setAppMode(int code, int uid, String packageName, int mode) throws RemoteException;

    void bindListener(int netId, IZBackupPlatServiceListener listener) throws RemoteException;

    void removeListener(IZBackupPlatServiceListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IZBackupPlatService {
        private static final String DESCRIPTOR = "com.talletia.zbackup.platservice.IZBackupPlatService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IZBackupPlatService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IZBackupPlatService) {
                return (IZBackupPlatService) local;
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
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 18) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Object result;
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: result = getAPIVersion(); break;
                case 1: result = getWifiApSecurityType(); break;
                case 2: result = getWifiApPassword(); break;
                case 3: result = getWifiApBand(); break;
                case 4: result = getWifiApSsid(); break;
                case 5: result = isWifiApEnabled(); break;
                case 6: result = setWifiApConfiguration(data.readString(), data.readString(), data.readInt()); break;
                case 7: result = setWifiApPassword(data.readString()); break;
                case 8: result = setWifiApBand(data.readInt()); break;
                case 9: result = setWifiApSsid(data.readString()); break;
                case 10: stopWifiTethering(); result = null; break;
                case 11: startWifiTethering(); result = null; break;
                case 12: result = installApk(data.readString(),
                        IZBackupPlatServiceInstallCallback.Stub.asInterface(data.readStrongBinder())); break;
                case 13: result = installApks(data.createStringArrayList(),
                        IZBackupPlatServiceInstallCallback.Stub.asInterface(data.readStrongBinder())); break;
                case 14: result = killProcess(data.readString()); break;
                case 15: result = setWifiEnabled(data.readInt() != 0); break;
                case 16: result = setAppMode(data.readInt(), data.readInt(), data.readString(), data.readInt()); break;
                case 17: bindListener(data.readInt(), IZBackupPlatServiceListener.Stub.asInterface(data.readStrongBinder()));
                    result = null; break;
                default: removeListener(IZBackupPlatServiceListener.Stub.asInterface(data.readStrongBinder()));
                    result = null; break;
            }
            reply.writeNoException();
            if (result instanceof Boolean) {
                reply.writeInt((Boolean) result ? 1 : 0);
            } else if (result instanceof Integer) {
                reply.writeInt((Integer) result);
            } else if (result instanceof String) {
                reply.writeString((String) result);
            } else if (code - FIRST_CALL_TRANSACTION >= 2 && code - FIRST_CALL_TRANSACTION <= 4) {
                reply.writeString(null);
            }
            return true;
        }

        private static class Proxy implements IZBackupPlatService {
            private static final Object NO_BINDER = new Object();
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Sends call n with the arguments in order; the reply comes back unread. */
            private Parcel call(int n, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (Object arg : args) {
                        if (arg == NO_BINDER) {
                            data.writeStrongBinder(null);
                        } else if (arg instanceof String || arg == null) {
                            data.writeString((String) arg);
                        } else if (arg instanceof Integer) {
                            data.writeInt((Integer) arg);
                        } else if (arg instanceof Boolean) {
                            data.writeInt((Boolean) arg ? 1 : 0);
                        } else if (arg instanceof List) {
                            data.writeStringList(new ArrayList<>((List<String>) arg));
                        } else {
                            data.writeStrongBinder(((IInterface) arg).asBinder());
                        }
                    }
                    mRemote.transact(FIRST_CALL_TRANSACTION + n, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private int callInt(int n, Object... args) throws RemoteException {
                Parcel reply = call(n, args);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            private boolean callBoolean(int n, Object... args) throws RemoteException {
                return callInt(n, args) != 0;
            }

            private String callString(int n) throws RemoteException {
                Parcel reply = call(n);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            private static Object binder(IInterface callback) {
                return callback == null ? NO_BINDER : callback;
            }

            private void callVoid(int n, Object... args) throws RemoteException {
                call(n, args).recycle();
            }

            @Override public int getAPIVersion() throws RemoteException { return callInt(0); }
            @Override public int getWifiApSecurityType() throws RemoteException { return callInt(1); }
            @Override public String getWifiApPassword() throws RemoteException { return callString(2); }
            @Override public String getWifiApBand() throws RemoteException { return callString(3); }
            @Override public String getWifiApSsid() throws RemoteException { return callString(4); }
            @Override public boolean isWifiApEnabled() throws RemoteException { return callBoolean(5); }
            @Override public boolean setWifiApConfiguration(String ssid, String password, int securityType) throws RemoteException { return callBoolean(6, ssid, password, securityType); }
            @Override public boolean setWifiApPassword(String password) throws RemoteException { return callBoolean(7, password); }
            @Override public boolean setWifiApBand(int band) throws RemoteException { return callBoolean(8, band); }
            @Override public boolean setWifiApSsid(String ssid) throws RemoteException { return callBoolean(9, ssid); }
            @Override public void stopWifiTethering() throws RemoteException { callVoid(10); }
            @Override public void startWifiTethering() throws RemoteException { callVoid(11); }
            @Override public boolean installApk(String path, IZBackupPlatServiceInstallCallback callback) throws RemoteException { return callBoolean(12, path, binder(callback)); }
            @Override public boolean installApks(List<String> paths, IZBackupPlatServiceInstallCallback callback) throws RemoteException { return callBoolean(13, paths, binder(callback)); }
            @Override public boolean killProcess(String packageName) throws RemoteException { return callBoolean(14, packageName); }
            @Override public boolean setWifiEnabled(boolean enabled) throws RemoteException { return callBoolean(15, enabled); }
            @Override public boolean setAppMode(int code, int uid, String packageName, int mode) throws RemoteException { return callBoolean(16, code, uid, packageName, mode); }
            @Override public void bindListener(int netId, IZBackupPlatServiceListener listener) throws RemoteException { callVoid(17, netId, binder(listener)); }
            @Override public void removeListener(IZBackupPlatServiceListener listener) throws RemoteException { callVoid(18, binder(listener)); }
        }
    }
}
