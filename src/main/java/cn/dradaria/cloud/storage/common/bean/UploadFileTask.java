/*
 * Makes a file transfer task for uploading, passing the caller's paths, overwrite flag and policy
 * to FileTransferTask with a fixed transfer type.
 */
package cn.dradaria.cloud.storage.common.bean;

public class UploadFileTask extends FileTransferTask {

    public UploadFileTask(String sourcePath, String targetPath, boolean overwrite,
            FileTransferTask.UpDownloadPolicy policy) {
        // transfer type 1: upload
        super(sourcePath, targetPath, overwrite, policy, 1);
    }

}
