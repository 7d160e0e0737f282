package cn.dradaria.cloud.storage.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadListRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryProgressRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryStatusRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadRes;
import cn.dradaria.cloud.storage.common.bean.DiffRes;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.MetaRes;
import cn.dradaria.cloud.storage.common.bean.QuotaRes;
import cn.dradaria.cloud.storage.common.bean.RecyclebinListInfoRes;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;
import cn.dradaria.cloud.storage.common.bean.UserInfoRes;

/**
 * Answers of the storage engine to the client, one per engine call.
 */
public interface IStorageEngineCallback extends IInterface {

    String DESCRIPTOR = "cn.dradaria.cloud.storage.common.IStorageEngineCallback";

    void onLogin(PCSAccountInfo accountInfo) throws RemoteException;

    void onGetUserInfo(UserInfoRes userInfoRes) throws RemoteException;

    void onGetQuota(QuotaRes quotaRes) throws RemoteException;

    void onGetFileList(ListInfoRes listInfoRes) throws RemoteException;

    void onGetFileMeta(MetaRes metaRes) throws RemoteException;

    void onSearch(ListInfoRes listInfoRes) throws RemoteException;

    void onThumbnail(ThumbnailRes thumbnailRes) throws RemoteException;

    void onStreamWithMediaType(ListInfoRes listInfoRes) throws RemoteException;

    void onCloudMatch(FileInfoRes fileInfoRes) throws RemoteException;

    void onGetFileTaskListFinished(List<FileTransferTask> fileTransferTaskList) throws RemoteException;

    void onCopyFiles(FromToRes fromToRes) throws RemoteException;

    void onMoveFiles(FromToRes fromToRes) throws RemoteException;

    void onRenameFiles(FromToRes fromToRes) throws RemoteException;

    void onRestoreFile(SimpleRes simpleRes) throws RemoteException;

    void onTrashFile(SimpleRes simpleRes) throws RemoteException;

    void onMakeDir(FileInfoRes fileInfoRes) throws RemoteException;

    void onDeleteFiles(SimpleRes simpleRes) throws RemoteException;

    void onGetRecyclebinList(RecyclebinListInfoRes recyclebinListInfoRes) throws RemoteException;

    void onClearRecyclebin(SimpleRes simpleRes) throws RemoteException;

    void onDiffWithCursor(DiffRes diffRes) throws RemoteException;

    void onAddCloudDownloadTask(CloudDownloadRes cloudDownloadRes) throws RemoteException;

    void onQueryCloudDownloadTaskProgress(CloudDownloadQueryProgressRes res) throws RemoteException;

    void onQueryCloudDownloadTaskStatus(CloudDownloadQueryStatusRes res) throws RemoteException;

    void onGetCloudDownloadTaskList(CloudDownloadListRes res) throws RemoteException;

    void onCancelCloudDownloadTask(CloudDownloadRes cloudDownloadRes) throws RemoteException;

    void onCheckCloudFilesExit(ListInfoRes listInfoRes) throws RemoteException;

    void onException(int code, String message) throws RemoteException;

    /**
     * No-op version: calls do nothing and asBinder returns null.
     */
    class Default implements IStorageEngineCallback {

        @Override
        public void onLogin(PCSAccountInfo accountInfo) throws RemoteException {}

        @Override
        public void onGetUserInfo(UserInfoRes userInfoRes) throws RemoteException {}

        @Override
        public void onGetQuota(QuotaRes quotaRes) throws RemoteException {}

        @Override
        public void onGetFileList(ListInfoRes listInfoRes) throws RemoteException {}

        @Override
        public void onGetFileMeta(MetaRes metaRes) throws RemoteException {}

        @Override
        public void onSearch(ListInfoRes listInfoRes) throws RemoteException {}

        @Override
        public void onThumbnail(ThumbnailRes thumbnailRes) throws RemoteException {}

        @Override
        public void onStreamWithMediaType(ListInfoRes listInfoRes) throws RemoteException {}

        @Override
        public void onCloudMatch(FileInfoRes fileInfoRes) throws RemoteException {}

        @Override
        public void onGetFileTaskListFinished(List<FileTransferTask> fileTransferTaskList) throws RemoteException {}

        @Override
        public void onCopyFiles(FromToRes fromToRes) throws RemoteException {}

        @Override
        public void onMoveFiles(FromToRes fromToRes) throws RemoteException {}

        @Override
        public void onRenameFiles(FromToRes fromToRes) throws RemoteException {}

        @Override
        public void onRestoreFile(SimpleRes simpleRes) throws RemoteException {}

