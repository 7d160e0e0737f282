/*
 * Handles the SDK's reply to creating one folder at mCloudPath and answers with a FileInfoRes for
 * it. On success it relists the parent folder page by page and checks the local store for
 * mCloudPath after each page. It completes once the folder is found, and reports an error if the
 * pages run out first.
 */
package cn.dradaria.cloud.ali.http.request;

import android.text.TextUtils;

import cn.dradaria.cloud.ali.file.ALiFileRemoteOperator;
import cn.dradaria.cloud.ali.framework.TaskManager;
import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.ali.util.ALiErrorUtil;
import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.utils.LogUtil;

import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.common.TobResponse;
import com.dranotec.sdk.photoods.TobPhotoOdsManager;
import com.dranotec.sdk.photoods.model.TobPhotoOds;
import com.dranotec.sdk.photoods.response.TobAddPhotoOdsResponse;

/**
 * 创建文件夹请求类
 */
public class CreateFolderRequest extends BaseRequest<FileInfoRes>
		implements TobResponse<TobAddPhotoOdsResponse> {
	private static final String TAG = "nubiaCloud_ALi_CreateFolderRequest";
	private String mCloudPath;

	private CreateFolderRequest(String cloudPath, IFileOper<FileInfoRes> listener) {
		super(listener);
		this.mCloudPath = cloudPath;
	}

	public static TobRequest<TobAddPhotoOdsResponse> newRequest(
			String cloudPath, IFileOper<FileInfoRes> listener) {
		LogUtil.d_tag(TAG, "CreateFolderRequest cloudPath:" + cloudPath);
		CreateFolderRequest r = new CreateFolderRequest(cloudPath, listener);
		return new TobRequest<TobAddPhotoOdsResponse>(r);
	}

	/**
	 * Every call in this class passes 200 as pageNum; marker is null for the first page and the
	 * previous page's nextMarker after that.
	 */
	protected void startGetFileList(final String path, final String marker,
			int pageNum) {
		LogUtil.d_tag(TAG, " startGetFileLits path is " + path);
		ALiFileRemoteOperator.refreshFileList(path, false, marker, pageNum,
				new IFileOper<ListInfoRes>() {

					@Override
					public void onException(final int errorCode,
							final String message) {
						LogUtil.d_tag(TAG, " startGetFileLits onException");
						CreateFolderRequest.this.onException(errorCode, "refresh error");
					}

					@Override
					public void onComplete(ListInfoRes result) {
						// Checked after every page, so completion comes on the first page after
						// which the lookup succeeds.
						TobPhotoOds tobPhotoOds = TobPhotoOdsManager
								.getPhotoOds(mCloudPath);
						if (tobPhotoOds != null) {
							LogUtil.d_tag(TAG, "onComplete tobPhotoOds="
									+ tobPhotoOds + " mCloudPath=" + mCloudPath);
							FileInfo fileInfo = TaskManager
									.getFileInfo(tobPhotoOds);
							FileInfoRes fileInfoRes = new FileInfoRes(0, "");
							fileInfoRes.commonFileInfo = fileInfo;
							CreateFolderRequest.this.onComplete(fileInfoRes);
						} else {
							if (!TextUtils.isEmpty(result.nextMarker)) {
								// 继续获取下一页
								startGetFileList(path, result.nextMarker,
										200);
							} else {
								// This unqualified call resolves to the anonymous listener's own
								// onException, so the caller receives -1 with the message "refresh
								// error" rather than the looked-up text.
								onException(-1,
										ALiErrorUtil
												.getErrorMessage(-1));
							}

						}
					}
				});
	}

	@Override
	public void onResponse(TobAddPhotoOdsResponse response) {
		int errorCode = response.getErrorNo();
		LogUtil.d_tag(TAG, " mkdir errorNo is " + errorCode);
		// Code 10724 ends handling with no callback at all, so the listener hears nothing for this
		// request.
		if (errorCode == 10724) {
			return;
		}
		if (errorCode == 0) {
			startGetFileList(FileUtil.getParent(mCloudPath), null,
					200);
			return;
		}
		// Unlike the chained creation in ALiCreateMoreFolder, an existing folder (-2003) is a
		// failure here and is reported as 31061.
		if (errorCode == -2003) {
			LogUtil.d_tag(TAG, "error one");
			onException(31061, ALiErrorUtil
					.getErrorMessage(31061));
		} else {
			LogUtil.d_tag(TAG, "error two");
			onException(errorCode, ALiErrorUtil.getErrorMessage(errorCode));
		}
	}

}
