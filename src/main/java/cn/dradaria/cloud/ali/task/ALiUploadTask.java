package cn.dradaria.cloud.ali.task;

import android.content.Context;

import com.dranotec.sdk.photoods.TobPhotoOdsManager;
import com.dranotec.sdk.transfer.TobUploadTask;

import java.io.File;

import cn.dradaria.cloud.ali.util.ALiErrorUtil;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ProgressListener;

/**
 * Wraps a TobUploadTask that copies one local file into a cloud folder.
 */
public class ALiUploadTask extends ALiTask<TobUploadTask> {
    private static final String TAG = "nubiaCloud_ALi_ALiUploadTask";

    public ALiUploadTask(Context context, FileTransferTask fileTask, ProgressListener<FileTransferTask> listener) {
        super(context, fileTask, listener);
        style = UPLOAD;
        String localPath = fileTask.getSource();
        String cloudPath = fileTask.getTarget();
        long parentId = TobPhotoOdsManager.getPhotoOdsIdByPath(FileUtil.getParent(cloudPath));
        LogUtil.d_tag(TAG, "ALiUploadTask parentId is " + parentId + " localPath=" + localPath + " cloudPath=" + cloudPath);
        // The target folder must be known to the SDK; without it the task fails with -1001.
        if (parentId != -1) {
            mTobTransferTask = new TobUploadTask(parentId, FileUtil.getName(cloudPath), localPath);
            mTobTransferTask.setDelegate(mALiTaskRequestResult);
            // The local file size is the total used for progress; a missing file gives 0.
            mTotalSize = new File(localPath).length();
            mTask.setTotalSize(mTotalSize);
        } else {
            taskError(ALiErrorUtil.COMMON_ERROR);
        }
    }

    /**
     * Rebuilds a task around a restored TobUploadTask with no progress listener; the total size comes from the
     * stored FileTransferTask.
     */
    public ALiUploadTask(Context context, TobUploadTask uploadTask, FileTransferTask fileTask) {
        super(context, fileTask, null);
        style = UPLOAD;
        mTobTransferTask = uploadTask;
        mTotalSize = mTask.getTotalSize();
    }
}
