/*
 * Transfers attachment files between local cache paths and cloud paths and reports whether every
 * file in the batch succeeded. The public methods build one transfer task per AttachmentItem,
 * index the items by the task's source path, and pass both to a private helper. Each helper starts
 * the transfer, blocks on a lock until the listener has counted each distinct source as finished
 * or an exception arrives, then closes the storage. Successful transfers write the new path back
 * to the item and its database record. Items whose file is gone are removed from the database when
 * the failure or the sync type calls for it.
 */
package cn.dradaria.cloud.sync.attachment;

import android.content.Context;

import cn.dradaria.cloud.storage.common.CloudStorageFactory;
import cn.dradaria.cloud.storage.common.IStorage;
import cn.dradaria.cloud.storage.common.StorageEngineType;
import cn.dradaria.cloud.storage.common.bean.DownloadFileTask;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.UploadFileTask;
import cn.dradaria.cloud.sync.framework.SyncException;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AttachServerOper {

    /**
     * Both transfer helpers get their IStorage for this one engine type.
     */
    private static final StorageEngineType storageEngine = StorageEngineType.NUBIA_PCS;

    /**
     * @param list 任务
     * @param context context
     * @return 是否成功
     */
    private static boolean downloadAndWait(List<FileTransferTask> list, final Context context,
            final Map<String, AttachmentItem> items, final int syncType) {
        // Returns true only if every distinct source finished with STATE_TASK_DONE. An empty list
        // returns true at once, after closing the storage.
        IStorage storage = CloudStorageFactory.get(context, storageEngine);
        List<FileTransferTask> uniqueData = uniqueBySource(list);
        int count = uniqueData.size();
        if (LogUtil.DEBUG) {
            LogUtil.i("下载任务 count->" + count);
        }
        if (count < 1) {
            storage.close();
            return true;
        }

        // doneItems counts sources that have ended in any counted way, while successItems counts
        // only completed downloads. The first releases the waiter and the second decides the
        // return value.
        final Set<String> successItems = new HashSet<>();
        final Set<String> doneItems = new HashSet<>();

        final Object lock = new Object();

        storage.downloadFile(uniqueData, new ProgressListener<FileTransferTask>() {
            @Override
            public void onStatus(int status, long process, long total, FileTransferTask data) {
                if (LogUtil.DEBUG) {
                    LogUtil.e("下载--onStatus--state=" + status + ",process=" + process + ",total=" + total + ",data.errorMessage="
                            + data.errorMessage + ",data.errorCode=" + data.errorCode);
                }
                // 106 is a finished transfer; the other handled states end a task without a file
                switch (status) {
                    case FileTransferTask.STATE_TASK_DONE:
                        doneItems.add(data.getSource());
                        successItems.add(data.getSource());
                        // items is keyed by cloud path, the download's source, so the lookup finds
                        // the item built in downloadServerAttachments.
                        AttachmentItem item = items.get(data.getSource());
                        item.setCachePath(data.getTarget());
                        AttachmentDataUtil.updateByCloudPath(context.getContentResolver(), item.getCloudPath(),
                                item.getSyncType(), item, false, false, false, true);
                        break;
                    case FileTransferTask.STATE_TASK_CANCELLED:
                        doneItems.add(data.getSource());
                        break;
                    case FileTransferTask.STATE_TASK_REMOVE:
                        doneItems.add(data.getSource());
                        break;
                    case FileTransferTask.STATE_TASK_FAILED:
                        // A failure with error code 39004 is not counted as done, so such a source
                        // keeps the waiter blocked until an exception or the timeout.
                        if (data.errorCode != 39004) {
                            doneItems.add(data.getSource());
                            // When the message says the cloud file is missing, the local record is
                            // deleted by server id, record key and sync type, so it is not
                            // requested again.
                            if (data.getMessage().equals("file not exist")) {
                                AttachmentItem item2 = items.get(data.getSource());
                                AttachmentDataUtil.deleteByServerIdAndKey(context.getContentResolver(), item2.getServerId(),
                                        item2.getRecordKey(), item2.getSyncType());
                            }
                        }
                        break;
                }
                if (LogUtil.DEBUG) {
                    LogUtil.i("doneItems.size() ==" + doneItems.size());
                }
                // The lock is taken before notifying, so the waiter, which checks doneItems under
                // the same lock, cannot miss this wake-up.
                if (doneItems.size() == count) {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            }

            @Override
            public void onException(int err_code, String err_info) {
                // An engine exception wakes the waiter early. The result is then true only if
                // successItems already matches count.
                synchronized (lock) {
                    lock.notifyAll();
                }
                if (LogUtil.DEBUG) {
                    LogUtil.e("attachDownload--onException--errorCode=" + err_code + ",errorMsg=" + err_info);
                }

            }

            @Override
            public long progressInterval() {
                return 0;
            }
        });
        try {
            synchronized (lock) {
                // syncType 1 waits at most 1800000 ms (30 minutes) and syncType 2 at most 3600000
                // ms (one hour). Any other value does not wait. The size check under the lock
                // skips the wait when everything ended before the lock was taken.
                if (syncType == 1 && doneItems.size() < count) {
                    lock.wait(1800000L);
                }
                if (syncType == 2 && doneItems.size() < count) {
                    lock.wait(3600000L);
                }
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            Thread.currentThread().interrupt();
        }
        storage.close();
        if (LogUtil.DEBUG) {
            LogUtil.d("文件下载完成");
        }
        return successItems.size() == count;
    }

    /**
     * Mirrors downloadAndWait for uploads: it returns true only if each distinct local source was
     * uploaded, and true for an empty list.
     */
    private static boolean uploadAndWait(List<FileTransferTask> list, final Context context, final Map<String, AttachmentItem> items, final int syncType) {
        IStorage storage = CloudStorageFactory.get(context, storageEngine);

        final Object lock = new Object();

        List<FileTransferTask> uniqueData = uniqueBySource(list);
        int count = uniqueData.size();
        if (LogUtil.DEBUG) {
            LogUtil.i("上传任务 count->" + count);
        }
        if (count < 1) {
            storage.close();
            return true;
        }
        final Set<String> successItems = new HashSet<>();
        final Set<String> doneItems = new HashSet<>();

        storage.uploadFile(uniqueData, new ProgressListener<FileTransferTask>() {
            @Override
            public void onStatus(int status, long process, long total, FileTransferTask data) {
                if (LogUtil.DEBUG) {
                    LogUtil.e("onStatus--state=" + status + ",process=" + process + ",total=" + total + ",data.errorMessage="
                            + data.errorMessage + ",data.errorCode=" + data.errorCode);
                }
                // 106 is a finished transfer; the other handled states end a task without a file
                switch (status) {
                    case FileTransferTask.STATE_TASK_DONE:
                        successItems.add(data.getSource());
                        doneItems.add(data.getSource());
                        // items is keyed by local cache path, the upload's source.
                        AttachmentItem item = items.get(data.getSource());
                        // The item takes the cloud path and fs id from the finished task before
                        // its record is updated.
                        item.setCloudPath(data.getCloudPath());
                        try {
                            // If fsId is not a decimal long, the exception is printed and the item
                            // keeps its previous fs id; the upload still counts as successful.
                            item.setFsId(Long.parseLong(data.fileInfo.fsId));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // The record is found by cache path. syncType 1 sets the third flag to
                        // true and syncType 2 leaves all flags false; other sync types update
                        // nothing.
                        if (syncType == 1) {
                            AttachmentDataUtil.updateByCachePath(context.getContentResolver(), item.getCachePath(),
                                    item.getSyncType(), item, false, false, true, false);
                        }
                        if (syncType == 2) {
                            AttachmentDataUtil.updateByCachePath(context.getContentResolver(), item.getCachePath(),
                                    item.getSyncType(), item, false, false, false, false);
                        }
                        // The local source file is deleted only after a successful upload and the
                        // record update.
                        FileUtils.deleteFile(data.getSource());
                        break;
                    case FileTransferTask.STATE_TASK_CANCELLED:
                        doneItems.add(data.getSource());
                        break;
                    case FileTransferTask.STATE_TASK_REMOVE:
                        doneItems.add(data.getSource());
                        break;
                    case FileTransferTask.STATE_TASK_FAILED:
                        // A failure with error code 39005 is not counted as done, so it keeps the
                        // waiter blocked until an exception or the timeout.
                        if (data.errorCode != 39005) {
                            doneItems.add(data.getSource());
                        }
                        break;
                }
                if (LogUtil.DEBUG) {
                    LogUtil.i("doneItems.size() ==" + doneItems.size());
                }
                if (doneItems.size() == count) {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            }

            @Override
            public void onException(int err_code, String err_info) {
                synchronized (lock) {
                    lock.notifyAll();
                }
                if (LogUtil.DEBUG) {
                    LogUtil.e("attachUpload--onException--errorCode=" + err_code + ",errorMsg=" + err_info);
                }

            }

            @Override
            public long progressInterval() {
                return 0;
            }

        });

        try {
            synchronized (lock) {
                // The same per-syncType limits as the download wait: 30 minutes for 1, one hour
                // for 2, none otherwise.
                if (syncType == 1 && doneItems.size() < count) {
                    lock.wait(1800000L);
                }
                if (syncType == 2 && doneItems.size() < count) {
                    lock.wait(3600000L);
                }
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            Thread.currentThread().interrupt();
        }
        storage.close();
        if (LogUtil.DEBUG) {
            LogUtil.d("文件上传完成");
        }
        return successItems.size() == count;
    }

    /**
     * @param attachmentDir 下载到指定目录
     * @param context context
     */
    public static boolean downloadServerAttachments(Context context, String attachmentDir, List<AttachmentItem> items, int syncType) throws SyncException {
        // A null or empty list returns true without starting any transfer.
        if (items != null && items.size() > 0) {
            if (LogUtil.DEBUG) {
                LogUtil.d("从服务器下载的文件有几个--" + items.size());
            }
            List<FileTransferTask> list = new ArrayList<FileTransferTask>();
            // Keyed by cloud path. If two items share a path, the later one wins, matching the
            // later-wins rule of uniqueBySource.
            Map<String, AttachmentItem> itemMap = new HashMap<String, AttachmentItem>();
            for (AttachmentItem attachmentItem : items) {
                if (LogUtil.DEBUG) {
                    LogUtil.e("serverId==" + attachmentItem.getServerId() + ",attachmentItem.getmCloudPath()==" + attachmentItem.getCloudPath());
                }
                // 待下载--云端路径名
                String cPath = attachmentItem.getCloudPath();
                itemMap.put(cPath, attachmentItem);
                // 目标路径名文件名
                String target = attachmentDir + cPath.substring(cPath.lastIndexOf("/"));
                if (LogUtil.DEBUG) {
                    LogUtil.e("download serverId==" + attachmentItem.getServerId() + ",target==" + target);
                }
                list.add(new DownloadFileTask(cPath, target, false, FileTransferTask.UpDownloadPolicy.OTHER));
            }
            return downloadAndWait(list, context, itemMap, syncType);
        } else {
            if (LogUtil.DEBUG) {
                LogUtil.d("本次同步没有附件需要下载，但也要检查是否有附件信息下发");
            }
        }
        return true;
    }

    /**
     * Same de-duplication as in AttachProgressListener: one task per source, later tasks win, and
     * order follows the HashMap.
     */
    private static List<FileTransferTask> uniqueBySource(List<FileTransferTask> attachList) {
        Map<String, FileTransferTask> map = new HashMap<>();
        for (FileTransferTask task : attachList) {
            map.put(task.getSource(), task);
        }
        List<FileTransferTask> unique = new ArrayList<>();
        for (FileTransferTask val : map.values()) {
            unique.add(val);
        }
        return unique;
    }

    /**
     * Returns true when the list is null or empty, or when every item is skipped for a missing
     * file, because the helper returns true for an empty task list.
     */
    public static boolean uploadLocalAttachments(List<AttachmentItem> items, Context context, int syncType) throws SyncException {
        if (items != null && items.size() > 0) {
            List<FileTransferTask> list = new ArrayList<FileTransferTask>();
            Map<String, AttachmentItem> itemMap = new HashMap<String, AttachmentItem>();
            for (AttachmentItem attachmentItem : items) {
                if (LogUtil.DEBUG) {
                    LogUtil.e("serverId==" + attachmentItem.getServerId() + ",attachmentItem.getmCachePath()==" + attachmentItem.getCachePath());
                }
                // 待上传--本地缓存路径名
                String source = attachmentItem.getCachePath();
                // An item whose cached file no longer exists is left out of the upload. With
                // syncType 1 its record is also deleted; with other types the record stays.
                if (!new File(source).exists()) {
                    if (syncType == 1) {
                        AttachmentDataUtil.deleteByServerIdAndKey(context.getContentResolver(), attachmentItem.getServerId(),
                                attachmentItem.getRecordKey(), attachmentItem.getSyncType());
                    }
                    continue;
                }
                itemMap.put(source, attachmentItem);
                // 目标路径名云端路径名
                String target = "/apps/nubia_cloud" + source.substring(source.lastIndexOf("/"));
                if (LogUtil.DEBUG) {
                    LogUtil.e("upload serverId==" + attachmentItem.getServerId() + ",target==" + target);
                }
                list.add(new UploadFileTask(source, target, false, FileTransferTask.UpDownloadPolicy.OTHER));
            }
            // The helper de-duplicates by local source and reports success only if each remaining
            // file was uploaded.
            return uploadAndWait(list, context, itemMap, syncType);
        } else {
            if (LogUtil.DEBUG) {
                LogUtil.d("本次同步没有附件上传，但也要检查是否有附件信息上传");
            }
        }
        return true;
    }

}