        @Override
        public void onTrashFile(SimpleRes simpleRes) throws RemoteException {}

        @Override
        public void onMakeDir(FileInfoRes fileInfoRes) throws RemoteException {}

        @Override
        public void onDeleteFiles(SimpleRes simpleRes) throws RemoteException {}

        @Override
        public void onGetRecyclebinList(RecyclebinListInfoRes recyclebinListInfoRes) throws RemoteException {}

        @Override
        public void onClearRecyclebin(SimpleRes simpleRes) throws RemoteException {}

        @Override
        public void onDiffWithCursor(DiffRes diffRes) throws RemoteException {}

        @Override
        public void onAddCloudDownloadTask(CloudDownloadRes cloudDownloadRes) throws RemoteException {}

        @Override
        public void onQueryCloudDownloadTaskProgress(CloudDownloadQueryProgressRes res) throws RemoteException {}

        @Override
        public void onQueryCloudDownloadTaskStatus(CloudDownloadQueryStatusRes res) throws RemoteException {}

        @Override
        public void onGetCloudDownloadTaskList(CloudDownloadListRes res) throws RemoteException {}

        @Override
        public void onCancelCloudDownloadTask(CloudDownloadRes cloudDownloadRes) throws RemoteException {}

        @Override
        public void onCheckCloudFilesExit(ListInfoRes listInfoRes) throws RemoteException {}

