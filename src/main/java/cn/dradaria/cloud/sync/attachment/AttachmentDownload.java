/*
 * Downloads attachments into a single-download cache directory, either from caller-given cloud
 * paths or from server ids that are first resolved to stored AttachmentItem rows. Both public
 * methods build one DownloadFileTask per usable path and hand the list and callback to
 * AttachProgressListener. They then wrap the returned result set through buildResultJson. Either
 * method returns null when the input is null or empty, or when every entry is skipped, so callers
 * get null rather than an empty result array.
 */
package cn.dradaria.cloud.sync.attachment;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.cloud.storage.common.bean.DownloadFileTask;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.sync.common.SyncUtils;
import cn.dradaria.cloud.sync.common.attachment.IAttachCallback;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ParcelableJson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class AttachmentDownload {
    /**
     * Packs each result object into one JSON array under the key result, so the caller gets a
     * single object shaped like {"result":[...]}. A JSONException from put is only printed, and
     * the object is then returned without that key.
     */
    private ParcelableJson buildResultJson(Set<ParcelableJson> resultSet) {
        JSONArray array = new JSONArray();
        for (ParcelableJson json : resultSet) {
            array.put(json);
        }
        ParcelableJson result = new ParcelableJson();
        try {
            result.put("result", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (LogUtil.DEBUG)
            LogUtil.i("download complete");
        return result;
    }

    public ParcelableJson downloadByCloudPaths(Context context, String[] cloudPaths,
            int priority, IAttachCallback cb) {
        if (LogUtil.DEBUG)
            LogUtil.d("AttachmentDownload-cloudPath->" + Arrays.toString(cloudPaths));
        if (cloudPaths == null || cloudPaths.length < 1) {
            return null;
        }

        List<FileTransferTask> fileTasks = new ArrayList<FileTransferTask>();
        for (int i = 0; i < cloudPaths.length; i++) {
            // Empty or null entries are logged and skipped rather than failing the whole batch, so
            // a partly valid array still downloads its valid paths.
            if (TextUtils.isEmpty(cloudPaths[i])) {
                if (LogUtil.DEBUG) {
                    LogUtil.e("cloudPath\u4e0d\u80fd\u4e3a\u7a7a");
                }
                continue;
            }

            // 组装下载缓存路径：单独下载缓存目录 + 云盘路径的最后一段
            int index = cloudPaths[i].lastIndexOf("/");
            String targetDirPath = SyncUtils.getAttachmentCachePath("singleDownload", SyncUtils.DOWNLOAD);
            // substring(index) keeps the slash, so for /docs/a.jpg the index is 5 and the target
            // is the cache directory followed by /a.jpg. Two paths ending in the same file name
            // therefore share one target path.
            String targetPath = targetDirPath + cloudPaths[i].substring(index);
            if (LogUtil.DEBUG)
                LogUtil.e("download AttachmentDownload target==" + targetPath);

            DownloadFileTask downloadFileTask = new DownloadFileTask(cloudPaths[i], targetPath,
                    false, FileTransferTask.UpDownloadPolicy.OTHER);
            fileTasks.add(downloadFileTask);
        }

        if (fileTasks.size() < 1) {
            return null;
        }

        Set<ParcelableJson> resultSet = AttachProgressListener.downloadAttachments(context,
                fileTasks, priority, cb);
        return buildResultJson(resultSet);
    }

    public ParcelableJson downloadByServerIds(Context context, int priority,
            long[] server_ids, IAttachCallback cb) {
        if (LogUtil.DEBUG)
            LogUtil.d("AttachmentDownload-ids->" + Arrays.toString(server_ids));
        if (server_ids == null || server_ids.length < 1) {
            return null;
        }

        // Priority is used here for the row query and is not handed to the later download call; an
        // empty query result ends the call with null.
        List<AttachmentItem> items = AttachmentDataUtil.queryItemsByServerIds(
                context.getContentResolver(), priority, server_ids);
        if (items.size() < 1) {
            return null;
        }

        List<FileTransferTask> fileTasks = new ArrayList<FileTransferTask>();
        Map<String, AttachmentItem> relatedMap = new HashMap<String, AttachmentItem>();
        for (AttachmentItem item : items) {
            String cloudPath = item.getCloudPath();
            if (TextUtils.isEmpty(cloudPath)) {
                if (LogUtil.DEBUG)
                    LogUtil.e("\u901a\u8fc7serverId\u4e0b\u8f7d\uff0ccloudPath\u4e0d\u80fd\u4e3a\u7a7a" + item.getRowId());
                continue;
            }
            // The map lets the listener match each cloud path back to its item. Items sharing a
            // cloud path keep only the last one in the map, while each of them still adds a task.
            relatedMap.put(cloudPath, item);

            // 组装下载缓存路径：单独下载缓存目录 + 云盘路径的最后一段
            int index = cloudPath.lastIndexOf("/");
            final String targetDirPath = SyncUtils.getAttachmentCachePath("singleDownload", SyncUtils.DOWNLOAD);
            // Here the row id prefixes the file name: row 12 with /docs/a.jpg gives the cache
            // directory plus /12_a.jpg. A path with no slash has index -1, so substring(0) keeps
            // it whole.
            String targetPath = targetDirPath + "/" + item.getRowId() + "_"
                    + cloudPath.substring(index + 1);
            if (LogUtil.DEBUG)
                LogUtil.e("download2 AttachmentDownload target==" + targetPath);

            DownloadFileTask downloadFileTask = new DownloadFileTask(cloudPath, targetPath,
                    false, FileTransferTask.UpDownloadPolicy.OTHER);
            fileTasks.add(downloadFileTask);
        }

        if (fileTasks.size() < 1) {
            return null;
        }

        Set<ParcelableJson> resultSet = AttachProgressListener.downloadAttachmentsWithItems(
                context, fileTasks, cb, relatedMap);

        return buildResultJson(resultSet);
    }
}
