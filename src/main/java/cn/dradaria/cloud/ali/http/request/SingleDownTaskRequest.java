/*
 * Finds, among the SDK's download tasks, the one that belongs to a given FileTransferTask and
 * returns it wrapped as an ALiDownloadTask. onResponse resolves the task's cloud path to a photo
 * record through TobPhotoOdsManager, then matches a download task by file id and target path. The
 * matching task gets its status and error code refreshed from the SDK status. Each path through
 * onResponse ends in exactly one onComplete call, with null meaning no match was found.
 */
package cn.dradaria.cloud.ali.http.request;

import android.content.Context;

import cn.dradaria.cloud.ali.framework.TaskManager;
import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.ali.task.ALiDownloadTask;
import cn.dradaria.cloud.ali.task.ALiTask;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.utils.LogUtil;

import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.common.TobResponse;
import com.dranotec.sdk.photoods.TobPhotoOdsManager;
import com.dranotec.sdk.photoods.model.TobPhotoOds;
import com.dranotec.sdk.transfer.TobDownloadTask;

public class SingleDownTaskRequest extends BaseRequest<ALiTask<?>> implements TobResponse<TobDownloadTask[]> {

    private static final String TAG = "SingleDownTaskRequest";
    private Context mContext;
    private FileTransferTask mTask;

    private SingleDownTaskRequest(Context context, IFileOper<ALiTask<?>> fileOper, FileTransferTask task) {
        super(fileOper);
        mTask = task;
        mContext = context;
    }

    public static TobRequest<TobDownloadTask[]> newRequest(Context context, IFileOper<ALiTask<?>> fileOper,
            FileTransferTask task) {
        SingleDownTaskRequest request = new SingleDownTaskRequest(context ,fileOper, task);
        return new TobRequest<TobDownloadTask[]>(request);
    }


    @Override
    public void onResponse(TobDownloadTask[] tobDownloadTasks) {
        if (tobDownloadTasks == null) {
            LogUtil.d_tag(TAG, "array is null");
            onComplete(null);
            return ;
        }
        for (int i = 0; i < tobDownloadTasks.length; i++) {
            TobDownloadTask downloadTask = tobDownloadTasks[i];
            // The lookup depends only on mTask, not on the loop index, so it gives the same id on
            // each pass; -1 ends the search with null on the first pass.
            long msFileId = TobPhotoOdsManager.getPhotoOdsIdByPath(mTask.getCloudPath());
            if (msFileId == -1) {
                onComplete(null);
                return;
            }
            TobPhotoOds tobPhotoOds = TobPhotoOdsManager.getPhotoOds(msFileId);
            LogUtil.d_tag(TAG, " tobPhotoOds is " + tobPhotoOds);
            if (tobPhotoOds == null) {
                continue;
            }
            LogUtil.d_tag(TAG, " fileId is  fileId is " + downloadTask.getFileId());
            LogUtil.d_tag(TAG, " mDownloadTask.getTargetPath() is " + downloadTask.getTargetPath()
                    + " fileTransferTask.getLocalPath() " + mTask.getLocalPath());
            // Both the file id and the local target path must match, so a download of the same
            // file to another path is not taken as this task.
            if (downloadTask.getFileId().equals(tobPhotoOds.getFileId())
                    && downloadTask.getTargetPath().equals(mTask.getLocalPath())) {
                // mTask is updated in place before wrapping, so the FileTransferTask object passed
                // in also carries the new status and error code.
                int taskCode = TaskManager.INSTANCE.getTransferState(downloadTask.getStatus());
                mTask.setStatusTaskCode(taskCode);
                TaskManager.INSTANCE.setErrorCode(taskCode, mTask);
                onComplete(new ALiDownloadTask(mContext, downloadTask, mTask));
                return;
            }
        }
            onComplete(null);
    }
}
