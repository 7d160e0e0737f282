package cn.dradaria.cloud.storage.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.storage.common.account.AuthReq;
import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadListRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryProgressRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryStatusRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadRes;
import cn.dradaria.cloud.storage.common.bean.DiffRes;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToInfo;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.MetaRes;
import cn.dradaria.cloud.storage.common.bean.QuotaRes;
import cn.dradaria.cloud.storage.common.bean.RecyclebinListInfoRes;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;
import cn.dradaria.cloud.storage.common.bean.UserInfoRes;
import cn.dradaria.cloud.storage.ui.TransferListActivity;
import cn.dradaria.cloud.utils.ProgressListener;
import cn.dradaria.cloud.utils.SimpleListener;
import cn.dradaria.cloud.utils.ipcclient.IPCClient;

/**
 * Client side of the storage engine service: binds NBCloudStorageService for one engine type and forwards each
 * call over IStorageEngine, handing the answers to the caller's listener. Calls are made on a worker thread, since
 * binding waits for the connection that arrives on the main thread; getStorageEngineVersion answers on the caller's
 * thread and gives 0 on the main thread until the connection has arrived.
 */
public class CloudStorageEngine extends IPCClient<IStorageEngine> implements CloudStorage {

    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private interface Call {
        void run(IStorageEngine service) throws RemoteException;
    }

    private CloudStorageEngine(Context context, StorageEngineType type) {
        super(context, new IStorageEngineHandler(context, type));
    }

    public static CloudStorage get(Context context, StorageEngineType type) {
        return new CloudStorageEngine(context, type);
    }

