/*
 * Binder interface with a single call returning a long, in the usual IInterface layout: Stub is
 * the server-side Binder that unpacks calls in onTransact, Proxy2 packs calls for a remote binder,
 * and asInterface picks between them. Both sides must use the same descriptor and transaction code
 * for a call to match.
 */
package com.talletia.cloud.backup;

public interface IGetCloudBackupService extends android.os.IInterface{
        public static abstract class Stub extends android.os.Binder implements com.talletia.cloud.backup.IGetCloudBackupService {
        private static final java.lang.String DESCRIPTOR = "com.talletia.cloud.backup.IGetCloudBackupService";

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object when the
            // caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
    }

    public static com.talletia.cloud.backup.IGetCloudBackupService asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof com.talletia.cloud.backup.IGetCloudBackupService) {
                 return (com.talletia.cloud.backup.IGetCloudBackupService) iin;//如果iin不为空，则返回的就是服务端的Stub对象本身。
            }
            return new Proxy2(obj);//否则返回的就是系统封装后/的Stub.proxy对象。
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        //onTransact()方法是用来接收客户端传过来的数据，根据code进行
        // 相应的处理，并将结果再发送给客户端，运行在服务端的 Binder 线程
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // INTERFACE_TRANSACTION lies outside the checked range, so descriptor queries are
            // answered without an interface token.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == android.os.IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_getCloudBackupUsedSpace:
                {
                    long _result = this.getCloudBackupUsedSpace();//调用getCloudBackupUsedSpace方法
                    // The exception header must precede the result because the proxy reads it with
                    // readException before readLong.
                    reply.writeNoException();
                    reply.writeLong(_result);
                    break;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
            return true;
        }

        private static class Proxy2 implements com.talletia.cloud.backup.IGetCloudBackupService {
            private android.os.IBinder remote;

            Proxy2(android.os.IBinder remote) {
                this.remote = remote;
            }

        @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            //实际上是调用了服务端Binder的onTransact方法，传入以下参数。
            @Override
            public long getCloudBackupUsedSpace() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();//客户端存储需要发送的数据
                android.os.Parcel _reply = android.os.Parcel.obtain();//客户端存储需要返回的数据
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getCloudBackupUsedSpace, _data, _reply, 0);//远程调用远程服务端中的onTransact()方法
                    // Rethrows any exception the server side wrote before the result is read.
                    _reply.readException();
                    _result = _reply.readLong();//读取返回的值
                } finally {
                    // Both parcels come from Parcel.obtain and are returned to the pool even if
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * The only call code; Proxy2 sends it and onTransact dispatches on it.
         */
        static final int TRANSACTION_getCloudBackupUsedSpace = android.os.IBinder.FIRST_CALL_TRANSACTION;
    }

    public long getCloudBackupUsedSpace() throws android.os.RemoteException;//定义的接口

    /**
     * Does nothing: it returns a null binder and reports 0 bytes used.
     */
    static class Default implements com.talletia.cloud.backup.IGetCloudBackupService {
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override
        public long getCloudBackupUsedSpace() throws android.os.RemoteException {
            return 0L;
        }
    }
}
