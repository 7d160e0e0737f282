/*
 * Lists videos from ASvideoProvider in a thread-pool AsyncTask and keeps the ones that need
 * uploading. An entry is dropped when its path is empty, its file is unreadable, isFileOnServer
 * matches its path and size, its size is zero or less, or FileTypesUtil.isVideoFile rejects its
 * path. A kept entry becomes a CPFileItem carrying its size, modified time, MIME type with any
 * prefix before a colon removed, and a content URI, and it is appended to the inherited items
 * list. When the task ends, onPostExecute calls finishCollect.
 */
package com.talletia.cloud.backup.presenter.dataCollector;

import android.content.ContentUris;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.provide.ASvideoProvider;
import com.braranor.share.util.FileTypesUtil;
import com.braranor.weshare.activity.select.CPFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoDataCollector extends BaseDataCollector {
    private ASvideoProvider videoProvider;

    public VideoDataCollector(Context context, CollectCallback collectCallback) {
        super(context, collectCallback);
        // The provider is a shared singleton rather than a per-collector instance.
        this.videoProvider = ASvideoProvider.getInstance();
    }

    @Override
    public void startCollect() {
        collectTask = new VideoCollectTask();
        // Only the execute call sits inside the lock; collectTask is assigned just before it,
        // outside the lock.
        synchronized (this) {
            collectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    protected class VideoCollectTask extends BaseCollectTask {
        @Override
        protected ArrayList<CPFileItem> doInBackground(Void... params) {
            super.doInBackground(params);
            List<ASvideoProvider.ASVideoInfo> fileList = videoProvider.getVideoList(true);
            if (fileList != null) {
                // The loop runs over a copy, so changes made later to the provider's list do not
                // affect it.
                ArrayList<ASvideoProvider.ASVideoInfo> array = new ArrayList<>(fileList);
                for (ASvideoProvider.ASVideoInfo info : array) {
                    if (TextUtils.isEmpty(info.path)) {
                        ASlog.errorMsg("collect video path null");
                        continue;
                    }
                    String path = info.path;
                    File f = new File(path);
                    if (!f.canRead()) {
                        ASlog.errorMsg("collect video can not read");
                        continue;
                    }
                    //检查是否已经备份过
                    if (isFileOnServer(info.path, info.size)) {
                        continue;
                    }

                    CPFileItem item = new CPFileItem();
                    item.name = info.displayName;
                    item.path = info.path;
                    // This size check runs after the server lookup, so a zero-size entry is still
                    // passed to isFileOnServer before it is dropped.
                    if (info.size <= 0) {
                        ASlog.errorTagged("VideoDataCollector", "info.size <= 0:" + info.path);
                        continue;
                    } else {
                        item.size = info.size;
                    }
                    // lastModified returns 0 for a missing file rather than throwing, so the catch
                    // only matters if access to the file is denied.
                    try {
                        item.modifiedTime = f.lastModified();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    item.fileType = 1;
                    // Keeps the text after the first colon, so "video:mp4" gives "mp4"; a string
                    // with no colon, or one that starts with a colon, is kept whole.
                    int index = info.mimeType.indexOf(":");
                    if (index > 0) {
                        item.mimeType = info.mimeType.substring(index + 1, info.mimeType.length());
                    } else {
                        item.mimeType = info.mimeType;
                    }
                    // The URI is always built on the external video table from info.id.
                    item.uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, info.id).toString();
                    // Only paths accepted as video are added. The cancel check sits inside this
                    // branch, so a non-video entry reached after cancelling is skipped without
                    // ending the loop.
                    if (FileTypesUtil.isVideoFile(info.path)) {
                        // A cancelled run adds nothing more: cancelCollect has cleared the list.
                        if (isCancelled()) {
                            break;
                        }
                        items.add(item);
                    }
                }
            }
            ASlog.debugMsg("collect video:" + items.size());
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<CPFileItem> fileInfos) {
            // The returned list is not read here; finishCollect is called with no arguments on the
            // main thread.
            finishCollect();
        }
    }

    @Override
    public String getType() {
        return "video";
    }
}
