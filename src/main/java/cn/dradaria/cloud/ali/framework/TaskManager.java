/*
 * Process-wide registry for cloud transfer work. It holds the live ALiTask objects keyed by
 * getKey, listener sets waiting on a folder refresh, and the application Context. It also turns
 * SDK TobPhotoOds records and transfer statuses into the app's FileInfo and FileTransferTask state
 * codes. Bulk pause, cancel, resume and restore calls go to the SDK's TobUploadTask and
 * TobDownloadTask static methods, except that resuming ALL walks the registered tasks instead.
 * UploadHelper locks waitLock while it checks and fills the task map, and reads the Context stored
 * by initContext when it replays queued uploads, so initContext has to run before that happens.
 */
package cn.dradaria.cloud.ali.framework;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.cloud.ali.http.request.SingleDownTaskRequest;
import cn.dradaria.cloud.ali.http.request.SingleUpTaskRequest;
import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.ali.provider.TransferInfo;
import cn.dradaria.cloud.ali.task.ALiTask;
import cn.dradaria.cloud.storage.common.FileTaskType;
import cn.dradaria.cloud.storage.common.MediaType;
import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ProgressListener;
import cn.dradaria.cloud.utils.SimpleListener;

import com.dranotec.sdk.photoods.model.TobPhotoOds;
import com.dranotec.sdk.transfer.TobDownloadTask;
import com.dranotec.sdk.transfer.TobTransferTask;
import com.dranotec.sdk.transfer.TobUploadTask;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public enum TaskManager {
    INSTANCE;
    public static final String TAG = TaskManager.class.getSimpleName();
    /**
     * Set by initContext and read through getContext; it is null until initContext runs.
     */
    public Context mContext;
    /**
     * Shared monitor that UploadHelper.startUpload holds while it checks for duplicates and
     * registers tasks, so one batch's check-and-register is not interleaved with another's.
     */
    public static Object waitLock = new Object();
    /**
     * Values returned by getFileType; FILE is also its fallback for any unrecognized type string.
     */
    public static final int FILE = 0;
    public static final int FOLDER = 1;
    public static final int SYSTEMFOLER = 2;
    private static final String PHOTO_ODS_TYPE_FILE = "file";
    private static final String PHOTO_ODS_TYPE_FOLDER = "folder";
    private static final String PHOTO_ODS_TYPE_SYSTEM_FOLDER = "systemFolder";
    public static int sIncreaseTaskId = 1;
    /**
     * key is the value of getKey(task)
     */
    Map<String, ALiTask<?>> mTaskMap = new ConcurrentHashMap<>();
    /**
     * Listener sets keyed by a caller-chosen reference. It is a plain HashMap, so every access
     * here goes through a synchronized block on the map itself.
     */
    Map<String, Set<SimpleListener<ListInfoRes>>> mRefreshMap = new HashMap<>();

    /**
     * A null listener is ignored, and the set for a reference is created on first use. Adding the
     * same listener twice keeps one copy because the set is a HashSet.
     */
    public synchronized void addRefresh(String reference, SimpleListener<ListInfoRes> listener) {
        synchronized (mRefreshMap) {
            if (listener != null) {
                LogUtil.d_tag(TAG, "add lisener:" + listener);
                Set<SimpleListener<ListInfoRes>> simpleListeners = mRefreshMap.get(reference);
                if (simpleListeners == null) {
                    simpleListeners = new HashSet<>();
                    mRefreshMap.put(reference, simpleListeners);
                }
                simpleListeners.add(listener);
            }
        }
    }

    /**
     * Detaches and returns the whole listener set so the caller can notify each listener once;
     * returns null when nothing was registered for the reference.
     */
    public Set<SimpleListener<ListInfoRes>> removeRefresh(String reference) {
        synchronized (mRefreshMap) {
            return mRefreshMap.remove(reference);
        }
    }

    public boolean isRefreshExist(String reference) {
        synchronized (mRefreshMap) {
            return mRefreshMap.containsKey(reference);
        }
    }

    /**
     * Two tasks with the same key are treated as the same transfer by contain, getTask and
     * removeTask.
     */
    public String getKey(FileTransferTask task) {
        String key = null;
        // upload tasks (types 1 and 3) are keyed by target folder plus source
        if (task.getType() == FileTransferTask.TYPE_TASK_UPLOAD
                || task.getType() == FileTransferTask.TYPE_TASK_UPLOAD_NO_SHOW_Notification) {
            // The target's parent and the source are concatenated with no separator, so the same
            // local file uploaded into the same cloud folder always maps to one key; downloads key
            // on the target alone.
            key = FileUtil.getParent(task.getTarget()) + task.getSource();
        } else {
            key = task.getTarget();
        }
        return key;
    }

    public ALiTask<?> getTask(String key) {
        return mTaskMap.get(key);
    }

    public synchronized void addTask(String key, ALiTask<?> task) {
        mTaskMap.put(key, task);
    }

    public void removeTask(String key) {
        mTaskMap.remove(key);
    }

    public ALiTask<?> getTask(FileTransferTask task) {
        return getTask(getKey(task));
    }

    public boolean contain(FileTransferTask task) {
        return mTaskMap.containsKey(getKey(task));
    }

    public synchronized void removeTask(FileTransferTask task) {
        mTaskMap.remove(getKey(task));
    }

    public synchronized void clear() {
        mTaskMap.clear();
    }



    /**
     * Registers under the key of the wrapped FileTransferTask, so a later addTask with an equal
     * key replaces this entry.
     */
    public void addTask(ALiTask<?> task) {
        addTask(getKey(task.getOriginTask()), task);
    }


    public Context getContext() {
        return mContext;
    }

    public void initContext(Context mContext) {
        this.mContext = mContext;
    }
    /**
     * ALL resumes each ALiTask in the map, skipping nulls, while DOWNLOAD and UPLOAD hand the
     * whole job to the SDK's resumeAll; any other enum value does nothing.
     */
    public static void restartAllTask(FileTaskType fileTaskType, ProgressListener<FileTransferTask> l) {
        switch (fileTaskType) {
            case ALL:
                for (ALiTask<?> task : INSTANCE.mTaskMap.values()) {
                    if (task != null) {
                        task.resume();
                    }
                }
                break;
            case DOWNLOAD:
                TobDownloadTask.resumeAll();
                break;
            case UPLOAD:
                TobUploadTask.resumeAll();
                break;
            default:
                break;
        }
    }
    /**
     * Builds a FileInfo from an SDK record without any local-file lookup. A null name or MD5
     * becomes an empty string, so consumers never see null there.
     */
    public static FileInfo getFileInfo(TobPhotoOds ods) {
        FileInfo info = new FileInfo();
        // Integer division truncates, so a value of 1999 becomes 1.
        info.cTime = ods.getCreateTime() / (long) 1000;
        info.mTime = ods.getModifyTime() / (long) 1000;
        if (ods.getPhotoOdsName() == null) {
            info.displayName = "";
        } else {
            info.displayName = ods.getPhotoOdsName();
        }
        info.size = ods.getPhotoOdsSize();
        info.hasSubFolder = ods.getHasSubFolder();
        if (ods.getPhotoOdsMD5() == null) {
            info.blockList = "";
        } else {
            info.blockList = ods.getPhotoOdsMD5();
        }
        // getMediaType always returns UNKNOWN, so records converted here carry no media type;
        // getFileInfoByLocalPath overrides it from the category.
        info.mediaType = TaskManager.getMediaType(ods.getPhotoOdsType());
        info.path = ods.getServerPath();
        // Both FOLDER and SYSTEMFOLER count as directories; only FILE, or an unrecognized type,
        // gives isDir false.
        if (getFileType(ods.getPhotoOdsType()) == FILE) {
            info.isDir = false;
        } else {
            info.isDir = true;
        }
        return info;
    }

    public static FileInfo getFileInfoByLocalPath(Context context, TobPhotoOds ods) {
        return getFileInfoByLocalPath(context, ods, null, null);
    }
    /**
     * Works like getFileInfo, but a null server path becomes an empty string, and it also tries to
     * attach the local copy of the file. A caller converting many records can pass two prebuilt
     * server-path-to-local-path maps instead of having TransferInfo queried for each record. Both
     * maps must be non-null to be used.
     */
    public static FileInfo getFileInfoByLocalPath(Context context, TobPhotoOds ods,
                                                  Map<String, String> sourceTaskPathMap, Map<String, String> targetTaskPathMap) {
        FileInfo info = new FileInfo();
        info.cTime = ods.getCreateTime() / (long) 1000;
        info.mTime = ods.getModifyTime() / (long) 1000;
        if (ods.getPhotoOdsName() == null) {
            info.displayName = "";
        } else {
            info.displayName = ods.getPhotoOdsName();
        }
        info.size = ods.getPhotoOdsSize();
        info.hasSubFolder = ods.getHasSubFolder();
        if (ods.getPhotoOdsMD5() == null) {
            info.blockList = "";
        } else {
            info.blockList = ods.getPhotoOdsMD5();
        }
        info.mediaType = TaskManager.getMediaType(ods.getPhotoOdsType());
        String serverPath = ods.getServerPath();
        if (serverPath == null) {
            info.path = "";
        } else {
            info.path = serverPath;
        }
        if (getFileType(ods.getPhotoOdsType()) == FILE) {
            info.isDir = false;
        } else {
            info.isDir = true;
        }

        String localPath = null;
        if (serverPath != null && context != null) {
            if (sourceTaskPathMap != null && targetTaskPathMap != null) {
                // A match as a task source wins over a match as a task target.
                if (sourceTaskPathMap.containsKey(serverPath)) {
                    localPath = sourceTaskPathMap.get(serverPath);
                } else if (targetTaskPathMap.containsKey(serverPath)) {
                    localPath = targetTaskPathMap.get(serverPath);
                }
            } else {
                // Without both maps, the transfer records are queried in the same order: by source
                // first, then by target.
                FileTransferTask task = TransferInfo.getFileTransferTaskBySource(context, serverPath);
                if (task != null) {
                    localPath = task.getLocalPath();
                } else {
                    task = TransferInfo.getFileTransferTaskByTarget(context, serverPath);
                    if (task != null) {
                        localPath = task.getLocalPath();
                    }
                }
            }
            if (localPath != null) {
                File dirFile = new File(localPath);
                // info.localPath is set only when the path names an existing non-directory, so a
                // deleted file or a folder path leaves it unset.
                if (!dirFile.isDirectory() && dirFile.exists()) {
                    info.localPath = localPath;
                }
            }
        }

        // An empty category keeps the UNKNOWN from getMediaType, and any non-empty category
        // outside the six known words also gives UNKNOWN.
        if (!TextUtils.isEmpty(ods.getCategory())) {
            if ("image".equals(ods.getCategory())) {
                info.mediaType = MediaType.IMAGE;
            } else if ("video".equals(ods.getCategory())) {
                info.mediaType = MediaType.VIDEO;
            } else if ("audio".equals(ods.getCategory())) {
                info.mediaType = MediaType.AUDIO;
            } else if ("doc".equals(ods.getCategory())) {
                info.mediaType = MediaType.DOC;
            } else if ("app".equals(ods.getCategory())) {
                info.mediaType = MediaType.APP;
            } else if ("zip".equals(ods.getCategory())) {
                info.mediaType = MediaType.ZIP;
            } else {
                info.mediaType = MediaType.UNKNOWN;
            }
        }

        return info;
    }

    public static MediaType getMediaType(String contentType) {
        return MediaType.UNKNOWN;
    }

    /**
     * photoOdsType must not be null, since equals is called on it. Any string other than the three
     * known ones maps to FILE.
     */
    public static int getFileType(String photoOdsType) {
        int fileType = FILE;
        if (photoOdsType.equals(PHOTO_ODS_TYPE_FILE)) {
            fileType = FILE;
        } else if (photoOdsType.equals(PHOTO_ODS_TYPE_FOLDER)) {
            fileType = FOLDER;
        } else if (photoOdsType.equals(PHOTO_ODS_TYPE_SYSTEM_FOLDER)) {
            fileType = SYSTEMFOLER;
        }
        return fileType;
    }

    /**
     * Any SDK status without its own case maps to STATE_TASK_FAILED.
     */
    public int getTransferState(TobTransferTask.TransferStatus transferStatus) {
        int transState = FileTransferTask.STATE_TASK_FAILED;
        switch (transferStatus) {
            case STATUS_INIT:
                transState = FileTransferTask.STATE_TASK_CREATE;
                break;
            case STATUS_PAUSED:
                transState = FileTransferTask.STATE_TASK_PAUSE;
                break;
            case STATUS_TRANSFERING:
                transState = FileTransferTask.STATE_TASK_RUNNING;
                break;
            case STATUS_WAITING:
                transState = FileTransferTask.STATE_TASK_PENDING;
                break;
            case STATUS_COMPLETED:
                transState = FileTransferTask.STATE_TASK_DONE;
                break;
            case STATUS_CANCELLD:
                transState = FileTransferTask.STATE_TASK_CANCELLED;
                break;
            default:
                transState = FileTransferTask.STATE_TASK_FAILED;
                break;
        }
        LogUtil.d_tag(TAG, " getTransferState status is " + transferStatus + " type is " + transState);
        return transState;
    }


    /**
     * Cancels through the SDK only; entries in mTaskMap stay until they are removed by key.
     */
    public static void removeAllTask(FileTaskType type, ProgressListener<FileTransferTask> l) {

        switch (type) {
            case ALL:
                TobUploadTask.cancelAll();
                TobDownloadTask.cancelAll();
                break;
            case DOWNLOAD:
                TobDownloadTask.cancelAll();
                break;
            case UPLOAD:
                TobUploadTask.cancelAll();
                break;
            default:
                break;
        }
    }

    /**
     * Forwards to the SDK's pauseAll; the registered ALiTask objects are not visited.
     */
    public static void pauseAllTask(FileTaskType type, ProgressListener<FileTransferTask> l) {
        switch (type) {
            case ALL:
                TobUploadTask.pauseAll();
                TobDownloadTask.pauseAll();
                break;
            case DOWNLOAD:
                TobDownloadTask.pauseAll();
                break;
            case UPLOAD:
                TobUploadTask.pauseAll();
                break;
            default:
                break;
        }
    }

    public static void restoreTask() {
        TobDownloadTask.restoreTask();
        TobUploadTask.restoreTask();
    }

    /**
     * Only codes 103 and 110 are copied onto the task; any other code leaves the task's error code
     * unchanged.
     */
    public void setErrorCode(int error, FileTransferTask task) {
        switch (error) {
            case 103:
                task.setErrorCode(error);
                break;
            case 110:
                task.setErrorCode(error);
                break;
            default:
                break;

        }
    }
    /**
     * Looks up the SDK task for one transfer by building a request that reports back through
     * iFileOper. Only TYPE_TASK_UPLOAD and TYPE_TASK_DOWNLOAD are handled, so any other type,
     * including the no-notification upload type, does nothing.
     */
    public static void getTask(Context context, FileTransferTask task, IFileOper<ALiTask<?>> iFileOper) {
        switch (task.getType()) {
            case FileTransferTask.TYPE_TASK_UPLOAD:
                TobUploadTask.getUploadTasks(SingleUpTaskRequest.newRequest(context, iFileOper, task));
                break;
            case FileTransferTask.TYPE_TASK_DOWNLOAD:
                TobDownloadTask.getDownloadTasks(context, SingleDownTaskRequest.newRequest(context, iFileOper, task));
                break;
            default:
                break;
        }
    }

}
