/*
 * Finds pictures to upload. A thread-pool AsyncTask asks ASpicProvider for the image folders, then
 * for each folder's images by bucket id. An image is skipped when its path is empty, when its file
 * cannot be read, or when isFileOnServer matches its path and size. Each remaining image becomes a
 * CPFileItem through CPFileItem.fromAsPicInfo and is appended to the inherited items list. When
 * the task ends, onPostExecute calls finishCollect on the main thread.
 */
package com.talletia.cloud.backup.presenter.dataCollector;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.provide.ASpicProvider;
import com.braranor.weshare.activity.select.CPFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicDataCollector extends BaseDataCollector {
    private ASpicProvider picProvider;
    public PicDataCollector(Context context, CollectCallback collectCallback) {
        super(context, collectCallback);
        // The provider is a shared singleton rather than a per-collector instance.
        this.picProvider = ASpicProvider.getInstance();
    }

    private void addToFileList(List<ASpicProvider.ASpicGroupInfo> appList) {
        if (appList != null && appList.size() > 0) {
            for (int i = 0; i < appList.size(); i++) {
                ASpicProvider.ASpicGroupInfo groupInfo = appList.get(i);
                // The provider is queried once per folder, so the number of queries grows with the
                // folder count.
                List<ASpicProvider.ASpicInfo> picList = picProvider.getBucketImages(groupInfo.bucketId);
                if (picList != null && picList.size() > 0) {
                    for (ASpicProvider.ASpicInfo info : picList) {
                        if (TextUtils.isEmpty(info.path)) {
                            ASlog.errorTagged("PicDataCollector", "addToFileList-path empty");
                            continue;
                        }
                        String path = info.path;
                        File f = new File(path);
                        // canRead is false when the file is gone or the app may not read it, and
                        // such entries are dropped.
                        if (!f.canRead()) {
                            ASlog.errorTagged("PicDataCollector", "addToFileList-can not read");
                            continue;
                        }
                        //检查是否已经备份过
                        if (isFileOnServer(info.path, info.size)) {
                            continue;
                        }
                        CPFileItem item = CPFileItem.fromAsPicInfo(info);
                        items.add(item);
                    }
                }
            }
        }
        // The logged count includes anything that was already in items before this call, because
        // the list is not cleared here.
        ASlog.debugTagged("PicDataCollector", " pic count:" + items.size());
    }

    @Override
    public synchronized void startCollect() {
        collectTask = new PicCollectTask();
        collectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected class PicCollectTask extends BaseCollectTask {
        @Override
        protected ArrayList<CPFileItem> doInBackground(Void... params) {
            super.doInBackground(params);
            List<ASpicProvider.ASpicGroupInfo> list = picProvider.getImageDirList(true);
            addToFileList(list);
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<CPFileItem> fileInfos) {
            // The returned list is not read here; finishCollect is called with no arguments.
            finishCollect();
        }
    }

    @Override
    public String getType() {
        return "picture";
    }
}
