/*
 * Turns the SDK's array of download tasks into a list of ALiDownloadTask objects and reports it
 * through onComplete. newRequest wraps an instance in a TobRequest, which hands the array to
 * onResponse. For each valid SDK task, getDownloadFileTransferTask looks for a FileTransferTask in
 * three places in turn: TaskManager's cache by target path, then TransferInfo by target path, then
 * a new task built from the SDK's byte counts and status. Tasks whose status code equals
 * FileTransferTask.STATE_TASK_DONE are left out of the list. A null array produces no onComplete
 * call.
 */
package cn.dradaria.cloud.ali.http.request;

import android.content.Context;

import cn.dradaria.cloud.ali.framework.TaskManager;
import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.ali.provider.TransferInfo;
import cn.dradaria.cloud.ali.task.ALiDownloadTask;
import cn.dradaria.cloud.ali.task.ALiTask;
import cn.dradaria.cloud.ali.util.RandomNum;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ProgressListener;

import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.common.TobResponse;
import com.dranotec.sdk.transfer.TobDownloadTask;
import com.dranotec.sdk.transfer.TobTransferTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the BaseRequest that reports the finished list and the TobResponse that receives
 * the SDK array.
 */
public class GetDownTaskRequest extends BaseRequest<List<ALiTask<?>>>
        implements TobResponse<TobDownloadTask[]> {

    private static final String TAG = "nubiaCloud_ALi_GetDownTaskRequest";
    ProgressListener<FileTransferTask> mProgressListener;
    private Context mContext;
    /**
     * Length of the random requestId given to each FileTransferTask that is newly built here.
     */
    private static final int IDLENGTH = 32;

    private GetDownTaskRequest(Context context,
            ProgressListener<FileTransferTask> progressListener,
            IFileOper<List<ALiTask<?>>> fileOper) {
        super(fileOper);
        mContext = context;
        mProgressListener = progressListener;
    }

    public static TobRequest<TobDownloadTask[]> newRequest(Context context,
            ProgressListener<FileTransferTask> progressListener,
            IFileOper<List<ALiTask<?>>> fileOper) {
        LogUtil.d_tag(TAG, "new GetDownTaskRequest");
        GetDownTaskRequest request = new GetDownTaskRequest(context, progressListener, fileOper);

        return new TobRequest<TobDownloadTask[]>(request);
    }

    @Override
    public void onResponse(TobDownloadTask[] downloadTasks) {

        // With a null array the listener is never called; an empty array still reports an empty
        // list.
        if (downloadTasks != null) {
            LogUtil.d_tag(TAG, " downloadTask is " + downloadTasks.length);
            List<ALiTask<?>> mDownTasks = new ArrayList<>();
            FileTransferTask downloadFileTask;
            long start = System.currentTimeMillis();
            for (TobDownloadTask tobDownloadTask : downloadTasks) {
                boolean isValid = tobDownloadTask.isValid();
                LogUtil.d_tag(TAG, " tobDownloadTask.getFileId() "
                        + tobDownloadTask.getFileId()
                        + "tobDownloadTask.getTargetPath() is " + tobDownloadTask.getTargetPath()
                        + " isValid is " +  isValid + " status is " + tobDownloadTask.getStatus());
                // Invalid SDK tasks are skipped without building or looking up any
                // FileTransferTask.
                if (isValid) {
                    downloadFileTask = getDownloadFileTransferTask(tobDownloadTask);
                    LogUtil.d_tag(TAG, "downloadFileTask is " + downloadFileTask.toString());
                    // tasks in state 106 are not handed out
                    if (downloadFileTask.getStatusTaskCode() != FileTransferTask.STATE_TASK_DONE) {
                        ALiDownloadTask downTask = new ALiDownloadTask(mContext,
                                tobDownloadTask, downloadFileTask);
                        mDownTasks.add(downTask);

                    }
                }
            }
            LogUtil.d_tag(TAG, "waste time is :" + (System.currentTimeMillis() - start));
            onComplete(mDownTasks);
        }
    }

    private FileTransferTask getDownloadFileTransferTask(TobDownloadTask tobDownloadTask) {
        String fileId = tobDownloadTask.getFileId();
        String targetPath = tobDownloadTask.getTargetPath();
        TobTransferTask.TransferStatus status = tobDownloadTask.getStatus();
        LogUtil.d_tag(TAG, "getDownloadFileTransferTask  status=" + status.name());
        // TaskManager maps the SDK status to this app's status code. The code is applied to
        // database and new tasks but not to a cached one, which keeps its own status.
        int statusCode = TaskManager.INSTANCE.getTransferState(status);

        FileTransferTask fileTransferTask;
        // A cached task wins over the database record, so its in-memory state is what gets
        // reported.
        if (TaskManager.INSTANCE.getTask(targetPath) != null) {
            LogUtil.d_tag(TAG, "task is in cache");
            fileTransferTask = TaskManager.INSTANCE.getTask(targetPath).getOriginTask();

        } else {
            LogUtil.d_tag(TAG, "getTask from DB");
            fileTransferTask = TransferInfo.getFileTransferTaskByTarget(mContext, targetPath);
            if (fileTransferTask != null) {
                // A database record gets the current SDK status, but its sizes and error code stay
                // as stored.
                fileTransferTask.setStatusTaskCode(statusCode);
            }
        }

        // Neither cache nor database knows this target path, so a task is built from the SDK's
        // total and received bytes with a random 32-character requestId.
        if (fileTransferTask == null) {
            int spaceIsEnough = -1;
            fileTransferTask = new FileTransferTask(fileId, targetPath, false,
                    2, spaceIsEnough, "");
            fileTransferTask.setTotalSize(tobDownloadTask.getTotalBytes());
            fileTransferTask.setStatusTaskCode(statusCode);
            fileTransferTask.setCurrentSize(tobDownloadTask.getReceivedBytes());
            LogUtil.d_tag(TAG, " DownloadFileTransferTask file size is "
                    + tobDownloadTask.getTotalBytes());
            fileTransferTask.requestId = RandomNum.createRandomString(IDLENGTH);
            LogUtil.d_tag(TAG, " DownloadFileTransferTask fileTransferTask is "
                    + fileTransferTask.toString());
            // Only a newly built task takes an error code from its status. Cached and database
            // tasks keep theirs.
            setErrorCode(statusCode, fileTransferTask);
        }

        return fileTransferTask;
    }

    // only the status codes 103 and 110 are carried over as error codes
    public static void setErrorCode(int statusCode, FileTransferTask fileTransferTask) {
        // Copies the status code as the error code, e.g. 110 sets error code 110. Any other code,
        // such as 104, leaves the task's error code unchanged.
        switch (statusCode) {
            case 103:
                fileTransferTask.setErrorCode(103);
                break;
            case 110:
                fileTransferTask.setErrorCode(110);
                break;
            default:
                break;
        }
    }
}
