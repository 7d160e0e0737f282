/*
 * Defines the Binder protocol between a client and an app-management service: checking, installing
 * and uninstalling apps, granting permissions, opening file descriptors, and reading the service's
 * version and state. A client turns the service's IBinder into an IUmeAppService with
 * Stub.asInterface. In another process that yields AppServiceProxy, which writes the descriptor
 * token and arguments into a parcel, transacts with a per-method code and reads the reply. The
 * service subclasses Stub, whose onTransact checks the token, reads the arguments in the same
 * order, calls the implementation and writes a no-exception header before the result. _Parcel
 * encodes nullable ParcelFileDescriptor values with a presence flag, and Default supplies inert
 * answers.
 */
package com.braranor.appservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IUmeAppService extends IInterface {

    public abstract static class Stub extends Binder implements IUmeAppService {

        /**
         * Client-side implementation. Every method transacts with flags 0, so each call blocks
         * until the service has written its reply.
         */
        private static class AppServiceProxy implements IUmeAppService {
            private IBinder mRemote;

            AppServiceProxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public int checkAppState(String packageName, boolean needReboot) throws RemoteException {
                // Both parcels come from the pool before the try and are recycled in finally, so
                // they go back even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // Booleans travel as int 1 or 0, and the stub turns any non-zero int back into
                    // true.
                    _data.writeInt(needReboot ? 1 : 0);
                    mRemote.transact(TRANSACTION_checkAppState, _data, _reply, 0);
                    // readException throws here if the service wrote an exception header, so the
                    // int result is only read after a normal reply.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean installApk(String fromPath, IApkInstallCb cb) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fromPath);
                    // writeStrongInterface sends the callback's binder, or a null binder when cb
                    // is null. The service wraps it with IApkInstallCb.Stub.asInterface, so a null
                    // cb arrives there as null and a live one lets the service call back into this
                    // process.
                    _data.writeStrongInterface(cb);
                    mRemote.transact(TRANSACTION_installApk, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero reply int counts as true; the stub only ever writes 1 or 0.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getServiceVersionCode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getServiceVersionCode, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isServiceReady() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isServiceReady, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? true : false;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isAppInstalled(String packageName) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(TRANSACTION_isAppInstalled, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ParcelFileDescriptor openFileDescriptor(String path, int flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ParcelFileDescriptor _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeInt(flag);
                    mRemote.transact(TRANSACTION_openFileDescriptor, _data, _reply, 0);
                    _reply.readException();
                    // The reply starts with a presence int, and _Parcel.readParcelable returns
                    // null when it is 0. A service that returns no descriptor therefore yields
                    // null here rather than an exception.
                    _result = _Parcel.readParcelable(_reply, ParcelFileDescriptor.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setRate(int startPercent, int endPercent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(startPercent);
                    _data.writeInt(endPercent);
                    mRemote.transact(TRANSACTION_setRate, _data, _reply, 0);
                    // Nothing is returned, yet the call still waits for the reply so that
                    // readException can surface a failure on the service side.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isAppRunning(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(TRANSACTION_isAppRunning, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ParcelFileDescriptor openWriteStream(String fileName, String relativePath, long fileSize, int flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ParcelFileDescriptor _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileName);
                    _data.writeString(relativePath);
                    _data.writeLong(fileSize);
                    _data.writeInt(flag);
                    mRemote.transact(TRANSACTION_openWriteStream, _data, _reply, 0);
                    _reply.readException();
                    // Decoded the same way as in openFileDescriptor: a 0 flag yields null.
                    _result = _Parcel.readParcelable(_reply, ParcelFileDescriptor.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean uninstallApp(String packageName) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(TRANSACTION_uninstallApp, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getServiceVersionName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getServiceVersionName, _data, _reply, 0);
                    _reply.readException();
                    // A null string written by the service reads back as null.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setDebugMode(boolean isDebug) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isDebug ? 1 : 0);
                    mRemote.transact(TRANSACTION_setDebugMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean grantPermission(String packageName, String permission) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // The package name is written before the permission, matching the two
                    // readString calls the stub makes in argument order.
                    _data.writeString(permission);
                    mRemote.transact(TRANSACTION_grantPermission, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getServiceState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getServiceState, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than the proxy, so passing this object
                // into another Binder call sends the service's own binder.
                return mRemote;
            }
        }

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface return this
            // object when client and service share a process.
            attachInterface(this, IUmeAppService.DESCRIPTOR);
        }

        public static IUmeAppService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // In the service's own process this returns the Stub itself, so calls go straight to
            // the implementation without parceling. A remote binder gives null here and gets
            // wrapped in AppServiceProxy.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IUmeAppService.DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof IUmeAppService)) {
                return (IUmeAppService) queryLocalInterface;
            }
            return new AppServiceProxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user transaction codes carry the token the proxy writes. enforceInterface
            // throws SecurityException when it does not match, so a caller of another interface is
            // rejected before any argument is read.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(IUmeAppService.DESCRIPTOR);
            }
            // Holds the boolean result in the cases that return one; each of those cases sets it
            // before use.
            boolean resultFlag = false;
            switch (code) {
                // Answers with the descriptor so a remote caller can ask which interface this
                // binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(IUmeAppService.DESCRIPTOR);
                    return true;
                case TRANSACTION_installApk:
                    String _arg0 = data.readString();
                    // A null binder, sent by the proxy for a null cb, comes back as null because
                    // asInterface returns null for it.
                    IApkInstallCb _arg1 = IApkInstallCb.Stub.asInterface(data.readStrongBinder());
                    resultFlag = installApk(_arg0, _arg1);
                    // writeNoException must come before the result, since the proxy calls
                    // readException before it reads any value.
                    reply.writeNoException();
                    reply.writeInt(resultFlag ? 1 : 0);
                    return true;
                case TRANSACTION_isAppInstalled:
                    resultFlag = isAppInstalled(data.readString());
                    reply.writeNoException();
                    reply.writeInt(resultFlag ? 1 : 0);
                    return true;
                case TRANSACTION_uninstallApp:
                    resultFlag = uninstallApp(data.readString());
                    reply.writeNoException();
                    reply.writeInt(resultFlag ? 1 : 0);
                    return true;
                case TRANSACTION_openWriteStream:
                    // Java evaluates these arguments left to right, so the reads follow the
                    // proxy's write order: file name, relative path, size, flag. Reordering the
                    // parameters, or reading them into locals in a different order, would mix up
                    // the fields.
                    ParcelFileDescriptor _result1 = openWriteStream(data.readString(), data.readString(),
                            data.readLong(), data.readInt());
                    reply.writeNoException();
                    // The null-aware writer puts 1 plus the descriptor, or just 0. With
                    // PARCELABLE_WRITE_RETURN_VALUE, a ParcelFileDescriptor closes this process's
                    // copy once it has been written into the reply.
                    _Parcel.writeParcelable(reply, _result1, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_openFileDescriptor:
                    ParcelFileDescriptor _result2 = openFileDescriptor(data.readString(), data.readInt());
                    reply.writeNoException();
                    _Parcel.writeParcelable(reply, _result2, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_getServiceVersionCode:
                    int _result3 = getServiceVersionCode();
                    reply.writeNoException();
                    reply.writeInt(_result3);
                    return true;
                case TRANSACTION_getServiceVersionName:
                    String _result4 = getServiceVersionName();
                    reply.writeNoException();
                    reply.writeString(_result4);
                    return true;
                case TRANSACTION_isServiceReady:
                    resultFlag = isServiceReady();
                    reply.writeNoException();
                    reply.writeInt(resultFlag ? 1 : 0);
                    return true;
                case TRANSACTION_setDebugMode:
                    // Any non-zero int turns debug mode on.
                    setDebugMode(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setRate:
                    // The first int read is startPercent and the second is endPercent, in the
                    // proxy's write order.
                    setRate(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_checkAppState:
                    // The boolean argument arrives as the 1 or 0 the proxy wrote.
                    int _result5 = checkAppState(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(_result5);
                    return true;
                case TRANSACTION_grantPermission:
                    boolean _result6 = grantPermission(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result6 ? 1 : 0);
                    return true;
                case TRANSACTION_isAppRunning:
                    resultFlag = isAppRunning(data.readString());
                    reply.writeNoException();
                    reply.writeInt(resultFlag ? 1 : 0);
                    return true;
                case TRANSACTION_getServiceState:
                    int _result7 = getServiceState();
                    reply.writeNoException();
                    reply.writeInt(_result7);
                    return true;
            }
            // Any other code goes to Binder's default handling, which returns false for an unknown
            // user code.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Inert implementation. Each query returns 0, false or null, the void methods do nothing, and
     * asBinder returns null, so it is tied to no binder.
     */
    class Default implements IUmeAppService {
        @Override
        public int checkAppState(String packageName, boolean isReinstall) throws RemoteException {
            return 0;
        }

        @Override
        public boolean installApk(String fromPath, IApkInstallCb cb) throws RemoteException {
            return false;
        }

        @Override
        public int getServiceVersionCode() throws RemoteException {
            return 0;
        }

        @Override
        public boolean isServiceReady() throws RemoteException {
            return false;
        }

        @Override
        public boolean isAppInstalled(String packageName) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public ParcelFileDescriptor openFileDescriptor(String path, int flag) throws RemoteException {
            return null;
        }

        @Override
        public void setRate(int startPercent, int endPercent) throws RemoteException {
        }

        @Override
        public boolean isAppRunning(String packageName) throws RemoteException {
            return false;
        }

        @Override
        public ParcelFileDescriptor openWriteStream(String fileName, String relativePath, long fileSize, int flag) throws RemoteException {
            return null;
        }

        @Override
        public boolean uninstallApp(String packageName) throws RemoteException {
            return false;
        }

        @Override
        public String getServiceVersionName() throws RemoteException {
            return null;
        }

        @Override
        public void setDebugMode(boolean debug) throws RemoteException {
        }

        @Override
        public boolean grantPermission(String packageName, String permission) throws RemoteException {
            return false;
        }

        @Override
        public int getServiceState() throws RemoteException {
            return 0;
        }
    }

    /**
     * Nullable Parcelable encoding shared by proxy and stub: an int 1 followed by the object's own
     * fields, or a lone int 0 for null. Both ends must use this pair, because a reader that
     * skipped the flag would parse it as the object's first field.
     */
    public static class _Parcel {

        /**
         * The flags are passed on to writeToParcel, which for a ParcelFileDescriptor decides
         * whether the local descriptor is closed after writing.
         */
        private static <T extends Parcelable> void writeParcelable(Parcel parcel, T t, int flags) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }

        /**
         * Consumes the presence int first; only a non-zero flag lets the creator read the object
         * that follows.
         */
        private static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }

    /**
     * Proxy and stub both take their codes from these constants, so the offset decides which call
     * is which on the wire, not the order the methods are declared in. For example, setDebugMode
     * is offset 0 although it is declared near the end. Both processes must agree on every offset.
     */
    int TRANSACTION_checkAppState = (IBinder.FIRST_CALL_TRANSACTION + 6);

    int TRANSACTION_getServiceVersionCode = (IBinder.FIRST_CALL_TRANSACTION + 5);

    int TRANSACTION_getServiceVersionName = (IBinder.FIRST_CALL_TRANSACTION + 7);

    int TRANSACTION_grantPermission = (IBinder.FIRST_CALL_TRANSACTION + 9);

    int TRANSACTION_installApk = (IBinder.FIRST_CALL_TRANSACTION + 3);

    int TRANSACTION_isAppInstalled = (IBinder.FIRST_CALL_TRANSACTION + 4);

    int TRANSACTION_isAppRunning = (IBinder.FIRST_CALL_TRANSACTION + 8);

    int TRANSACTION_isServiceReady = (IBinder.FIRST_CALL_TRANSACTION + 2);

    int TRANSACTION_openFileDescriptor = (IBinder.FIRST_CALL_TRANSACTION + 11);

    int TRANSACTION_openWriteStream = (IBinder.FIRST_CALL_TRANSACTION + 12);

    int TRANSACTION_setDebugMode = (IBinder.FIRST_CALL_TRANSACTION + 0);

    int TRANSACTION_setRate = (IBinder.FIRST_CALL_TRANSACTION + 1);

    int TRANSACTION_uninstallApp = (IBinder.FIRST_CALL_TRANSACTION + 10);

    int TRANSACTION_getServiceState = (IBinder.FIRST_CALL_TRANSACTION + 13);

    /**
     * Written as the first token of every call and checked by enforceInterface on the service
     * side, so both processes must use exactly this string.
     */
    String DESCRIPTOR = "com.braranor.appservice.IUmeAppService";

    /**
     * 检查apk对应app的状态
     *
     * @param packageName 包名
     * @param isReinstall 是否重装
     * @return 错误码
     */
    int checkAppState(String packageName, boolean isReinstall) throws RemoteException;

    /**
     * 安装对应apk
     *
     * @param fromPath apk文件路径
     * @param cb       回调接口
     * @return true，接口调度成功；否则false
     */
    boolean installApk(String fromPath, IApkInstallCb cb) throws RemoteException;

    /**
     * 获取后台服务VersionCode
     *
     * @return versionCode
     */
    int getServiceVersionCode() throws RemoteException;

    /**
     * 获取后台服务VersionName
     *
     * @return VersionName
     */
    String getServiceVersionName() throws RemoteException;

    /**
     * 判断服务是否初始化成功
     *
     * @return 服务是否初始化成功
     */
    boolean isServiceReady() throws RemoteException;

    /**
     * 检查apk应用是否已安装
     *
     * @param packageName 包名
     * @return true已安装，false未安装
     */
    boolean isAppInstalled(String packageName) throws RemoteException;

    /**
     * 卸载已安装app
     *
     * @param packageName 包名
     * @return true成功，false失败
     */
    boolean uninstallApp(String packageName) throws RemoteException;

    /**
     * 将文件流写入目标路径
     *
     * @param fileName     文件名
     * @param relativePath 文件所在相对路径
     * @param fileSize     fileSize 文件大小
     * @param flag         写入方式
     * @return 写入流
     */
    ParcelFileDescriptor openWriteStream(String fileName, String relativePath, long fileSize, int flag) throws RemoteException;

    /**
     * 以指定读取方式打开文件描述
     *
     * @param path 文件路径
     * @param flag 读取模式
     * @return 文件描述
     */
    ParcelFileDescriptor openFileDescriptor(String path, int flag) throws RemoteException;

    /**
     * 设置安装进度范围
     *
     * @param startPercent 进度起始值
     * @param endPercent   结束值
     */
    void setRate(int startPercent, int endPercent) throws RemoteException;

    /**
     * 设置是否允许后台服务输出log
     *
     * @param debug true允许，false不允许
     */
    void setDebugMode(boolean debug) throws RemoteException;

    /**
     * 判断app的运行状态
     *
     * @param packageName 包名
     * @return 运行状态
     */
    boolean isAppRunning(String packageName) throws RemoteException;


    /**
     * 授予apk权限
     *
     * @param packageName 包名
     * @param permission  权限类别
     * @return true授予成功，false授予失败
     */
    boolean grantPermission(String packageName, String permission) throws RemoteException;

    /**
     * 获取后台服务状态值
     *
     * @return 状态值
     */
    int getServiceState() throws RemoteException;


}