        @Override
        public void onException(int code, String message) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Receiving side; in the same process asInterface hands back the object itself.
     */
    abstract class Stub extends Binder implements IStorageEngineCallback {
        static final int TRANSACTION_onLogin = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onGetUserInfo = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onGetQuota = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onGetFileList = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onGetFileMeta = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onSearch = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onThumbnail = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_onStreamWithMediaType = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_onCloudMatch = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_onGetFileTaskListFinished = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_onCopyFiles = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_onMoveFiles = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_onRenameFiles = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_onRestoreFile = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_onTrashFile = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_onMakeDir = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_onDeleteFiles = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_onGetRecyclebinList = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_onClearRecyclebin = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_onDiffWithCursor = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_onAddCloudDownloadTask = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_onQueryCloudDownloadTaskProgress = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_onQueryCloudDownloadTaskStatus = (IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_onGetCloudDownloadTaskList = (IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_onCancelCloudDownloadTask = (IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_onCheckCloudFilesExit = (IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_onException = (IBinder.FIRST_CALL_TRANSACTION + 26);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IStorageEngineCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IStorageEngineCallback) {
                return (IStorageEngineCallback) iin;
            }
            return new Proxy(obj);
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
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onLogin: {
                    this.onLogin(_Parcel.readTypedObject(data, PCSAccountInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGetUserInfo: {
                    this.onGetUserInfo(_Parcel.readTypedObject(data, UserInfoRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGetQuota: {
                    this.onGetQuota(_Parcel.readTypedObject(data, QuotaRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGetFileList: {
                    this.onGetFileList(_Parcel.readTypedObject(data, ListInfoRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGetFileMeta: {
                    this.onGetFileMeta(_Parcel.readTypedObject(data, MetaRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSearch: {
                    this.onSearch(_Parcel.readTypedObject(data, ListInfoRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onThumbnail: {
                    this.onThumbnail(_Parcel.readTypedObject(data, ThumbnailRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStreamWithMediaType: {
                    this.onStreamWithMediaType(_Parcel.readTypedObject(data, ListInfoRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCloudMatch: {
                    this.onCloudMatch(_Parcel.readTypedObject(data, FileInfoRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGetFileTaskListFinished: {
                    this.onGetFileTaskListFinished(data.createTypedArrayList(FileTransferTask.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCopyFiles: {
                    this.onCopyFiles(_Parcel.readTypedObject(data, FromToRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMoveFiles: {
                    this.onMoveFiles(_Parcel.readTypedObject(data, FromToRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRenameFiles: {
                    this.onRenameFiles(_Parcel.readTypedObject(data, FromToRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRestoreFile: {
                    this.onRestoreFile(_Parcel.readTypedObject(data, SimpleRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTrashFile: {
                    this.onTrashFile(_Parcel.readTypedObject(data, SimpleRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMakeDir: {
                    this.onMakeDir(_Parcel.readTypedObject(data, FileInfoRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDeleteFiles: {
                    this.onDeleteFiles(_Parcel.readTypedObject(data, SimpleRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGetRecyclebinList: {
                    this.onGetRecyclebinList(_Parcel.readTypedObject(data, RecyclebinListInfoRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onClearRecyclebin: {
                    this.onClearRecyclebin(_Parcel.readTypedObject(data, SimpleRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDiffWithCursor: {
                    this.onDiffWithCursor(_Parcel.readTypedObject(data, DiffRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAddCloudDownloadTask: {
                    this.onAddCloudDownloadTask(_Parcel.readTypedObject(data, CloudDownloadRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onQueryCloudDownloadTaskProgress: {
                    this.onQueryCloudDownloadTaskProgress(_Parcel.readTypedObject(data, CloudDownloadQueryProgressRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onQueryCloudDownloadTaskStatus: {
                    this.onQueryCloudDownloadTaskStatus(_Parcel.readTypedObject(data, CloudDownloadQueryStatusRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGetCloudDownloadTaskList: {
                    this.onGetCloudDownloadTaskList(_Parcel.readTypedObject(data, CloudDownloadListRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCancelCloudDownloadTask: {
                    this.onCancelCloudDownloadTask(_Parcel.readTypedObject(data, CloudDownloadRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCheckCloudFilesExit: {
                    this.onCheckCloudFilesExit(_Parcel.readTypedObject(data, ListInfoRes.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onException: {
                    this.onException(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IStorageEngineCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onLogin(PCSAccountInfo accountInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, accountInfo, 0);
                    mRemote.transact(Stub.TRANSACTION_onLogin, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onGetUserInfo(UserInfoRes userInfoRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, userInfoRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onGetUserInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onGetQuota(QuotaRes quotaRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, quotaRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onGetQuota, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onGetFileList(ListInfoRes listInfoRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, listInfoRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onGetFileList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onGetFileMeta(MetaRes metaRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, metaRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onGetFileMeta, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSearch(ListInfoRes listInfoRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, listInfoRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onSearch, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onThumbnail(ThumbnailRes thumbnailRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, thumbnailRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onThumbnail, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStreamWithMediaType(ListInfoRes listInfoRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, listInfoRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onStreamWithMediaType, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCloudMatch(FileInfoRes fileInfoRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, fileInfoRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onCloudMatch, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onGetFileTaskListFinished(List<FileTransferTask> fileTransferTaskList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(fileTransferTaskList);
                    mRemote.transact(Stub.TRANSACTION_onGetFileTaskListFinished, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCopyFiles(FromToRes fromToRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, fromToRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onCopyFiles, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMoveFiles(FromToRes fromToRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, fromToRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onMoveFiles, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRenameFiles(FromToRes fromToRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, fromToRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onRenameFiles, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRestoreFile(SimpleRes simpleRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, simpleRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onRestoreFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onTrashFile(SimpleRes simpleRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, simpleRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onTrashFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMakeDir(FileInfoRes fileInfoRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, fileInfoRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onMakeDir, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDeleteFiles(SimpleRes simpleRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, simpleRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onDeleteFiles, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onGetRecyclebinList(RecyclebinListInfoRes recyclebinListInfoRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, recyclebinListInfoRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onGetRecyclebinList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onClearRecyclebin(SimpleRes simpleRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, simpleRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onClearRecyclebin, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDiffWithCursor(DiffRes diffRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, diffRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onDiffWithCursor, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAddCloudDownloadTask(CloudDownloadRes cloudDownloadRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, cloudDownloadRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onAddCloudDownloadTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onQueryCloudDownloadTaskProgress(CloudDownloadQueryProgressRes res) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, res, 0);
                    mRemote.transact(Stub.TRANSACTION_onQueryCloudDownloadTaskProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onQueryCloudDownloadTaskStatus(CloudDownloadQueryStatusRes res) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, res, 0);
                    mRemote.transact(Stub.TRANSACTION_onQueryCloudDownloadTaskStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onGetCloudDownloadTaskList(CloudDownloadListRes res) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, res, 0);
                    mRemote.transact(Stub.TRANSACTION_onGetCloudDownloadTaskList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCancelCloudDownloadTask(CloudDownloadRes cloudDownloadRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, cloudDownloadRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onCancelCloudDownloadTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCheckCloudFilesExit(ListInfoRes listInfoRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, listInfoRes, 0);
                    mRemote.transact(Stub.TRANSACTION_onCheckCloudFilesExit, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onException(int code, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(message);
                    mRemote.transact(Stub.TRANSACTION_onException, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * A leading int 0 means null, 1 means a parcel body follows.
     */
    class _Parcel {
        static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            return parcel.readInt() != 0 ? c.createFromParcel(parcel) : null;
        }

        static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int flags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