    private void call(final SimpleListener<?> listener, final Call call) {
        EXECUTOR.execute(() -> {
            try {
                call.run(getService());
            } catch (RemoteException e) {
                onRemoteExceptionOccurred(e);
                if (listener != null) {
                    listener.onException(ErrorCode.BINDER_ERROR.getCode(), String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private static IFileTaskCallback taskCallback(ProgressListener<FileTransferTask> listener) {
        return listener == null ? null : new FileTaskCallbackIml(listener);
    }

    @Override
    public void loginPCS(AuthReq authReq, final SimpleListener<PCSAccountInfo> listener) {
        call(listener, s -> s.loginPCS(authReq, new StorageEngineCallback(listener) {
            @Override
            public void onLogin(PCSAccountInfo res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void getUserInfo(final SimpleListener<UserInfoRes> listener) {
        call(listener, s -> s.getUserInfo(new StorageEngineCallback(listener) {
            @Override
            public void onGetUserInfo(UserInfoRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void getQuota(final SimpleListener<QuotaRes> listener) {
        call(listener, s -> s.getQuota(new StorageEngineCallback(listener) {
            @Override
            public void onGetQuota(QuotaRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void updateQuota(final SimpleListener<QuotaRes> listener, long quota) {
        call(listener, s -> s.updateQuota(new StorageEngineCallback(listener) {
            @Override
            public void onGetQuota(QuotaRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }, quota));
    }

    @Override
    public void getFileListByPage(String path, String conditions, String orderBy, String marker, int limit, final SimpleListener<ListInfoRes> listener) {
        call(listener, s -> s.getFileListByPage(path, conditions, orderBy, marker, limit, new StorageEngineCallback(listener) {
            @Override
            public void onGetFileList(ListInfoRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void getFileList(String path, String conditions, String orderBy, final SimpleListener<ListInfoRes> listener) {
        call(listener, s -> s.getFileList(path, conditions, orderBy, new StorageEngineCallback(listener) {
            @Override
            public void onGetFileList(ListInfoRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void getFileListExByPage(String path, String order, String addAtr, String queryParms, String queryAdd, int limit, final SimpleListener<ListInfoRes> listener) {
        call(listener, s -> s.getFileListExByPage(path, order, addAtr, queryParms, queryAdd, limit, new StorageEngineCallback(listener) {
            @Override
            public void onGetFileList(ListInfoRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void queryRemoteFileList(String path, String conditions, String orderBy, final SimpleListener<ListInfoRes> listener) {
        call(listener, s -> s.queryRemoteFileList(path, conditions, orderBy, new StorageEngineCallback(listener) {
            @Override
            public void onGetFileList(ListInfoRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void queryRemoteFileListByPage(String path, String conditions, String orderBy, String marker, int limit, final SimpleListener<ListInfoRes> listener) {
        call(listener, s -> s.queryRemoteFileListByPage(path, conditions, orderBy, marker, limit, new StorageEngineCallback(listener) {
            @Override
            public void onGetFileList(ListInfoRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void getFileMeta(String path, boolean thumbFlag, final SimpleListener<MetaRes> listener) {
        call(listener, s -> s.getFileMeta(path, thumbFlag, new StorageEngineCallback(listener) {
            @Override
            public void onGetFileMeta(MetaRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void makeDir(String path, final SimpleListener<FileInfoRes> listener) {
        call(listener, s -> s.makeDir(path, new StorageEngineCallback(listener) {
            @Override
            public void onMakeDir(FileInfoRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void getMediaStreamList(MediaType type, int offset, int length, final SimpleListener<ListInfoRes> listener) {
        call(listener, s -> s.getMediaStreamList(type.intValue(), offset, length, new StorageEngineCallback(listener) {
            @Override
            public void onStreamWithMediaType(ListInfoRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void getCloudDownloadTaskList(int page, int pageSize, int type, boolean isInvalid, final SimpleListener<CloudDownloadListRes> listener) {
        call(listener, s -> s.getCloudDownloadTaskList(page, pageSize, type, isInvalid, new StorageEngineCallback(listener) {
            @Override
            public void onGetCloudDownloadTaskList(CloudDownloadListRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void queryCloudDownloadTaskProgress(List<String> infoHash, final SimpleListener<CloudDownloadQueryProgressRes> listener) {
        call(listener, s -> s.queryCloudDownloadTaskProgress(infoHash, new StorageEngineCallback(listener) {
            @Override
            public void onQueryCloudDownloadTaskProgress(CloudDownloadQueryProgressRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void queryCloudDownloadTaskStatus(List<String> infoHash, final SimpleListener<CloudDownloadQueryStatusRes> listener) {
        call(listener, s -> s.queryCloudDownloadTaskStatus(infoHash, new StorageEngineCallback(listener) {
            @Override
            public void onQueryCloudDownloadTaskStatus(CloudDownloadQueryStatusRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void addCloudDownloadTask(String parent, String name, long size, long fid, String link, final SimpleListener<CloudDownloadRes> listener) {
        call(listener, s -> s.addCloudDownloadTask(parent, name, size, fid, link, new StorageEngineCallback(listener) {
            @Override
            public void onAddCloudDownloadTask(CloudDownloadRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void cancelCloudDownloadTask(String infoHash, final SimpleListener<CloudDownloadRes> listener) {
        call(listener, s -> s.cancelCloudDownloadTask(infoHash, new StorageEngineCallback(listener) {
            @Override
            public void onCancelCloudDownloadTask(CloudDownloadRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void search(String path, String key, boolean recursive, boolean hasDir, final SimpleListener<ListInfoRes> listener) {
        call(listener, s -> s.search(path, key, recursive, hasDir, new StorageEngineCallback(listener) {
            @Override
            public void onSearch(ListInfoRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void diffWithCursor(String cursor, final SimpleListener<DiffRes> listener) {
        call(listener, s -> s.diffWithCursor(cursor, new StorageEngineCallback(listener) {
            @Override
            public void onDiffWithCursor(DiffRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void cloudMatch(FileTransferTask task, FileTransferTask.UpDownloadPolicy uploadPolicy, final SimpleListener<FileInfoRes> listener) {
        call(listener, s -> s.cloudMatch(task, uploadPolicy.intValue(), new StorageEngineCallback(listener) {
            @Override
            public void onCloudMatch(FileInfoRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void checkCloudFilesExit(List<String> checkPathList, final SimpleListener<ListInfoRes> listener) {
        call(listener, s -> s.checkCloudFilesExit(checkPathList, new StorageEngineCallback(listener) {
            @Override
            public void onCheckCloudFilesExit(ListInfoRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void getRecyclebinList(String marker, int limit, final SimpleListener<RecyclebinListInfoRes> listener) {
        call(listener, s -> s.getRecyclebinList(marker, limit, new StorageEngineCallback(listener) {
            @Override
            public void onGetRecyclebinList(RecyclebinListInfoRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void restoreFiles(List<String> fileTarget, final SimpleListener<SimpleRes> listener) {
        call(listener, s -> s.restoreFiles(fileTarget, new StorageEngineCallback(listener) {
            @Override
            public void onRestoreFile(SimpleRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void clearRecyclebin(final SimpleListener<SimpleRes> listener) {
        call(listener, s -> s.clearRecyclebin(new StorageEngineCallback(listener) {
            @Override
            public void onClearRecyclebin(SimpleRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void deleteFilesByFiledId(List<String> fileTarget, final SimpleListener<SimpleRes> listener) {
        call(listener, s -> s.deleteFilesByFiledId(fileTarget, new StorageEngineCallback(listener) {
            @Override
            public void onDeleteFiles(SimpleRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void copyFiles(List<FromToInfo> fromToInfoList, final SimpleListener<FromToRes> listener) {
        call(listener, s -> s.copyFiles(fromToInfoList, new StorageEngineCallback(listener) {
            @Override
            public void onCopyFiles(FromToRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void renameFiles(List<FromToInfo> fromToInfoList, final SimpleListener<FromToRes> listener) {
        call(listener, s -> s.renameFiles(fromToInfoList, new StorageEngineCallback(listener) {
            @Override
            public void onRenameFiles(FromToRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void moveFiles(List<FromToInfo> fromToInfoList, final SimpleListener<FromToRes> listener) {
        call(listener, s -> s.moveFiles(fromToInfoList, new StorageEngineCallback(listener) {
            @Override
            public void onMoveFiles(FromToRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void trashFiles(List<String> fileTarget, final SimpleListener<SimpleRes> listener) {
        call(listener, s -> s.trashFiles(fileTarget, new StorageEngineCallback(listener) {
            @Override
            public void onTrashFile(SimpleRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void deleteFiles(List<String> fileTarget, final SimpleListener<SimpleRes> listener) {
        call(listener, s -> s.deleteFiles(fileTarget, new StorageEngineCallback(listener) {
            @Override
            public void onDeleteFiles(SimpleRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void thumbnail(String filePath, int type, int width, int height, final SimpleListener<ThumbnailRes> listener) {
        call(listener, s -> s.thumbnail(filePath, type, width, height, new StorageEngineCallback(listener) {
            @Override
            public void onThumbnail(ThumbnailRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }));
    }

    @Override
    public void getFileTaskList(final SimpleListener<List<FileTransferTask>> listener, ProgressListener<FileTransferTask> callback) {
        call(listener, s -> s.getFileTaskList(new StorageEngineCallback(listener) {
            @Override
            public void onGetFileTaskListFinished(List<FileTransferTask> res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
            }
        }, taskCallback(callback)));
    }

    @Override
    public void pauseTask(FileTransferTask task, ProgressListener<FileTransferTask> progressListener) {
        call(null, s -> s.pauseTask(task, taskCallback(progressListener)));
    }

    @Override
    public void pauseAllTask(FileTaskType type, ProgressListener<FileTransferTask> progressListener) {
        call(null, s -> s.pauseAllTask(type.intValue(), taskCallback(progressListener)));
    }

    @Override
    public void removeTask(FileTransferTask task, ProgressListener<FileTransferTask> progressListener) {
        call(null, s -> s.removeTask(task, taskCallback(progressListener)));
    }

    @Override
    public void removeAllTask(FileTaskType type, ProgressListener<FileTransferTask> progressListener) {
        call(null, s -> s.removeAllTask(type.intValue(), taskCallback(progressListener)));
    }

    @Override
    public void restartTask(FileTransferTask task, ProgressListener<FileTransferTask> progressListener) {
        call(null, s -> s.restartTask(task, taskCallback(progressListener)));
    }

    @Override
    public void restartAllTask(FileTaskType type, ProgressListener<FileTransferTask> progressListener) {
        call(null, s -> s.restartAllTask(type.intValue(), taskCallback(progressListener)));
    }

    @Override
    public void uploadFile(List<FileTransferTask> tasks, ProgressListener<FileTransferTask> progressListener) {
        call(null, s -> s.uploadFile(tasks, taskCallback(progressListener)));
    }

    @Override
    public void downloadFile(List<FileTransferTask> tasks, ProgressListener<FileTransferTask> progressListener) {
        call(null, s -> s.downloadFile(tasks, taskCallback(progressListener)));
    }

    @Override
    public boolean switchToTransferPage(Activity activity, int type) {
        Intent intent = new Intent(activity, TransferListActivity.class);
        intent.putExtra("FinishTransport", type);
        activity.startActivity(intent);
        return true;
    }

    @Override
    public int getStorageEngineVersion() {
        try {
            return getService().getStorageEngineVersion();
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            return 0;
        }
    }
}
