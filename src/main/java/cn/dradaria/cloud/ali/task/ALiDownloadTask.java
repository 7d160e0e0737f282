/*
 * Wraps an SDK download task in the shared ALiTask machinery. The first constructor prepares a new
 * download. If the local target already exists, it renames the target. It then looks up the cloud
 * object by its source path, builds a TobDownloadTask that writes to the target, wires that task
 * to the base class's result delegate, and records the total size. The second constructor wraps a
 * download task that already exists, taking its size from the stored transfer record.
 */
package cn.dradaria.cloud.ali.task;

import android.content.Context;

import cn.dradaria.cloud.ali.util.FileUtils;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ProgressListener;

import com.dranotec.sdk.photoods.TobPhotoOdsManager;
import com.dranotec.sdk.photoods.model.TobPhotoOds;
import com.dranotec.sdk.transfer.TobDownloadTask;

import java.io.File;

public class ALiDownloadTask extends ALiTask<TobDownloadTask> {
    private static final String TAG = "nubiaCloud_ALi_ALiDownloadTask";
    private String mFileId = "";

    public ALiDownloadTask(Context context, FileTransferTask fileTask, ProgressListener<FileTransferTask> listener) {
        super(context, fileTask, listener);
        // download style
        style = 1;
        String localPath = fileTask.getTarget();
        String filePath = fileTask.getSource();
        File file = new File(localPath);
        // An existing local file is kept: the target becomes the name FileUtils.rename returns.
        // The TobDownloadTask below reads getTarget() again, so it writes to the new name, while
        // localPath keeps the old one and is only logged.
        if (file.exists()) {
            fileTask.renameTarget(FileUtils.rename(file));
            LogUtil.d_tag(TAG, "create rename:" + fileTask.getTarget());
        }
        // With a null source, no SDK task is created and no error is raised.
        if (filePath != null) {
            TobPhotoOds photoOds = TobPhotoOdsManager.getPhotoOds(filePath);
            mFileId = photoOds.getFileId();
            String downloadUrl = photoOds.getDownloadUrl();
            LogUtil.d_tag(TAG, "ALiDownloadTask id is " + mFileId + " downloadUrl=" + downloadUrl
                    + " localPath=" + localPath);
            // Both the file id and the download URL are needed; if either is missing,
            // taskError(-1001) runs and this constructor leaves mTobTransferTask unset.
            if (mFileId != null && downloadUrl != null) {
                mTobTransferTask = new TobDownloadTask(context, fileTask.getTarget(), photoOds);
                mTobTransferTask.setDelegate(mALiTaskRequestResult);
                mTotalSize = photoOds.getPhotoOdsSize();
                // The size from the cloud metadata is stored both in the base field and in the
                // FileTransferTask.
                mTask.setTotalSize(mTotalSize);
            } else {
                taskError(-1001);
            }
        }
    }

    /**
     * No listener and no delegate are set here, and the total size comes from the stored
     * FileTransferTask rather than from cloud metadata.
     */
    public ALiDownloadTask(Context context, TobDownloadTask downloadTask, FileTransferTask fileTask) {
        super(context, fileTask, null);
        mTobTransferTask = downloadTask;
        mTotalSize = mTask.getTotalSize();
    }
}
