/*
 * Collects music files for cloud backup from ASmusicProvider on a pool thread. A file is kept only
 * if it is readable, has an audio type and a positive size, and is not on the server with the same
 * relative path and size. onPostExecute then calls finishCollect to total the items and report
 * them.
 */
package com.talletia.cloud.backup.presenter.dataCollector;

import android.content.Context;
import android.os.AsyncTask;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.provide.ASmusicProvider;
import com.braranor.share.util.FileTypesUtil;
import com.braranor.weshare.activity.select.CPFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐数据收集
 */
public class AudioDataCollector extends BaseDataCollector {

    private ASmusicProvider musicProvider;

    public AudioDataCollector(Context context, CollectCallback callback) {
        super(context, callback);
        // Built from this.context, which the base constructor has already set to the application
        // context.
        musicProvider = new ASmusicProvider(this.context);
    }

    @Override
    public void startCollect() {
        collectTask = new AudioCollectTask();
        collectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public String getType() {
        return "audio";
    }

    protected class AudioCollectTask extends BaseCollectTask {

        @Override
        protected ArrayList<CPFileItem> doInBackground(Void... unused) {
            super.doInBackground(unused);
            List<ASmusicProvider.ASmusicInfo> data = musicProvider.getMusicList(true);
            if (data != null) {
                for (ASmusicProvider.ASmusicInfo info : data) {
                    String path = info.path;
                    File f = new File(path);

                    // Files that cannot be read are skipped before any other check.
                    if (!f.canRead()) {
                        continue;
                    }

                    if (!FileTypesUtil.isAudioFile(info.path)) {
                        continue;
                    }

                    CPFileItem item = new CPFileItem();
                    item.name = info.displayName;
                    item.path = info.path;
                    // Entries with a zero or negative size are logged and skipped, so they are
                    // never counted or uploaded.
                    if (info.size > 0) {
                        item.size = info.size;
                    } else {
                        ASlog.warn("AudioDataCollector", "info.size <= 0:" + info.path);
                        continue;
                    }
                    // Skipped only when the server has the same path with the same size; a file
                    // whose size changed is collected again.
                    if (isFileOnServer(item.path, item.size)) {
                        continue;
                    }
                    item.fileType = 1;
                    // modifiedTime is read from the file system, not from the provider entry.
                    item.modifiedTime = new File(path).lastModified();
                    // A cancelled run adds nothing more: cancelCollect has cleared the list.
                    if (isCancelled()) {
                        break;
                    }
                    items.add(item);
                }
            }
            ASlog.log("background collect audio:" + items.size());
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<CPFileItem> results) {
            finishCollect();
        }
    }

}
