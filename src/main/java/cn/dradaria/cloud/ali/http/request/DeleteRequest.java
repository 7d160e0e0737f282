/*
 * Deletes remote items by id and reports one SimpleRes or error to the listener. startDelete sends
 * all ids in one call when there are at most MAX_SIZE. Otherwise it sends the first page of
 * MAX_SIZE, and each reply to onResponse sends the next page and copies that reply's per-item
 * results into mTobDeletePhotoOdList. When the pages are done or a page fails, getDeleteResult
 * decides the outcome. The object is its own SDK callback, so its fields carry the paging state
 * between replies.
 */
package cn.dradaria.cloud.ali.http.request;

import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.ali.util.ALiErrorUtil;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.utils.LogUtil;

import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.common.TobResponse;
import com.dranotec.sdk.photoods.TobPhotoOdsManager;
import com.dranotec.sdk.photoods.model.TobDeletePhotoOds;
import com.dranotec.sdk.photoods.response.TobDeletePhotoOdsResponse;

/**
 * 删除请求类
 */
public class DeleteRequest extends BaseRequest<SimpleRes> implements
		TobResponse<TobDeletePhotoOdsResponse> {
	private static final String TAG = "nubiaCloud_ALi_DeleteRequest";
	private long[] mDeleteFileIdList;
	private TobDeletePhotoOds[] mTobDeletePhotoOdList;
	/**
	 * -1 means the whole list went in one call. Otherwise it is the zero-based number of the page
	 * whose reply is awaited, so that page's ids start at mStartIndex * MAX_SIZE.
	 */
	private int mStartIndex = -1;// 代表一页的首地址
	private int mPageSize = 0;
	private int mAllSize = 0;
	private int mDeleteSize = 0;
	private static final int MAX_SIZE = 100;

	public DeleteRequest(IFileOper<SimpleRes> listener, long[] deleteFileIdList) {
		super(listener);
		this.mDeleteFileIdList = deleteFileIdList;
	}

	@Override
	public void onResponse(TobDeletePhotoOdsResponse response) {
		LogUtil.d(TAG, " delete errorNo is " + response.getErrorNo() + ", mStartIndex=" + mStartIndex);
		if (mStartIndex == -1) {
			getDeleteResult(response.getDeleteList(), response.getErrorNo());
			return;
		}
		if (response.getErrorNo() == 0) {
			// 删除成功
			TobDeletePhotoOds[] deletePhotoOdses = response.getDeleteList();
			System.arraycopy(deletePhotoOdses, 0, mTobDeletePhotoOdList,
					mStartIndex * MAX_SIZE, deletePhotoOdses.length);
			// mDeleteSize counts the entries the replies returned, and each reply's entries are
			// stored at the same offset as the ids sent for that page.
			mDeleteSize = mDeleteSize + deletePhotoOdses.length;
			LogUtil.d(TAG, "mDeleteSize=" + mDeleteSize + ",mStartIndex=" + mStartIndex);
			mStartIndex++;
			if (mStartIndex < mPageSize && mDeleteSize < mAllSize) {
				// Worked case with 250 ids: after page 0, mDeleteSize is 100 and leftNum is
				// 150/100 = 1, so ids 100-199 go next. After page 1, leftNum is 50/100 = 0 and
				// lastNum is 250 % 100 = 50, so ids 200-249 go last. After page 2, mStartIndex 3
				// equals mPageSize and the result is built.
				int leftNum = (mAllSize - mDeleteSize) / MAX_SIZE;
				LogUtil.d_tag(TAG, "delete left num is " + leftNum);
				if (leftNum > 0) {
					long[] deleteFileId = new long[MAX_SIZE];
					System.arraycopy(mDeleteFileIdList, mStartIndex * MAX_SIZE,
							deleteFileId, 0, MAX_SIZE);
					deleteFileId(deleteFileId);
				} else {
					int lastNum = mAllSize % MAX_SIZE;
					LogUtil.d_tag(TAG, "delete last num is " + lastNum);
					long[] deleteFileId = new long[lastNum];
					System.arraycopy(mDeleteFileIdList, mStartIndex * MAX_SIZE,
							deleteFileId, 0, lastNum);
					deleteFileId(deleteFileId);
				}
			} else {
				getDeleteResult(mTobDeletePhotoOdList,
						0);
			}

		} else {
			// A failure on the first page is reported as is. A later failure is reported too, as
			// the ids from that page on were not deleted.
			if (mStartIndex == 0) {
                onException(response.getErrorNo(),
                        ALiErrorUtil.getErrorMessage(response.getErrorNo()));
				return;
			}
			// 删除失败,失败之前的页面还是删除成功的
			int leftNum = mDeleteSize;
			TobDeletePhotoOds[] leftPhotoOdses = new TobDeletePhotoOds[leftNum];
			System.arraycopy(mTobDeletePhotoOdList, 0, leftPhotoOdses, 0,
					leftNum);
			getDeleteResult(leftPhotoOdses, response.getErrorNo());
		}
	}

	private void deleteFileId(long[] deleteFileId) {
		TobRequest<TobDeletePhotoOdsResponse> request = new TobRequest<TobDeletePhotoOdsResponse>(
				DeleteRequest.this);
		TobPhotoOdsManager.deletePhotoOdses(deleteFileId, request);

	}

	public void startDelete() {
		int size = mDeleteFileIdList.length;
		LogUtil.d(TAG, "delete size is " + size);
		if (size <= MAX_SIZE) {
			mStartIndex = -1;
			TobRequest<TobDeletePhotoOdsResponse> request = new TobRequest<TobDeletePhotoOdsResponse>(
					DeleteRequest.this);
			TobPhotoOdsManager.deletePhotoOdses(mDeleteFileIdList, request);

		} else {
			mAllSize = size;
			mStartIndex = 0;
			mDeleteSize = 0;
			// This is one more than the number of full pages. 250 ids give 3, and 200 ids also
			// give 3, but with 200 the loop stops once mDeleteSize reaches mAllSize, so the third
			// page is never sent.
			mPageSize = (size / MAX_SIZE) + 1;

			mTobDeletePhotoOdList = new TobDeletePhotoOds[size];
			long[] deleteFileId = new long[MAX_SIZE];
			System.arraycopy(mDeleteFileIdList, mStartIndex * MAX_SIZE,
					deleteFileId, 0, MAX_SIZE);
			deleteFileId(deleteFileId);
		}

	}

	/**
	 * A nonzero errorCode is reported directly, without reading delList. Otherwise null slots are
	 * skipped, the first entry with a nonzero errorNo becomes the reported error, and an empty or
	 * error-free list completes with errorCode 0.
	 */
	private void getDeleteResult(TobDeletePhotoOds[] delList, int errorCode) {
		if (errorCode == 0) {
			boolean autoIsOK = true;
			int size = delList.length;
			int error = -1;
			for (int i = 0; i < size; i++) {
				TobDeletePhotoOds tobPhotoOds = delList[i];
				if (tobPhotoOds != null) {
					error = tobPhotoOds.getErrorNo();
					if (error != 0) {
						autoIsOK = false;
						break;
					}
				}
			}
			if (autoIsOK) {
				SimpleRes simpleRes = new SimpleRes();
				simpleRes.errorCode = 0;
				onComplete(simpleRes);
			} else {
				onException(error, ALiErrorUtil.getErrorMessage(error));
			}
		} else {
            onException(errorCode, ALiErrorUtil.getErrorMessage(errorCode));
        }
    }

}
