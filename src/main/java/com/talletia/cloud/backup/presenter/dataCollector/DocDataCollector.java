/*
 * Gathers document files from ASDocumentProvider on a thread-pool AsyncTask and keeps the ones
 * that need uploading. A document is skipped when its path is empty or contains "log" or "Log",
 * when its size is zero or less, or when findServerItem finds a server copy that isFileModified
 * reports as unchanged. Kept items go into the inherited items list. needSpace grows by each kept
 * item's size minus the size of its server copy, if it has one.
 */
package com.talletia.cloud.backup.presenter.dataCollector;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.provide.ASDocumentProvider;
import com.braranor.weshare.activity.select.CPFileItem;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DocDataCollector extends BaseDataCollector {
    private ASDocumentProvider documentProvider;

    public DocDataCollector(Context context, CollectCallback collectCallback) {
        super(context, collectCallback);
        this.documentProvider = new ASDocumentProvider(this.context);
    }

    @Override
    public void startCollect() {
        // A new task is made on each call because an AsyncTask instance can be executed only once;
        // collectTask holds the latest one.
        collectTask = new DocCollectTask();
        synchronized (this) {
            // THREAD_POOL_EXECUTOR runs this task alongside other AsyncTasks instead of queuing it
            // on the default serial executor.
            collectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    protected class DocCollectTask extends BaseCollectTask {
        @Override
        protected ArrayList<CPFileItem> doInBackground(Void... params) {
            super.doInBackground(params);
            int ignoreCount = 0;
            // A null or empty list skips the loop, and the task returns items as they already
            // stand.
            List<ASDocumentProvider.ASDocumentInfo> fileList = documentProvider.getDocumentList(true);
            if (fileList != null && fileList.size() > 0) {
                for (ASDocumentProvider.ASDocumentInfo info : fileList) {
                    String path = info.path;
                    //通过file名称有包含过滤
                    if (!TextUtils.isEmpty(path) && !path.contains("log") && !path.contains("Log")) {
                        CPFileItem item = new CPFileItem();
                        item.name = info.title;
                        item.path = info.path;
                        // Documents of zero or negative size are logged and dropped before the
                        // file system is touched.
                        if (info.size <= 0) {
                            ASlog.errorTagged("DocDataCollector", "info.size <= 0:" + info.path);
                            continue;
                        } else {
                            item.size = info.size;
                        }
                        // File.lastModified returns 0 when the file is missing or cannot be read,
                        // so modifiedTime may be 0.
                        long lastMotify = new File(path).lastModified();
                        item.modifiedTime = lastMotify;
                        ASlog.debugTagged("DocDataCollector", "DocCollectTask file path:" + info.path + ",lastmodify:" + new Date(lastMotify).toString());
                        CloudBackupHistoryItem serverItem = findServerItem(info.path);
                        // Only an unchanged server copy is skipped; a modified one falls through,
                        // is re-added, and its old size is offset below.
                        if (serverItem != null && !isFileModified(info.path)) {
                            ignoreCount++;
                            // 已经备份在服务器，不用考虑修改
                            continue;
                        }
                        long originSize = 0;
                        if (serverItem != null) {
                            originSize = serverItem.getSize();
                        }
                        // Example: a 5,000-byte file whose server copy is 3,000 bytes adds 2,000,
                        // a new file adds its full size, and a file that shrank lowers needSpace.
                        needSpace += item.size - originSize;
                        item.fileType = 1;
                        // A cancelled run adds nothing more: cancelCollect has cleared the list.
                        if (isCancelled()) {
                            break;
                        }
                        items.add(item);
                    }
                }
            }
            ASlog.debugTagged("DocDataCollector", "DocCollectTask ignore backup item:" + ignoreCount);
            return items;
        }
    }

    @Override
    public String getType() {
        return "doc";
    }
}
