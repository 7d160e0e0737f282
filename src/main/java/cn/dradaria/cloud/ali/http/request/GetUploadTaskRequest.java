/*
 * Turns the array of upload tasks returned by the SDK into ALiUploadTask objects for the caller.
 * newRequest wraps a private instance in a TobRequest, and the SDK then calls onResponse.
 * onResponse skips null and invalid entries and pairs each remaining task with a FileTransferTask
 * taken from the TaskManager cache, from the TransferInfo database, or built fresh. It then
 * delivers the list through onComplete. TaskManager maps the SDK status to a local code, which is
 * written onto every FileTransferTask, and tasks whose code is STATE_TASK_DONE are left out.
 */
package cn.dradaria.cloud.ali.http.request;

import android.content.Context;

import cn.dradaria.cloud.ali.framework.TaskManager;
import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.ali.provider.TransferInfo;
import cn.dradaria.cloud.ali.task.ALiTask;
import cn.dradaria.cloud.ali.task.ALiUploadTask;
import cn.dradaria.cloud.ali.util.CommonUtils;
import cn.dradaria.cloud.ali.util.RandomNum;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ProgressListener;

import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.common.TobResponse;
import com.dranotec.sdk.transfer.TobTransferTask;
import com.dranotec.sdk.transfer.TobUploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GetUploadTaskRequest extends BaseRequest<List<ALiTask<?>>> implements TobResponse<TobUploadTask[]> {

    private static final String TAG = "nubiaCloud_ALi_GetUploadTaskRequest";

    private static final int IDLENGTH = 32;

    ProgressListener<FileTransferTask> mProgressListener;
    private Context mContext;

    private GetUploadTaskRequest(final Context context,
            ProgressListener<FileTransferTask> listener, IFileOper<List<ALiTask<?>>> fileOper) {
        super(fileOper);
        mContext = context;
        mProgressListener = listener;
    }

    /**
     * Only way to build this request, since the constructor is private.
     */
    public static TobRequest<TobUploadTask[]> newRequest(Context context,
            ProgressListener<FileTransferTask> listener, IFileOper<List<ALiTask<?>>> fileOper) {
        LogUtil.d(TAG, "new GetUploadTaskRequest()");
        GetUploadTaskRequest request = new GetUploadTaskRequest(context, listener, fileOper);
        return new TobRequest<TobUploadTask[]>(request);
    }

    @Override
    public void onResponse(TobUploadTask[] tobUploadTasks) {
        // A null array returns without calling onComplete or onException, so the caller gets no
        // callback; an empty array instead completes with an empty list.
        if (tobUploadTasks == null) {
            return;
        }
        int size = tobUploadTasks.length;
        LogUtil.d_tag(TAG, " tobUploadTasks is size " + size);
        List<ALiTask<?>> taskList = new ArrayList<ALiTask<?>>();
        long start = System.currentTimeMillis();
        for (int i = 0; i < size; i++) {
            TobUploadTask tobUploadTask = tobUploadTasks[i];
            LogUtil.d_tag(TAG, " tobUploadTasks index is " + i
                    + " tobUploadTask is " + tobUploadTask);
            if (tobUploadTask == null) {
                continue;
            }
            // Invalid tasks are dropped before any cache or database lookup, so they never get a
            // FileTransferTask.
            boolean isValid = tobUploadTask.isValid();
            LogUtil.d_tag(TAG, " tobUploadTask.getLocalPath() " + tobUploadTask.getLocalPath()
                    + " isValid is " + isValid
                    + " status is " + tobUploadTask.getStatus());
            if (!isValid) {
                continue;
            }
            // 获取或创建FileTransferTask
            FileTransferTask uploadFileTask = getUploadFileTransferTask(tobUploadTask);
            LogUtil.d_tag(TAG, "uploadFileTask is " + uploadFileTask.toString());
            // 状态码为106的任务不加入列表
            if (uploadFileTask.getStatusTaskCode() != FileTransferTask.STATE_TASK_DONE) {
                taskList.add(new ALiUploadTask(mContext, tobUploadTask, uploadFileTask));
            }
        }
        LogUtil.d_tag(TAG, "TIME:" + (System.currentTimeMillis() - start));
        onComplete(taskList);
    }

    /**
     * Looks up the FileTransferTask in three steps: the TaskManager cache by key, then the
     * database by local path, then a new task. Whichever is found, its status code is overwritten
     * with the current SDK status before it is returned.
     */
    private FileTransferTask getUploadFileTransferTask(TobUploadTask uploadTask) {
        TobTransferTask.TransferStatus tobStatus = uploadTask.getStatus();
        int tobStatusNum = TaskManager.INSTANCE.getTransferState(tobStatus);
        String source = uploadTask.getLocalPath();
        String cloudFilePath = CommonUtils.getUploadCloudFilePath(uploadTask); // 云盘路径
        String destPath = FileUtil.getParent(cloudFilePath);
        // The cache key is the parent of the cloud path joined directly to the local path with no
        // separator, e.g. parent "/photos" and source "/sdcard/a.jpg" give "/photos/sdcard/a.jpg".
        String key = destPath + source;
        LogUtil.d_tag(TAG, " cloudFilePath:" + cloudFilePath +
                " source:" + source);
        FileTransferTask fileTransferTask = null;
        if (TaskManager.INSTANCE.getTask(key) != null) {
            LogUtil.d_tag(TAG, "task exist in cache");
            fileTransferTask = TaskManager.INSTANCE.getTask(key).getOriginTask();
        } else {
            LogUtil.d_tag(TAG, "get task from db by souce");
            fileTransferTask = TransferInfo.getFileTransferTaskBySource(mContext, source);
        }
        if (fileTransferTask == null) {
            LogUtil.d_tag(TAG, "get task by new one");
            fileTransferTask = new FileTransferTask(source, cloudFilePath, false,
                    1, -1, "");
            fileTransferTask.setStatusTaskCode(tobStatusNum);
            // Total size comes from the local file only when it still exists; otherwise the size
            // stays as the constructor set it.
            File file = new File(source);
            if (file.exists()) {
                fileTransferTask.setTotalSize(file.length());
            }
            // Each newly built task gets a fresh random request id, created by RandomNum with
            // IDLENGTH (32).
            fileTransferTask.requestId = RandomNum.createRandomString(IDLENGTH);
            LogUtil.d_tag(TAG, " getUploadFileTransferTask fileTransferTask is "
                    + fileTransferTask.toString());
            setErrorCode(tobStatusNum, fileTransferTask);
        }
        // Applied on every path so that tasks from the cache or database also carry the current
        // SDK status rather than a stored one.
        fileTransferTask.setStatusTaskCode(tobStatusNum);
        return fileTransferTask;
    }

    /**
     * Copies the status number into the task's error code only for 103 and 110; any other status
     * leaves the error code untouched.
     */
    public static void setErrorCode(int tobStatusNum, FileTransferTask fileTransferTask) {
        switch (tobStatusNum) {
            case 103:
                fileTransferTask.setErrorCode(tobStatusNum);
                break;
            case 110:
                fileTransferTask.setErrorCode(tobStatusNum);
                break;
            default:
                break;
        }
    }
}
