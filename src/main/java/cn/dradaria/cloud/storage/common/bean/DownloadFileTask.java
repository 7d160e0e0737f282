/*
 * Fixes the task type to download, so the source is read as the cloud path and the target as the
 * local path.
 */
package cn.dradaria.cloud.storage.common.bean;

public class DownloadFileTask extends FileTransferTask {
    public DownloadFileTask(String cloud, String local, boolean isDir, UpDownloadPolicy policy) {
        super(cloud, local, isDir, policy, TYPE_TASK_DOWNLOAD);
    }

}
