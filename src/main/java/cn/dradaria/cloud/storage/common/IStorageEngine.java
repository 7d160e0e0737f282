package cn.dradaria.cloud.storage.common;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

import cn.dradaria.cloud.storage.common.account.AuthReq;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToInfo;

/**
 * Calls of the storage engine service (NBCloudStorageService), answered through IStorageEngineCallback / IFileTaskCallback.
 */
public interface IStorageEngine extends IInterface {

    String DESCRIPTOR = "cn.dradaria.cloud.storage.common.IStorageEngine";

    void cancelCloudDownloadTask(String taskId, IStorageEngineCallback l) throws RemoteException;

    void cloudMatch(FileTransferTask task, int policy, IStorageEngineCallback l) throws RemoteException;

    void copyFiles(List<FromToInfo> fromToList, IStorageEngineCallback l) throws RemoteException;

    void getFileTaskList(IStorageEngineCallback callback, IFileTaskCallback l) throws RemoteException;

    void getQuota(IStorageEngineCallback l) throws RemoteException;

    void moveFiles(List<FromToInfo> fromToList, IStorageEngineCallback l) throws RemoteException;

    void pauseAllTask(int taskType, IFileTaskCallback l) throws RemoteException;

    void pauseTask(FileTransferTask task, IFileTaskCallback l) throws RemoteException;

    void queryRemoteFileList(String path, String conditions, String orderBy, IStorageEngineCallback l) throws RemoteException;

    void queryRemoteFileListByPage(String path, String conditions, String orderBy, String marker, int limit, IStorageEngineCallback l) throws RemoteException;

    void removeAllTask(int taskType, IFileTaskCallback l) throws RemoteException;

    void removeTask(FileTransferTask task, IFileTaskCallback l) throws RemoteException;

    void renameFiles(List<FromToInfo> fromToList, IStorageEngineCallback l) throws RemoteException;

    void restartAllTask(int taskType, IFileTaskCallback l) throws RemoteException;

    void restartTask(FileTransferTask task, IFileTaskCallback l) throws RemoteException;

    void search(String path, String conditions, boolean recurse, boolean fuzzy, IStorageEngineCallback l) throws RemoteException;

    void updateQuota(IStorageEngineCallback l, long quota) throws RemoteException;

    void uploadFile(List<FileTransferTask> tasks, IFileTaskCallback l) throws RemoteException;

    void downloadFile(List<FileTransferTask> tasks, IFileTaskCallback l) throws RemoteException;

    void getFileList(String path, String conditions, String orderBy, IStorageEngineCallback l) throws RemoteException;

    void getFileMeta(String path, boolean list, IStorageEngineCallback l) throws RemoteException;

    void getFileListByPage(String path, String conditions, String orderBy, String marker, int limit, IStorageEngineCallback l) throws RemoteException;

    void getMediaStreamList(int mediaType, int page, int size, IStorageEngineCallback l) throws RemoteException;

    void thumbnail(String path, int thumbnailType, int width, int height, IStorageEngineCallback l) throws RemoteException;

    void checkCloudFilesExit(List<String> fids, IStorageEngineCallback l) throws RemoteException;

    void trashFiles(List<String> fids, IStorageEngineCallback l) throws RemoteException;

    void deleteFiles(List<String> fids, IStorageEngineCallback l) throws RemoteException;

    void makeDir(String path, IStorageEngineCallback l) throws RemoteException;

    void addCloudDownloadTask(String savePath, String saveName, long fileSize, long fileSha, String downloadUrl, IStorageEngineCallback l) throws RemoteException;

    void getCloudDownloadTaskList(int status, int page, int size, boolean desc, IStorageEngineCallback l) throws RemoteException;

    void queryCloudDownloadTaskProgress(List<String> tasks, IStorageEngineCallback l) throws RemoteException;

    void queryCloudDownloadTaskStatus(List<String> tasks, IStorageEngineCallback l) throws RemoteException;

    void restoreFiles(List<String> fids, IStorageEngineCallback l) throws RemoteException;

