/*
 * Receives the SDK's list of upload tasks and picks out the one that belongs to a single
 * FileTransferTask, matching on both the cloud target path and the local path. The matched entry's
 * transfer status is mapped to the app's state code. That code and an error code are written onto
 * the FileTransferTask, and both objects are then wrapped in an ALiUploadTask and reported. A null
 * list or no match is reported as a null result.
 */
package cn.dradaria.cloud.ali.http.request;

import android.content.Context;

import cn.dradaria.cloud.ali.framework.TaskManager;
import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.ali.task.ALiTask;
import cn.dradaria.cloud.ali.task.ALiUploadTask;
import cn.dradaria.cloud.ali.util.CommonUtils;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.utils.LogUtil;

import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.transfer.TobTransferTask;
import com.dranotec.sdk.common.TobResponse;
import com.dranotec.sdk.transfer.TobUploadTask;

public class SingleUpTaskRequest extends BaseRequest<ALiTask<?>> implements TobResponse<TobUploadTask[]> {
	
	private static final String TAG = "nubiaCloud_ALi_SingleUpTaskRequest";
	private FileTransferTask mTask = null;
	private Context mContext = null;

 
	private SingleUpTaskRequest(Context context, IFileOper<ALiTask<?>> operFileClient, FileTransferTask aTask) {
		super(operFileClient);
		this.mTask = aTask;
		this.mContext = context;
	}
	
	/**
	 * The constructor is private, so callers get the request already wrapped in a TobRequest that
	 * can be handed to the SDK, which then calls onResponse.
	 */
	public static TobRequest<TobUploadTask[]> newRequest(Context context, IFileOper<ALiTask<?>> operFileClient, FileTransferTask aTask) {
		SingleUpTaskRequest request = new SingleUpTaskRequest(context, operFileClient, aTask);
		return new TobRequest<TobUploadTask[]>(request);
	}

	@Override
	public void onResponse(TobUploadTask[] array) {
		if (array == null) {
			LogUtil.d_tag(TAG, "array is null");
			onComplete(null);
			return;
		}
		for (int i= 0; i < array.length; i++){
			TobUploadTask uploadTask = array[i];
			// Null slots are skipped rather than ending the search.
			if (uploadTask == null) {
				continue;
			}
			String cloudPath = CommonUtils.getUploadCloudFilePath(uploadTask);
			LogUtil.d_tag(TAG, "uploadTasks["+i+"] cloudPath is "+cloudPath);
			// Both paths must match. The first entry that does ends the search, so later
			// duplicates are ignored.
			if (cloudPath.equals(mTask.getTarget()) && uploadTask.getLocalPath().equals(mTask.getLocalPath())){
				TobTransferTask.TransferStatus aStatus = uploadTask.getStatus();
				int newStatus = TaskManager.INSTANCE.getTransferState(aStatus);
					
				LogUtil.d_tag(TAG, "getUploadTask new aLiTask status is "+newStatus);
				mTask.setStatusTaskCode(newStatus);
				TaskManager.INSTANCE.setErrorCode(newStatus, mTask);
				onComplete(new ALiUploadTask(mContext, uploadTask, mTask));
				return;
			}
		}
		onComplete(null);
    }

 
}
