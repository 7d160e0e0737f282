/*
 * Downloads a batch of cloud files through the storage engine and blocks the calling thread until
 * a result exists for each distinct source, the engine reports an exception, or an hour passes.
 * Both public methods first collapse tasks that share a source and start the download with an
 * anonymous listener. They then wait on a private lock object that the listener notifies. The
 * listener passes every status to the IAttachCallback, adds JSON results for sources that ended to
 * a shared set, and updates attachment records through AttachmentDataUtil. The set is returned
 * after the storage is closed.
 */
package cn.dradaria.cloud.sync.attachment;

import android.content.Context;
import android.os.RemoteException;

import cn.dradaria.cloud.storage.common.CloudStorageFactory;
import cn.dradaria.cloud.storage.common.IStorage;
import cn.dradaria.cloud.storage.common.StorageEngineType;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.sync.common.attachment.AttachmentData;
import cn.dradaria.cloud.sync.common.attachment.IAttachCallback;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ParcelableJson;
import cn.dradaria.cloud.utils.ProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class AttachProgressListener {
    /**
     * Both methods get their IStorage for this one engine type from CloudStorageFactory.
     */
    private static final StorageEngineType storageEngine = StorageEngineType.NUBIA_PCS;

    /**
     * Keeps one task per source path: later tasks overwrite earlier ones in the map, so [a→x, b→y,
     * a→z] yields two tasks, and the one for a is a→z. The output follows HashMap iteration order,
     * not input order.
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
     * Returns only after the wait below ends, so it must not run on a thread that has to stay
     * responsive. Each result carries server id 0 and a null record key, because no AttachmentItem
     * is available here.
     */
    public static Set<ParcelableJson> downloadAttachments(final Context context, List<FileTransferTask> list,
            final int syncType, final IAttachCallback callback) {
        IStorage storage = CloudStorageFactory.get(context, storageEngine);
        List<FileTransferTask> uniqueData = uniqueBySource(list);
        // The number of distinct sources; the listener ends the wait once the result set reaches
        // this size.
        int count = uniqueData.size();
        // A one-element array lets the anonymous listener set the flag, since captured locals must
        // be effectively final. It is read and written only while holding lock.
        final boolean[] done = new boolean[1];
        if (LogUtil.DEBUG) {
            LogUtil.i("下载任务 count->" + count);
        }
        // Filled by the listener and returned to the caller; its size is the completion counter
        // compared against count.
        final Set<ParcelableJson> resultList = new HashSet<>();
        final Object lock = new Object();
        storage.downloadFile(uniqueData, new ProgressListener<FileTransferTask>() {
            @Override
            public void onStatus(int status, long process, long total, FileTransferTask data) {
                if (LogUtil.DEBUG) {
                    LogUtil.i("下载--onStatus--state=" + status + ",process=" + process + ",total=" + total + ",data.errorMessage="
                            + data.errorMessage + ",data.errorCode=" + data.errorCode);
                }
                // A failing callback or JSON conversion is only printed, so the switch below still
                // records the result.
                try {
                    callback.onStatus(status, process, total,
                            new AttachmentData(0, null, data.getSource(), data.getTarget()).toJson());
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                // 106 is a finished transfer; the other handled states end a task without a file
                switch (status) {
                    case FileTransferTask.STATE_TASK_DONE:
                        try {
                            resultList.add(
                                    new AttachmentData(0, null, data.getSource(), data.getTarget()).toJson());
                            // The record is looked up by the source (cloud) path with no item
                            // attached, so only the flags passed here are applied.
                            AttachmentDataUtil.updateByCloudPath(context.getContentResolver(),
                                    data.getSource(), syncType, null, false, false, false,
                                    false);
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                        break;
                    case FileTransferTask.STATE_TASK_CANCELLED:
                    case FileTransferTask.STATE_TASK_REMOVE:
                        // A cancelled or removed task still counts as finished; its null target
                        // lets the caller see that no local file was produced.
                        try {
                            resultList.add(
                                    new AttachmentData(0, null, data.getSource(), null).toJson());
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                        break;
                    case FileTransferTask.STATE_TASK_FAILED:
                        // A failure with error code 39004 adds no result, so that source never
                        // counts toward count. The wait then ends only on an exception or the
                        // timeout.
                        if (data.errorCode != 39004) {
                            try {
                                resultList.add(
                                        new AttachmentData(0, null, data.getSource(), null).toJson());
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                        break;
                }
                if (LogUtil.DEBUG) {
                    LogUtil.i("resultList.size() ==" + resultList.size());
                }
                // The check runs after every status, so the waiter is released on the status that
                // adds the last missing result.
                if (resultList.size() == count) {
                    synchronized (lock) {
                        done[0] = true;
                        lock.notifyAll();
                    }
                }
            }

            @Override
            public void onException(int err_code, String err_info) {
                // Any engine exception releases the waiter at once, however many results are still
                // missing; the partial set is returned.
                synchronized (lock) {
                    done[0] = true;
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
                // Waits up to 3600000 ms (one hour) in total. After a wake-up without done set,
                // left is recomputed from the fixed deadline: for example, a wake-up at 1000 s
                // leaves 2600000 ms for the next wait. The wait never restarts the full hour.
                long deadline = System.currentTimeMillis() + 3600000L;
                long left = 3600000L;
                while (!done[0] && left > 0) {
                    lock.wait(left);
                    left = deadline - System.currentTimeMillis();
                }
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            // Restores the interrupt flag for callers, then falls through to close the storage and
            // return whatever results were collected.
            Thread.currentThread().interrupt();
        }
        storage.close();
        return resultList;
    }
    /**
     * Same flow as downloadAttachments, but each result and record update takes its server id,
     * record key, cloud path and sync type from the AttachmentItem mapped to the task's source.
     */
    public static Set<ParcelableJson> downloadAttachmentsWithItems(final Context context, List<FileTransferTask> list,
            final IAttachCallback callback, final Map<String, AttachmentItem> items) {
        IStorage storage = CloudStorageFactory.get(context, storageEngine);
        List<FileTransferTask> uniqueData = uniqueBySource(list);
        int count = uniqueData.size();
        final boolean[] done = new boolean[1];
        if (LogUtil.DEBUG) {
            LogUtil.i("下载任务 count->" + count);
        }
        final Set<ParcelableJson> resultList = new HashSet<>();
        final Object lock = new Object();
        storage.downloadFile(uniqueData, new ProgressListener<FileTransferTask>() {
            @Override
            public void onStatus(int status, long process, long total, FileTransferTask data) {
                // The map is keyed by source path and needs an entry for every source in the list,
                // because item is dereferenced without a check below.
                AttachmentItem item = items.get(data.getSource());
                if (LogUtil.DEBUG) {
                    LogUtil.i("下载--onStatus--state=" + status + ",process=" + process + ",total=" + total + ",data.errorMessage="
                            + data.errorMessage + ",data.errorCode=" + data.errorCode);
                }
                try {
                    callback.onStatus(status, process, total,
                            new AttachmentData(item.getServerId(), item.getRecordKey(), data.getSource(), data.getTarget()).toJson());
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                // 106 is a finished transfer; the other handled states end a task without a file
                switch (status) {
                    case FileTransferTask.STATE_TASK_DONE:
                        try {
                            resultList.add(
                                    new AttachmentData(item.getServerId(), item.getRecordKey(), data.getSource(), data.getTarget()).toJson());
                            // The downloaded target is stored as the item's cache path before the
                            // update, so the record written by cloud path points at the new local
                            // file.
                            item.setCachePath(data.getTarget());
                            AttachmentDataUtil.updateByCloudPath(context.getContentResolver(),
                                    item.getCloudPath(), item.getSyncType(), item, false, false, false, false);
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                        break;
                    case FileTransferTask.STATE_TASK_CANCELLED:
                    case FileTransferTask.STATE_TASK_REMOVE:
                        try {
                            resultList.add(
                                    new AttachmentData(item.getServerId(), item.getRecordKey(), data.getSource(), null).toJson());
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                        break;
                    case FileTransferTask.STATE_TASK_FAILED:
                        if (data.errorCode != 39004) {
                            try {
                                resultList.add(
                                        new AttachmentData(item.getServerId(), item.getRecordKey(), data.getSource(), null).toJson());
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                        break;
                }
                if (LogUtil.DEBUG) {
                    LogUtil.i("resultList.size() ==" + resultList.size());
                }
                // Completion is counted over distinct sources, as in downloadAttachments.
                if (resultList.size() == count) {
                    synchronized (lock) {
                        done[0] = true;
                        lock.notifyAll();
                    }
                }
            }

            @Override
            public void onException(int err_code, String err_info) {
                synchronized (lock) {
                    done[0] = true;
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
                long deadline = System.currentTimeMillis() + 3600000L;
                long left = 3600000L;
                while (!done[0] && left > 0) {
                    lock.wait(left);
                    left = deadline - System.currentTimeMillis();
                }
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            Thread.currentThread().interrupt();
        }
        storage.close();
        return resultList;
    }
}
