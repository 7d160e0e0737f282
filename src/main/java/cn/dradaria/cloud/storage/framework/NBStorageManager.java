/*
 * Serves the storage-engine binder interface by forwarding each call to a StorageEngine made by
 * EngineFactory. It keeps one manager per engine type, and every type other than NUBIA_PCS is
 * folded into ALI_PCS. Each call goes through getEngine(), which checks the account token and
 * wakes the FileTaskStatusMonitor; transfer tasks report their status through that monitor.
 * Results come back through EngineCallback wrappers, and many overrides also mirror them into the
 * StorageDBManager cache (copy, move, rename, delete, mkdir, directory sync). File listing reads
 * the network when it is available and the local database when it is not.
 */
package cn.dradaria.cloud.storage.framework;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.RemoteException;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.storage.StatusListener;
import cn.dradaria.cloud.storage.common.FileTaskType;
import cn.dradaria.cloud.storage.common.IFileTaskCallback;
import cn.dradaria.cloud.storage.common.IStorage;
import cn.dradaria.cloud.storage.common.IStorageEngine;
import cn.dradaria.cloud.storage.common.IStorageEngineCallback;
import cn.dradaria.cloud.storage.common.IStorageEngineSetupCallback;
import cn.dradaria.cloud.storage.common.MediaType;
import cn.dradaria.cloud.storage.common.StorageEngine;
import cn.dradaria.cloud.storage.common.StorageEngineType;
import cn.dradaria.cloud.storage.common.account.AuthReq;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToInfo;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.MetaRes;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;
import cn.dradaria.cloud.storage.common.provider.CloudFile;
import cn.dradaria.cloud.storage.common.provider.ExifInfo;
import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.storage.provider.StorageDBManager;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SimpleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NBStorageManager extends IStorageEngine.Stub {
    private static final String TAG = "NBStorageManager";
    /**
     * One manager per normalized engine type, reached under the class lock (getInstance is static
     * synchronized and logout locks the class); logout clears it so the next getInstance builds
     * fresh managers.
     */
    private static Map<StorageEngineType, NBStorageManager> managers = new HashMap<>();
    /**
     * Reset to false by every constructor call, so creating any manager clears it for all.
     */
    public static boolean initialized = false;
    private final StorageEngineType engineType;
    /**
     * Receives progress and state from the engine for every transfer task and forwards it to the
     * callbacks registered per task.
     */
    private final FileTaskStatusMonitor taskMonitor;
    private final Context context;
    private StorageEngine engine;
    /**
     * Last non-null user token seen by getEngine; starts null, so the first token read always
     * counts as an account change.
     */
    private String accountId;
    /**
     * True once the engine's stored task list has been restored into the monitor for the current
     * account; cleared on an account change and by removeAllTask.
     */
    private boolean tasksLoaded = false;
    private Object lock = new Object();
    /**
     * Set after a successful move and only logged when listing files.
     */
    private boolean filesMoved = false;

    private NBStorageManager(Context context, StorageEngineType engineType, StatusListener<FileTransferTask> listener) {
        // Same folding as getInstance, so a manager built here always carries NUBIA_PCS or
        // ALI_PCS.
        if (engineType != StorageEngineType.NUBIA_PCS) {
            engineType = StorageEngineType.ALI_PCS;
        }
        this.engineType = engineType;
        this.context = context;
        initialized = false; //每次创建对象都为false
        // The status listener is passed only for BAIDU_PCS or ALI_PCS; after folding, a NUBIA_PCS
        // manager's monitor gets null.
        this.taskMonitor = new FileTaskStatusMonitor(context, this,
                engineType == StorageEngineType.BAIDU_PCS || engineType == StorageEngineType.ALI_PCS ? listener : null);
        this.engine = EngineFactory.createEngine(context, engineType);
    }

    /**
     * Returns the cached manager for the folded type, building it on first use. The listener only
     * matters at creation: getInstance(ctx, BAIDU_PCS, l1) followed by getInstance(ctx, ALI_PCS,
     * l2) both use the ALI_PCS key, return the same manager, and l2 is ignored.
     */
    public synchronized static NBStorageManager
            getInstance(Context context, StorageEngineType engineType, StatusListener<FileTransferTask> l) {
        if (engineType != StorageEngineType.NUBIA_PCS) {
            engineType = StorageEngineType.ALI_PCS;
        }
        NBStorageManager manager = managers.get(engineType);
        if (manager == null) {
            manager = new NBStorageManager(context, engineType, l);
            managers.put(engineType, manager);
        }
        LogUtil.d_tag(TAG, "idle onWork is NBStorageManager ");
        // Runs on every lookup, so a monitor stopped through pauseMonitor starts again whenever a
        // client gets the manager.
        manager.resumeMonitor();
        return manager;
    }

    private synchronized StorageEngine getEngine() {
        //检查账号是否变化，账号是否变化
        String accountId = NubiaAccountManager.getInstance(context).getUserToken();
        // A null token leaves both the stored id and tasksLoaded unchanged; only a new non-null
        // token clears the loaded flag.
        if (accountId != null && !accountId.equals(this.accountId)) {
            this.accountId = accountId;
            resetTasksLoaded(accountId);
        }
        // Every engine access notifies the monitor's idle control, so any binder call counts as
        // activity.
        this.taskMonitor.notifyIdleCtrl();
        // Blocks on awaitResult while holding the manager lock. If the result is null the flag
        // stays false, so the next getEngine tries again.
        if (!this.tasksLoaded && engineType == StorageEngineType.BAIDU_PCS) {
            EngineCallback.GetFileTaskListSyncCallback listener =
                    new EngineCallback.GetFileTaskListSyncCallback();
            engine.getFileTaskList(listener, taskMonitor);
            List<FileTransferTask> taskList = listener.awaitResult();
            if (taskList != null) {
                this.taskMonitor.restoreTasks(taskList, null);
                this.tasksLoaded = true;
            }
        }
        return this.engine;
    }

    /**
     * Restores the list into the monitor only the first time for this account; after that it
     * replays every known task to l, so a repeated getFileTaskList does not add the same tasks
     * twice.
     */
    private synchronized void restoreTasks(List<FileTransferTask> taskList, IFileTaskCallback l) {
        if (!this.tasksLoaded) {
            this.taskMonitor.restoreTasks(taskList, l);
            this.tasksLoaded = true;
        } else {
            this.taskMonitor.callbackAllTasks(l);
        }
    }

    /**
     * Uses the application context's ConnectivityManager and returns false when there is no active
     * network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = null;
        synchronized (NBStorageManager.class) {
            connectivityManager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        if (ni != null) {
            return ni.isAvailable();
        } else {
            return false;
        }
    }

    /**
     * Turns the RequestException's ErrorCode into a numeric code and a message localized with
     * context. A RemoteException from the client is printed and dropped; with a null listener the
     * error is only logged.
     */
    private void notifyException(IFileTaskCallback listener, RequestException e) {
        if (LogUtil.DEBUG) {
            LogUtil.d("notifyException:" + e.getMessage());
        }
        if (listener != null) {
            try {
                listener.onException(e.getErrorCode().getCode(), e.getErrorCode().getMessage(context));
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 目标文件名重复时自动重命名
     *
     * @param tasks void
     */
    private void renameDuplicateTargets(List<FileTransferTask> tasks) {
        //阿里网盘不做处理
        if (engineType == StorageEngineType.ALI_PCS)
            return;
        // Compares file names only, not folders, so a/x.jpg and b/x.jpg count as duplicates. The
        // first task keeps its name. Each later clash calls autoRenamePath until the name differs
        // from all earlier ones: for three x.jpg targets, the second and third are renamed in
        // order. Tasks are changed in place, and only NUBIA_PCS managers reach this loop.
        Iterator<FileTransferTask> it;
        it = tasks.iterator();
        List<String> names = new ArrayList<String>();
        while (it.hasNext()) {
            FileTransferTask task = it.next();
            String target = task.getTarget();
            if (names.contains(FileUtil.getName(target))) {
                while (names.contains(FileUtil.getName(target))) {
                    target = FileUtil.autoRenamePath(target, 0);
                }
                task.renameTarget(target);
                names.add(FileUtil.getName(target));
            } else {
                names.add(FileUtil.getName(target));
            }
        }
    }

    public static void logout(Context context) {
        // Order matters: the login state and proxy startup flag are reset, the ALI_PCS engine is
        // closed, then all managers are dropped and the factory engine is closed.
        loggedOut = false;
        ALiLoginUtil.logout(context);
        StorageEngineProxyHandler.startupDelayDone = false;
        NBStorageManager manager;
        synchronized (NBStorageManager.class) {
            manager = managers.get(StorageEngineType.ALI_PCS);
        }
        if (manager != null) {
            //清除缓存
            LogUtil.d_tag("logout", "close");
            // Goes through getEngine, so the account check and idle notify also run during logout.
            manager.getEngine().close();
        }
        synchronized (NBStorageManager.class) {
            // Cleared outside the close call, so any later getInstance builds a new manager and
            // engine.
            managers.clear();
        }
        EngineFactory.closeEngine(context);
    }

    /**
     * Unlike restartTask, registers no client callback; status still flows through the monitor.
     */
    synchronized void restartDirect(FileTransferTask task) {
        if (LogUtil.DEBUG) {
            LogUtil.d("restartTask:" + task.getRequestId());
        }
        getEngine().restartTask(task, taskMonitor);
    }

    public void resumeMonitor() {
        if (taskMonitor != null) {
            taskMonitor.startMonitoring();
        }
    }

    public void pauseMonitor() {
        if (taskMonitor != null) {
            taskMonitor.stopMonitoring();
        }
    }

    @Override
    public synchronized void cancelCloudDownloadTask(String taskId, IStorageEngineCallback l) {
        getEngine().cancelCloudDownloadTask(taskId,
                new EngineCallback.CancelCloudDownloadTaskCallback(l));
    }

    @Override
    public synchronized void cloudMatch(
            FileTransferTask task,
            int policy,
            IStorageEngineCallback l) {
        // The integer policy is mapped to UpDownloadPolicy through valueOf before the engine sees
        // it.
        getEngine().cloudMatch(task, FileTransferTask.UpDownloadPolicy.valueOf(policy),
                new EngineCallback.CloudMatchCallback(l));
    }

    @Override
    public synchronized void copyFiles(List<FromToInfo> fromToList, IStorageEngineCallback l) {
        getEngine().copyFiles(fromToList, new EngineCallback.CopyFilesCallback(l) {

            @Override
            public void onComplete(FromToRes res) {
                super.onComplete(res);
                // Runs after the client is notified and mirrors the copied entries from res.list
                // into the local database.
                StorageDBManager.copyFiles(context, engineType, res.list);
            }

        });
    }

    @Override
    public synchronized void getFileTaskList(final IStorageEngineCallback callback, IFileTaskCallback l) {
        getEngine().getFileTaskList(new EngineCallback.GetFileTaskListCallback(callback) {

            @Override
            public void onComplete(List<FileTransferTask> res) {
                super.onComplete(res);
                // The client gets the raw list first; the monitor restore or replay then sends
                // each task's state to l.
                restoreTasks(res, l);
            }

        }, taskMonitor);
    }

    @Override
    public synchronized void getQuota(IStorageEngineCallback l) {
        getEngine().getQuota(new EngineCallback.QuotaCallback(l));
    }

    @Override
    public synchronized void moveFiles(List<FromToInfo> fromToList, IStorageEngineCallback l) {
        // Throws NullPointerException for a null list before any engine call.
        fromToList.size();
        getEngine().moveFiles(fromToList, new EngineCallback.MoveFilesCallback(l) {
            @Override
            public void onComplete(FromToRes res) {
                super.onComplete(res);
                // Moves the cached rows to their new paths, then records that a move took place.
                StorageDBManager.moveFiles(context, engineType, res.list);
                filesMoved = true;
            }
        });
    }

    @Override
    public void pauseAllTask(int taskType, IFileTaskCallback l) {
        // The engine pauses through the monitor, then every known task is sent to l so it sees the
        // new states.
        getEngine().pauseAllTask(FileTaskType.valueOf(taskType), taskMonitor);
        if (taskMonitor != null) {
            taskMonitor.callbackAllTasks(l);
        }
    }

    @Override
    public void pauseTask(FileTransferTask task, IFileTaskCallback l) {
        if (LogUtil.DEBUG) {
            LogUtil.d("pauseTask:" + task.getRequestId());
        }
        // Registered before the engine call so that status changes caused by the pause reach l.
        taskMonitor.registerCallback(task, l);
        synchronized (this) {
            getEngine().pauseTask(task, taskMonitor);
        }
    }

    @Override
    public synchronized void queryRemoteFileList(
            final String path,
            final String conditions,
            final String orderBy,
            IStorageEngineCallback l) {
        LogUtil.d_tag(TAG, "function queryRemoteFileList() path=" + path);
        getEngine().getFileList(path, conditions, orderBy, new EngineCallback.GetFileListCallback(l) {

            @Override
            public void onComplete(ListInfoRes res) {
                super.onComplete(res);
                // A successful list replaces the cached content of path, stored with the same
                // conditions and order.
                StorageDBManager.syncDirectory(context, engineType, path, res.list, conditions, orderBy);
            }

            @Override
            public void onException(int requestCode, String message) {
                // On error code 31066 the cached tree under path is deleted before the client is
                // told.
                if (requestCode == 31066) {
                    StorageDBManager.deleteTree(context, engineType, path);
                }
                super.onException(requestCode, message);
            }
        });
    }

    /**
     * 分页获取远程文件列表
     */
    @Override
    public synchronized void queryRemoteFileListByPage(
            final String path,
            final String conditions,
            final String orderBy,
            String marker,
            int limit,
            IStorageEngineCallback l) {
        String logStr = new StringBuilder("function queryRemoteFileList() ").append("path=").append(path)
                .append(",marker=").append(marker)
                .append(",limit=")
                .append(limit).toString();
        LogUtil.d_tag(TAG, logStr);
        // Same caching as queryRemoteFileList, applied one page at a time from marker up to limit
        // entries.
        getEngine().getFileListByPage(path, conditions, orderBy, marker, limit,
                new EngineCallback.GetFileListCallback(l) {

                    @Override
                    public void onComplete(ListInfoRes res) {
                        super.onComplete(res);
                        StorageDBManager.syncDirectory(context, engineType, path, res.list, conditions, orderBy);
                    }

                    @Override
                    public void onException(int requestCode, String message) {
                        if (requestCode == 31066) {
                            StorageDBManager.deleteTree(context, engineType, path);
                        }
                        super.onException(requestCode, message);
                    }
                });
    }

    @Override
    public void removeAllTask(int taskType, IFileTaskCallback l) {
        // The engine gets no monitor, so no per-task status is sent. Clearing tasksLoaded makes
        // the next getFileTaskList restore the list instead of replaying stale tasks.
        getEngine().removeAllTask(FileTaskType.valueOf(taskType), null);
        synchronized (this) {
            this.tasksLoaded = false;
        }
    }

    @Override
    public void removeTask(FileTransferTask task, IFileTaskCallback l) {
        if (LogUtil.DEBUG) {
            LogUtil.d("removeTask:" + task.getRequestId());
        }
        // Removed from the engine without the monitor, then dropped from the monitor's cache.
        getEngine().removeTask(task, null);
        taskMonitor.removeCacheTask(task);
        // The removal event is built on a new FileTransferTask made from task, with error code 0.
        // A finished task reports STATE_TASK_DOWN_REMOVE and any other task STATE_TASK_REMOVE,
        // sent through the monitor like a real status.
        FileTransferTask mTask = new FileTransferTask(task);
        mTask.setErrorCode(0);
        if (task.getStatusTaskCode() == FileTransferTask.STATE_TASK_DONE) {
            mTask.setStatusTaskCode(FileTransferTask.STATE_TASK_DOWN_REMOVE);
        } else {
            mTask.setStatusTaskCode(FileTransferTask.STATE_TASK_REMOVE);
        }
        taskMonitor.onStatus(mTask.getStatusTaskCode(),
                mTask.getCurrentSize(), mTask.getTotalSize(), mTask);
    }

    @Override
    public synchronized void renameFiles(List<FromToInfo> fromToList, IStorageEngineCallback l) {
        getEngine().renameFiles(fromToList, new EngineCallback.RenameFilesCallback(l) {

            @Override
            public void onComplete(FromToRes res) {
                super.onComplete(res);
                // A rename is mirrored with the same database move as moveFiles, using the old and
                // new paths in res.list.
                StorageDBManager.moveFiles(context, engineType, res.list);
            }
        });
    }

    @Override
    public void restartAllTask(int taskType, IFileTaskCallback l) {
        synchronized (this) {
            // Only the engine call holds the manager lock; the replay of all tasks to l runs after
            // it is released.
            getEngine().restartAllTask(FileTaskType.valueOf(taskType),
                    taskMonitor);
        }
        if (taskMonitor != null) {
            taskMonitor.callbackAllTasks(l);
        }
    }

    @Override
    public void restartTask(FileTransferTask task, IFileTaskCallback l) {
        if (LogUtil.DEBUG) {
            LogUtil.d("restartTask:" + task.getRequestId());
        }
        // As in pauseTask, the callback is registered first so restart progress reaches l.
        taskMonitor.registerCallback(task, l);
        synchronized (this) {
            getEngine().restartTask(task, taskMonitor);
        }

    }

    @Override
    public synchronized void search(String path, String conditions, boolean recurse, boolean fuzzy, IStorageEngineCallback l) {
        getEngine().search(path, conditions, recurse, fuzzy, new EngineCallback.SearchCallback(l));
    }

    @Override
    public synchronized void updateQuota(IStorageEngineCallback l, long quota) {
        getEngine().updateQuota(new EngineCallback.QuotaCallback(l), quota);
    }

    @Override
    public void uploadFile(List<FileTransferTask> tasks, IFileTaskCallback l) {
        // A null list returns quietly; an empty list reports FILE_NOT_EXIST to l instead.
        if (tasks == null) {
            return;
        }
        if (LogUtil.DEBUG) {
            LogUtil.d("uploadFile:" + tasks.size());
        }
        // Renaming runs before the tasks reach the monitor, so callbacks and the engine both see
        // the final targets.
        renameDuplicateTargets(tasks);
        IStorage engine = getEngine();
        if (tasks.size() > 0) {
            // Tasks are added to the monitor before the engine starts, so early status updates
            // find their callbacks.
            taskMonitor.addTasks(tasks, l);
            synchronized (this) {
                if (tasks.size() > 0) {
                    engine.uploadFile(tasks, taskMonitor);
                } else if (LogUtil.DEBUG) {
                    LogUtil.e("uploadFile:" + tasks.size());
                }
            }
        } else {
            notifyException(l, new RequestException(ErrorCode.FILE_NOT_EXIST));
        }
    }

    @Override
    public void downloadFile(List<FileTransferTask> tasks, IFileTaskCallback l) {
        if (tasks == null) {
            return;
        }
        if (LogUtil.DEBUG) {
            LogUtil.d("downloadFile:" + tasks.size());
        }
        Iterator<FileTransferTask> it;
        IStorage engine = getEngine();
        // Added even when the list is empty; unlike uploadFile, an empty download sends no error.
        taskMonitor.addTasks(tasks, l);
        if (tasks.size() > 0) {
            it = tasks.iterator();
            while (it.hasNext()) {
                FileTransferTask task = it.next();
                File dir;
                // Each target's parent folder is created before the engine starts, so the engine
                // can write to it at once.
                dir = new File(task.getTarget()).getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
            synchronized (this) {
                engine.downloadFile(tasks, taskMonitor);
            }
        }

    }

    @Override
    public void getFileList(
            final String path,
            final String conditions,
            final String orderBy,
            final IStorageEngineCallback l) {
        // Marker null and limit -1 are passed on to the paged path unchanged.
        getFileListByPage(path, conditions, orderBy, null, -1, l);
    }

    @Override
    public void getFileMeta(final String path, boolean list, final IStorageEngineCallback l) {
        // Called only for its side effects: the account check and idle notify.
        getEngine();
        ContentResolver cr = context.getContentResolver();
        // A cached row answers at once on this thread, with any stored EXIF data added under
        // "exif_info"; only a cache miss asks the engine.
        CloudFile cf = StorageDBManager.queryCloudFile(cr, engineType, path);
        SimpleListener<MetaRes> ret = new EngineCallback.GetFileMetaCallback(l);
        if (cf != null) {
            MetaRes res = new MetaRes();
            res.commonFileInfo = cf;
            ExifInfo ei = StorageDBManager.queryExifInfo(cr, cf._id);
            if (ei != null) {
                cf.put("exif_info", ei);
            }
            ret.onComplete(res);
        } else {
            getEngine().getFileMeta(path, list, ret);
        }
    }

    @Override
    public void getFileListByPage(
            final String path,
            final String conditions,
            final String orderBy,
            final String marker,
            final int limit,
            final IStorageEngineCallback l) {
        getEngine();
        // When online, the remote page query also refreshes the cache. When offline, the cache is
        // listed and marker and limit are not used.
        if (isNetworkAvailable(context)) {
            LogUtil.d_tag("cloudALi", "queryRemoteFileList move is " + filesMoved);
            queryRemoteFileListByPage(path, conditions, orderBy, marker, limit, l);
        } else {
            LogUtil.d_tag("cloudALi", "StorageDBManager");
            StorageDBManager.listDirectory(context, engineType, path, conditions, orderBy,
                    new EngineCallback.GetFileListCallback(l) {

                        @Override
                        public void onComplete(ListInfoRes res) {
                            // A null cache result falls back to a full remote query, which runs
                            // without checking the network again.
                            if (res == null) {
                                queryRemoteFileList(path, conditions, orderBy, l);
                            } else {
                                super.onComplete(res);
                            }
                        }

                    });
        }
    }

    @Override
    public void getMediaStreamList(int mediaType, int page, int size, IStorageEngineCallback l) {
        // The integer media type is mapped through MediaType.valueOf.
        getEngine().getMediaStreamList(MediaType.valueOf(mediaType), page,
                size, new EngineCallback.GetStreamFileListCallback(l));
    }

    @Override
    public void thumbnail(final String path, final int thumbnailType, final int width, final int height, final IStorageEngineCallback l) {
        if (LogUtil.DEBUG) {
            LogUtil.d_tag("nubiaCloud_ALi_thumbnail", "thumbnail path=" + path + "&quality=" + thumbnailType + "&width=" + width + "&height=" + height);
        }
        getEngine().thumbnail(path, thumbnailType, width, height, new EngineCallback.ThumbnailCallback(l) {
            @Override
            public void onComplete(ThumbnailRes res) {
                // After the client gets the result, a non-null bitmap is stored by ThumbnailLoader
                // under engine type, path, type and requested size.
                super.onComplete(res);
                if (LogUtil.DEBUG) {
                    if (res != null && res.bitmap != null)
                        LogUtil.d("nubiaCloud_ALi_thumbnail", "thumbnail阿里回调 onComplete path=" + path + "&quality="
                                + thumbnailType + "&width=" + res.bitmap.getWidth() + "&height=" + res.bitmap.getHeight() + "&is " + res.toString());
                }
                // 保存缩略图到本地
                if (res != null && res.bitmap != null) {
                    ThumbnailLoader.saveThumbnail(context, engineType, path, thumbnailType, width, height, res.bitmap);
                }

            }
        });
    }

    /**
     * 账号变化时重置任务加载状态
     */
    private void resetTasksLoaded(String newAccountId) {
        // Only clears the flag; the next getFileTaskList or BAIDU_PCS getEngine restores tasks for
        // the new account.
        tasksLoaded = false;
    }

    private static boolean loggedOut = false;

    /**
     * Reads the factory's login state and does not depend on any manager instance.
     */
    public static boolean isEngineReady() {
        return EngineFactory.isALiLoggedIn();
    }

    StorageEngineType getEngineType() {
        return engineType;
    }

    @Override
    public void checkCloudFilesExit(List<String> fids, IStorageEngineCallback l) {
        // Passed straight to the engine; the local cache is not touched.
        getEngine().checkCloudFilesExit(fids, new EngineCallback.CheckCloudFilesExit(l));
    }

    @Override
    public void trashFiles(List<String> fids, IStorageEngineCallback l) {
        getEngine().trashFiles(fids, new EngineCallback.TrashFileCallback(l));
    }

    @Override
    public synchronized void deleteFiles(final List<String> fids, IStorageEngineCallback l) {
        // Throws NullPointerException for a null list before any engine call.
        fids.size();
        getEngine().deleteFiles(fids, new EngineCallback.DeleteFilesCallback(l) {

            @Override
            public void onComplete(SimpleRes res) {
                // Cached rows are deleted before the client is notified, so a list refresh in that
                // callback no longer sees them.
                StorageDBManager.deleteFiles(context, engineType, fids);
                super.onComplete(res);
            }

            @Override
            public void onException(int code, String message) {
                // For error code 31066 the cached rows are deleted as if the call had succeeded.
                if (code == 31066) {
                    StorageDBManager.deleteFiles(context, engineType, fids);
                }
                super.onException(code, message);
            }
        });
    }

    @Override
    public void makeDir(String path, IStorageEngineCallback l) {
        getEngine().makeDir(path, new EngineCallback.MakeDirCallback(l) {
            @Override
            public void onComplete(FileInfoRes res) {
                // The new folder's info is saved to the cache before the client hears of success.
                StorageDBManager.saveFileInfo(context, engineType, res.commonFileInfo);
                super.onComplete(res);
            }
        });
    }

    @Override
    public void addCloudDownloadTask(String savePath, String saveName, long fileSize, long fileSha, String downloadUrl, IStorageEngineCallback l) {
        getEngine().addCloudDownloadTask(savePath, saveName, fileSize, fileSha, downloadUrl, new EngineCallback.AddCloudDownloadTaskCallback(l));
    }

    @Override
    public void getCloudDownloadTaskList(int status, int page, int size, boolean desc, IStorageEngineCallback l) {
        getEngine().getCloudDownloadTaskList(status, page, size, desc,
                new EngineCallback.GetCloudDownloadListCallback(l));
    }

    @Override
    public void queryCloudDownloadTaskProgress(List<String> tasks, IStorageEngineCallback l) {
        getEngine().queryCloudDownloadTaskProgress(tasks,
                new EngineCallback.QueryCloudDownloadProgressCallback(l));
    }

    @Override
    public void queryCloudDownloadTaskStatus(List<String> tasks, IStorageEngineCallback l) {
        getEngine().queryCloudDownloadTaskStatus(tasks,
                new EngineCallback.QueryCloudDownloadStatusCallback(l));
    }

    @Override
    public void restoreFiles(List<String> fids, IStorageEngineCallback l) {
        getEngine().restoreFiles(fids, new EngineCallback.RestoreFileCallback(l));
    }

    @Override
    public void diffWithCursor(String cursor, IStorageEngineCallback l) {
        getEngine().diffWithCursor(cursor, new EngineCallback.DiffWithCursorCallback(l));
    }

    @Override
    public void deleteFilesByFiledId(List<String> fids, IStorageEngineCallback l) {
        // Uses the same callback type as deleteFiles but leaves the local cache untouched.
        getEngine().deleteFilesByFiledId(fids, new EngineCallback.DeleteFilesCallback(l));
    }

    @Override
    public void getFileListExByPage(String path, String order, String addAtr, String queryParms,
                                    String queryAdd, int limit, IStorageEngineCallback l) {
        // Results reach the client without being written to the local cache.
        getEngine().getFileListExByPage(path, order, addAtr, queryParms, queryAdd, limit, new EngineCallback.GetFileListCallback(l));
    }

    @Override
    public void loginPCS(AuthReq req, IStorageEngineCallback l) {
        StorageEngineType type = StorageEngineType.ALI_PCS;
    }

    @Override
    public int getStorageEngineVersion() {
        // A fixed value, the same for every engine type.
        return 10001;
    }

    @Override
    public void setupWithConfig(Bundle config, IStorageEngineSetupCallback callback) {
    }

    @Override
    public void getUserInfo(IStorageEngineCallback callback) {
        // Like the other delegating calls, goes through getEngine for the account check.
        this.getEngine().getUserInfo(new EngineCallback.UserInfoCallback(callback));
    }

    @Override
    public void getRecyclebinList(String path, int limit, IStorageEngineCallback l) {
        this.getEngine().getRecyclebinList(path, limit, new EngineCallback.GetRecyclebinListCallback(l));
    }

    @Override
    public void clearRecyclebin(IStorageEngineCallback l) {
        this.getEngine().clearRecyclebin(new EngineCallback.ClearRecyclebinCallback(l));
    }

}
