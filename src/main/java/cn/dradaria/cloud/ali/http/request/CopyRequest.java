/*
 * Handles the SDK's reply to a copy from mSourceDir to mTargetDir and turns it into a FromToRes of
 * source and target paths. newRequest wraps a new instance in a TobRequest for the caller to
 * submit. onResponse keeps the id pairs of the items that copied without error. refresh then
 * relists the target folder and, once that completes, resolves each pair to paths through the
 * local store before calling onComplete.
 */
package cn.dradaria.cloud.ali.http.request;

import cn.dradaria.cloud.ali.file.ALiFileRemoteOperator;
import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.ali.util.ALiErrorUtil;
import cn.dradaria.cloud.storage.common.bean.FromToInfo;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.utils.LogUtil;

import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.common.TobResponse;
import com.dranotec.sdk.photoods.TobPhotoOdsManager;
import com.dranotec.sdk.photoods.model.TobCopyPhotoOds;
import com.dranotec.sdk.photoods.response.TobCopyPhotoOdsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 复制请求类
 */
public class CopyRequest extends BaseRequest<FromToRes> implements
		TobResponse<TobCopyPhotoOdsResponse> {
	private static final String TAG = "nubiaCloud_ALi_CopyRequest";

	private String mSourceDir;
	private String mTargetDir;
	private static final String COPY_ERROR = "复制失败";

	private CopyRequest(IFileOper<FromToRes> listener, String fromDir,
			String toDir) {
		super(listener);
		this.mTargetDir = toDir;
		this.mSourceDir = fromDir;
	}

	public static TobRequest<TobCopyPhotoOdsResponse> newRequest(
			IFileOper<FromToRes> listener, String fromDir, String toDir) {
		LogUtil.d_tag(TAG, "create copy request source:" + fromDir + " target:" + toDir);
		CopyRequest r = new CopyRequest(listener, fromDir, toDir);
		return new TobRequest<TobCopyPhotoOdsResponse>(r);
	}

	/**
	 * sourceIDs and targetIDs are index-aligned: both are filled in the same loop, so entry i of
	 * each belongs to the same copied item. Paths are resolved only after the target listing
	 * completes.
	 */
	private void refresh(final List<Long> sourceIDs, final List<Long> targetIDs) {
		LogUtil.d_tag(TAG, "refresh");
		ALiFileRemoteOperator.refreshFileList(mTargetDir, false, null, -1,
				new IFileOper<ListInfoRes>() {

					@Override
					public void onException(final int errorCode,
							final String message) {
						CopyRequest.this.onException(errorCode, message);
					}

					@Override
					public void onComplete(ListInfoRes result) {
						LogUtil.d_tag(TAG, "refresh onComplete");
						FromToRes fromToRes = new FromToRes(0, "");
						List<FromToInfo> infoList = new ArrayList<>();
						FromToInfo fromToInfo = null;
						for (int i = 0; i < sourceIDs.size(); i++) {
							long targetId = targetIDs.get(i);
							long sourceId = sourceIDs.get(i);
							LogUtil.d_tag(TAG, "getResult sourceId is "
									+ sourceId + " targetId is " + targetId);
							String targetPath = TobPhotoOdsManager
									.getPhotoOdsPathById(targetId);
							String sourcePath = TobPhotoOdsManager
									.getPhotoOdsPathById(sourceId);
							LogUtil.d_tag(TAG, "getResult targetPath is "
									+ targetPath + " sourcePath is "
									+ sourcePath);
							// For a pair whose target id resolves to "/dst" and whose source id
							// resolves to "/src/a.jpg", the entry becomes (mSourceDir + "/a.jpg",
							// "/dst/a.jpg"); only the name comes from the resolved source path.
							String name = FileUtil.getName(sourcePath);
							String targetFile = targetPath + "/" + name;
							String sourcePathFile = mSourceDir + "/" + name;
							LogUtil.d_tag(TAG, " targetPath is " + targetFile
									+ " sourcePath is " + sourcePathFile);
							fromToInfo = new FromToInfo(sourcePathFile,
									targetFile);
							infoList.add(fromToInfo);

						}
						fromToRes.list = infoList;
						ALiErrorUtil.aLiLog(" move fromToRes is "
								+ fromToRes.toString());
						CopyRequest.this.onComplete(fromToRes);
					}
				});

	}

	@Override
	public void onResponse(TobCopyPhotoOdsResponse response) {
		int errorCode = response.getErrorNo();
		LogUtil.d_tag(TAG, "copy errorCode is " + errorCode);

		if (errorCode == 0) {
			TobCopyPhotoOds[] tobCopyPhotoOdsArray = response.getCopyList();
			int arrayLen = tobCopyPhotoOdsArray.length;
			List<Long> targetIDs = new ArrayList<>(arrayLen);
			List<Long> sourceIDs = new ArrayList<>(arrayLen);
			// isError stays true only if no item copied. Items with a nonzero errorNo are left
			// out, so a partial copy still completes, with just the successful pairs.
			boolean isError = true;
			for (int i = 0; i < arrayLen; i++) {
				if (tobCopyPhotoOdsArray[i].getErrorNo() == 0) {
					long sourceId = tobCopyPhotoOdsArray[i].getSourceId();
					long targetId = tobCopyPhotoOdsArray[i].getTargetId();
					targetIDs.add(targetId);
					sourceIDs.add(sourceId);
					isError = false;
				}
			}
			if (!isError) {
				refresh(sourceIDs, targetIDs);
			} else {
				LogUtil.d_tag(TAG, "error one");
				// When every item failed, the per-item codes are not passed on; the caller gets
				// 31061 with COPY_ERROR.
				onException(31061, COPY_ERROR);
			}
		} else {
			LogUtil.d_tag(TAG, "error two");
			onException(errorCode, ALiErrorUtil.getErrorMessage(errorCode));
		}
	}
}