    void diffWithCursor(String cursor, IStorageEngineCallback l) throws RemoteException;

    void deleteFilesByFiledId(List<String> fids, IStorageEngineCallback l) throws RemoteException;

    void getFileListExByPage(String path, String order, String addAtr, String queryParms, String queryAdd, int limit, IStorageEngineCallback l) throws RemoteException;

    void loginPCS(AuthReq req, IStorageEngineCallback l) throws RemoteException;

    int getStorageEngineVersion() throws RemoteException;

    void setupWithConfig(Bundle config, IStorageEngineSetupCallback callback) throws RemoteException;

    void getUserInfo(IStorageEngineCallback callback) throws RemoteException;

    void getRecyclebinList(String path, int limit, IStorageEngineCallback l) throws RemoteException;

    void clearRecyclebin(IStorageEngineCallback l) throws RemoteException;

    /**
     * No-op version: calls do nothing and asBinder returns null.
     */
    class Default implements IStorageEngine {

        @Override
        public void cancelCloudDownloadTask(String taskId, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void cloudMatch(FileTransferTask task, int policy, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void copyFiles(List<FromToInfo> fromToList, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void getFileTaskList(IStorageEngineCallback callback, IFileTaskCallback l) throws RemoteException {}

        @Override
        public void getQuota(IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void moveFiles(List<FromToInfo> fromToList, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void pauseAllTask(int taskType, IFileTaskCallback l) throws RemoteException {}

        @Override
        public void pauseTask(FileTransferTask task, IFileTaskCallback l) throws RemoteException {}

        @Override
        public void queryRemoteFileList(String path, String conditions, String orderBy, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void queryRemoteFileListByPage(String path, String conditions, String orderBy, String marker, int limit, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void removeAllTask(int taskType, IFileTaskCallback l) throws RemoteException {}

        @Override
        public void removeTask(FileTransferTask task, IFileTaskCallback l) throws RemoteException {}

        @Override
        public void renameFiles(List<FromToInfo> fromToList, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void restartAllTask(int taskType, IFileTaskCallback l) throws RemoteException {}

        @Override
        public void restartTask(FileTransferTask task, IFileTaskCallback l) throws RemoteException {}

        @Override
        public void search(String path, String conditions, boolean recurse, boolean fuzzy, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void updateQuota(IStorageEngineCallback l, long quota) throws RemoteException {}

        @Override
        public void uploadFile(List<FileTransferTask> tasks, IFileTaskCallback l) throws RemoteException {}

        @Override
        public void downloadFile(List<FileTransferTask> tasks, IFileTaskCallback l) throws RemoteException {}

        @Override
        public void getFileList(String path, String conditions, String orderBy, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void getFileMeta(String path, boolean list, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void getFileListByPage(String path, String conditions, String orderBy, String marker, int limit, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void getMediaStreamList(int mediaType, int page, int size, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void thumbnail(String path, int thumbnailType, int width, int height, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void checkCloudFilesExit(List<String> fids, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void trashFiles(List<String> fids, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void deleteFiles(List<String> fids, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void makeDir(String path, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void addCloudDownloadTask(String savePath, String saveName, long fileSize, long fileSha, String downloadUrl, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void getCloudDownloadTaskList(int status, int page, int size, boolean desc, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void queryCloudDownloadTaskProgress(List<String> tasks, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void queryCloudDownloadTaskStatus(List<String> tasks, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void restoreFiles(List<String> fids, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void diffWithCursor(String cursor, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void deleteFilesByFiledId(List<String> fids, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void getFileListExByPage(String path, String order, String addAtr, String queryParms, String queryAdd, int limit, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void loginPCS(AuthReq req, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public int getStorageEngineVersion() throws RemoteException {
            return 0;
        }

        @Override
        public void setupWithConfig(Bundle config, IStorageEngineSetupCallback callback) throws RemoteException {}

        @Override
        public void getUserInfo(IStorageEngineCallback callback) throws RemoteException {}

        @Override
        public void getRecyclebinList(String path, int limit, IStorageEngineCallback l) throws RemoteException {}

        @Override
        public void clearRecyclebin(IStorageEngineCallback l) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Receiving side; in the same process asInterface hands back the object itself.
     */
    abstract class Stub extends Binder implements IStorageEngine {
        static final int TRANSACTION_cancelCloudDownloadTask = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_cloudMatch = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_copyFiles = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getFileTaskList = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getQuota = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_moveFiles = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_pauseAllTask = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_pauseTask = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_queryRemoteFileList = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_queryRemoteFileListByPage = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_removeAllTask = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_removeTask = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_renameFiles = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_restartAllTask = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_restartTask = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_search = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_updateQuota = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_uploadFile = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_downloadFile = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_getFileList = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_getFileMeta = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_getFileListByPage = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_getMediaStreamList = (IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_thumbnail = (IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_checkCloudFilesExit = (IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_trashFiles = (IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_deleteFiles = (IBinder.FIRST_CALL_TRANSACTION + 26);
        static final int TRANSACTION_makeDir = (IBinder.FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_addCloudDownloadTask = (IBinder.FIRST_CALL_TRANSACTION + 28);
        static final int TRANSACTION_getCloudDownloadTaskList = (IBinder.FIRST_CALL_TRANSACTION + 29);
        static final int TRANSACTION_queryCloudDownloadTaskProgress = (IBinder.FIRST_CALL_TRANSACTION + 30);
        static final int TRANSACTION_queryCloudDownloadTaskStatus = (IBinder.FIRST_CALL_TRANSACTION + 31);
        static final int TRANSACTION_restoreFiles = (IBinder.FIRST_CALL_TRANSACTION + 32);
        static final int TRANSACTION_diffWithCursor = (IBinder.FIRST_CALL_TRANSACTION + 33);
        static final int TRANSACTION_deleteFilesByFiledId = (IBinder.FIRST_CALL_TRANSACTION + 34);
        static final int TRANSACTION_getFileListExByPage = (IBinder.FIRST_CALL_TRANSACTION + 35);
        static final int TRANSACTION_loginPCS = (IBinder.FIRST_CALL_TRANSACTION + 36);
        static final int TRANSACTION_getStorageEngineVersion = (IBinder.FIRST_CALL_TRANSACTION + 37);
        static final int TRANSACTION_setupWithConfig = (IBinder.FIRST_CALL_TRANSACTION + 38);
        static final int TRANSACTION_getUserInfo = (IBinder.FIRST_CALL_TRANSACTION + 39);
        static final int TRANSACTION_getRecyclebinList = (IBinder.FIRST_CALL_TRANSACTION + 40);
        static final int TRANSACTION_clearRecyclebin = (IBinder.FIRST_CALL_TRANSACTION + 41);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IStorageEngine asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IStorageEngine) {
                return (IStorageEngine) iin;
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
                case TRANSACTION_cancelCloudDownloadTask: {
                    this.cancelCloudDownloadTask(data.readString(), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cloudMatch: {
                    this.cloudMatch(_Parcel.readTypedObject(data, FileTransferTask.CREATOR), data.readInt(), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_copyFiles: {
                    this.copyFiles(data.createTypedArrayList(FromToInfo.CREATOR), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getFileTaskList: {
                    this.getFileTaskList(IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()), IFileTaskCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getQuota: {
                    this.getQuota(IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_moveFiles: {
                    this.moveFiles(data.createTypedArrayList(FromToInfo.CREATOR), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pauseAllTask: {
                    this.pauseAllTask(data.readInt(), IFileTaskCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pauseTask: {
                    this.pauseTask(_Parcel.readTypedObject(data, FileTransferTask.CREATOR), IFileTaskCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryRemoteFileList: {
                    this.queryRemoteFileList(data.readString(), data.readString(), data.readString(), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryRemoteFileListByPage: {
                    this.queryRemoteFileListByPage(data.readString(), data.readString(), data.readString(), data.readString(), data.readInt(), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeAllTask: {
                    this.removeAllTask(data.readInt(), IFileTaskCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeTask: {
                    this.removeTask(_Parcel.readTypedObject(data, FileTransferTask.CREATOR), IFileTaskCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_renameFiles: {
                    this.renameFiles(data.createTypedArrayList(FromToInfo.CREATOR), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_restartAllTask: {
                    this.restartAllTask(data.readInt(), IFileTaskCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_restartTask: {
                    this.restartTask(_Parcel.readTypedObject(data, FileTransferTask.CREATOR), IFileTaskCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_search: {
                    this.search(data.readString(), data.readString(), (0 != data.readInt()), (0 != data.readInt()), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateQuota: {
                    this.updateQuota(IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()), data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uploadFile: {
                    this.uploadFile(data.createTypedArrayList(FileTransferTask.CREATOR), IFileTaskCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_downloadFile: {
                    this.downloadFile(data.createTypedArrayList(FileTransferTask.CREATOR), IFileTaskCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getFileList: {
                    this.getFileList(data.readString(), data.readString(), data.readString(), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getFileMeta: {
                    this.getFileMeta(data.readString(), (0 != data.readInt()), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getFileListByPage: {
                    this.getFileListByPage(data.readString(), data.readString(), data.readString(), data.readString(), data.readInt(), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMediaStreamList: {
                    this.getMediaStreamList(data.readInt(), data.readInt(), data.readInt(), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_thumbnail: {
                    this.thumbnail(data.readString(), data.readInt(), data.readInt(), data.readInt(), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkCloudFilesExit: {
                    this.checkCloudFilesExit(data.createStringArrayList(), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_trashFiles: {
                    this.trashFiles(data.createStringArrayList(), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteFiles: {
                    this.deleteFiles(data.createStringArrayList(), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_makeDir: {
                    this.makeDir(data.readString(), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addCloudDownloadTask: {
                    this.addCloudDownloadTask(data.readString(), data.readString(), data.readLong(), data.readLong(), data.readString(), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCloudDownloadTaskList: {
                    this.getCloudDownloadTaskList(data.readInt(), data.readInt(), data.readInt(), (0 != data.readInt()), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryCloudDownloadTaskProgress: {
                    this.queryCloudDownloadTaskProgress(data.createStringArrayList(), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryCloudDownloadTaskStatus: {
                    this.queryCloudDownloadTaskStatus(data.createStringArrayList(), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_restoreFiles: {
                    this.restoreFiles(data.createStringArrayList(), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_diffWithCursor: {
                    this.diffWithCursor(data.readString(), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteFilesByFiledId: {
                    this.deleteFilesByFiledId(data.createStringArrayList(), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getFileListExByPage: {
                    this.getFileListExByPage(data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readInt(), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_loginPCS: {
                    this.loginPCS(_Parcel.readTypedObject(data, AuthReq.CREATOR), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getStorageEngineVersion: {
                    int _result = this.getStorageEngineVersion();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setupWithConfig: {
                    this.setupWithConfig(_Parcel.readTypedObject(data, Bundle.CREATOR), IStorageEngineSetupCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getUserInfo: {
                    this.getUserInfo(IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRecyclebinList: {
                    this.getRecyclebinList(data.readString(), data.readInt(), IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearRecyclebin: {
                    this.clearRecyclebin(IStorageEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IStorageEngine {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void cancelCloudDownloadTask(String taskId, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(taskId);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_cancelCloudDownloadTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cloudMatch(FileTransferTask task, int policy, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, task, 0);
                    _data.writeInt(policy);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_cloudMatch, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void copyFiles(List<FromToInfo> fromToList, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(fromToList);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_copyFiles, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getFileTaskList(IStorageEngineCallback callback, IFileTaskCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getFileTaskList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getQuota(IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getQuota, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void moveFiles(List<FromToInfo> fromToList, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(fromToList);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_moveFiles, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pauseAllTask(int taskType, IFileTaskCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(taskType);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_pauseAllTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pauseTask(FileTransferTask task, IFileTaskCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, task, 0);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_pauseTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryRemoteFileList(String path, String conditions, String orderBy, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeString(conditions);
                    _data.writeString(orderBy);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_queryRemoteFileList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryRemoteFileListByPage(String path, String conditions, String orderBy, String marker, int limit, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeString(conditions);
                    _data.writeString(orderBy);
                    _data.writeString(marker);
                    _data.writeInt(limit);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_queryRemoteFileListByPage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeAllTask(int taskType, IFileTaskCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(taskType);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_removeAllTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeTask(FileTransferTask task, IFileTaskCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, task, 0);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_removeTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void renameFiles(List<FromToInfo> fromToList, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(fromToList);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_renameFiles, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void restartAllTask(int taskType, IFileTaskCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(taskType);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_restartAllTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void restartTask(FileTransferTask task, IFileTaskCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, task, 0);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_restartTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void search(String path, String conditions, boolean recurse, boolean fuzzy, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeString(conditions);
                    _data.writeInt(recurse ? 1 : 0);
                    _data.writeInt(fuzzy ? 1 : 0);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_search, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateQuota(IStorageEngineCallback l, long quota) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    _data.writeLong(quota);
                    mRemote.transact(Stub.TRANSACTION_updateQuota, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void uploadFile(List<FileTransferTask> tasks, IFileTaskCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(tasks);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_uploadFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void downloadFile(List<FileTransferTask> tasks, IFileTaskCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(tasks);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_downloadFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getFileList(String path, String conditions, String orderBy, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeString(conditions);
                    _data.writeString(orderBy);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getFileList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getFileMeta(String path, boolean list, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeInt(list ? 1 : 0);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getFileMeta, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getFileListByPage(String path, String conditions, String orderBy, String marker, int limit, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeString(conditions);
                    _data.writeString(orderBy);
                    _data.writeString(marker);
                    _data.writeInt(limit);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getFileListByPage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getMediaStreamList(int mediaType, int page, int size, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mediaType);
                    _data.writeInt(page);
                    _data.writeInt(size);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getMediaStreamList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void thumbnail(String path, int thumbnailType, int width, int height, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeInt(thumbnailType);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_thumbnail, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void checkCloudFilesExit(List<String> fids, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(fids);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_checkCloudFilesExit, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void trashFiles(List<String> fids, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(fids);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_trashFiles, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteFiles(List<String> fids, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(fids);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_deleteFiles, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void makeDir(String path, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_makeDir, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addCloudDownloadTask(String savePath, String saveName, long fileSize, long fileSha, String downloadUrl, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(savePath);
                    _data.writeString(saveName);
                    _data.writeLong(fileSize);
                    _data.writeLong(fileSha);
                    _data.writeString(downloadUrl);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_addCloudDownloadTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getCloudDownloadTaskList(int status, int page, int size, boolean desc, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    _data.writeInt(page);
                    _data.writeInt(size);
                    _data.writeInt(desc ? 1 : 0);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getCloudDownloadTaskList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryCloudDownloadTaskProgress(List<String> tasks, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(tasks);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_queryCloudDownloadTaskProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryCloudDownloadTaskStatus(List<String> tasks, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(tasks);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_queryCloudDownloadTaskStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void restoreFiles(List<String> fids, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(fids);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_restoreFiles, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void diffWithCursor(String cursor, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(cursor);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_diffWithCursor, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteFilesByFiledId(List<String> fids, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(fids);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_deleteFilesByFiledId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getFileListExByPage(String path, String order, String addAtr, String queryParms, String queryAdd, int limit, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeString(order);
                    _data.writeString(addAtr);
                    _data.writeString(queryParms);
                    _data.writeString(queryAdd);
                    _data.writeInt(limit);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getFileListExByPage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void loginPCS(AuthReq req, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, req, 0);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_loginPCS, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getStorageEngineVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStorageEngineVersion, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setupWithConfig(Bundle config, IStorageEngineSetupCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, config, 0);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setupWithConfig, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getUserInfo(IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getUserInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getRecyclebinList(String path, int limit, IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeInt(limit);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getRecyclebinList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearRecyclebin(IStorageEngineCallback l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(l != null ? l.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_clearRecyclebin, _data, _reply, 0);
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
