/*
 * Moves a list of file ids to the trash through the SDK and reports one combined result. Up to 100
 * ids go in a single call. Larger lists are sent in batches of 100, one after another, and each
 * next batch is started from onResponse of the previous one. Per-file results are gathered into
 * one array. The batching state lives in fields shared by startTrash and onResponse.
 */
package cn.dradaria.cloud.ali.http.request;

import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.ali.util.ALiErrorUtil;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.utils.LogUtil;

import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.common.TobResponse;
import com.dranotec.sdk.photoods.TobPhotoOdsManager;
import com.dranotec.sdk.photoods.model.TobTrashPhotoOds;
import com.dranotec.sdk.photoods.response.TobTrashPhotoOdsResponse;

public class TrashRequest extends BaseRequest<SimpleRes> implements TobResponse<TobTrashPhotoOdsResponse> {
	private static final String TAG = "nubiaCloud_ALi_TrashRequest";
	/**
	 * -1 marks single-call mode; otherwise this is the index of the batch whose response is
	 * awaited.
	 */
	private int mStartIndex = -1;//是否需要分页，如果一批大于100 需要分页删除
	private int mPageSize = 0;
	private int mAllSize = 0;
	/**
	 * Number of per-file results received so far across batches.
	 */
	private int mTrashSize = 0;
	private static final int MAX_SIZE = 100;
	private long[]mTrashFileIdList;
	private TobTrashPhotoOds[] mTobTrashPhotoOdList;


	public TrashRequest(IFileOper<SimpleRes> operFileClient, long[] fileList) {
		super(operFileClient);
		this.mTrashFileIdList = fileList;
	}

	/**
	 * Succeeds only when the call returned 0 and every non-null item has errorNo 0; otherwise the
	 * first nonzero item errorNo is reported. Null items, such as unfilled slots of the gathered
	 * array, are ignored.
	 */
	private void getTrashResult(TobTrashPhotoOds[] array, int errorCode) {
		if (errorCode == 0) {
			int errorNo = -1;
			boolean result = true;
			for(TobTrashPhotoOds item : array) {
				if (item != null) {
					errorNo = item.getErrorNo();
					if (errorNo != 0){
						result = false;
						break;
					}
				}
			}
			if (result) {
				SimpleRes res = new SimpleRes();
				res.errorCode = 0;
				onComplete(res); 
			} else {
				onException(errorNo, ALiErrorUtil.getErrorMessage(errorNo));	
			}
		} else {
			onException(errorCode, ALiErrorUtil.getErrorMessage(errorCode));
		}
	}

	public void startTrash() { 
		int mSize = mTrashFileIdList.length;
		LogUtil.d(TAG, "delete size is "+mSize);
		if (mSize <= MAX_SIZE) {
			mStartIndex = -1;
			TobPhotoOdsManager.trashFiles(mTrashFileIdList, new TobRequest<TobTrashPhotoOdsResponse>(this));
		} else {
			// split
			mAllSize = mSize;
			mStartIndex = 0;
			mTrashSize = 0;
			// Example: 250 ids give 3 pages, sent as ids 0-99, 100-199 and then the 50 left over.
			mPageSize = mSize /MAX_SIZE + 1;
			mTobTrashPhotoOdList = new TobTrashPhotoOds[mSize];
			long [] mBatchFileId = new long[MAX_SIZE];
			System.arraycopy(mTrashFileIdList, mStartIndex * MAX_SIZE, mBatchFileId, 0, MAX_SIZE);
			trashFileId(mBatchFileId);
		}
	}

	private void trashFileId(long[] batchFileId) {
		TobPhotoOdsManager.trashFiles(batchFileId, new TobRequest<TobTrashPhotoOdsResponse>(this));
	}

	@Override
	public void onResponse(TobTrashPhotoOdsResponse mPhotoOdsResponse) {
		LogUtil.d(TAG, " trash errorNo is "+mPhotoOdsResponse.getErrorNo()+", mStartIndex="+mStartIndex);
		if (mStartIndex == -1) {
			getTrashResult(mPhotoOdsResponse.getTrashList(), mPhotoOdsResponse.getErrorNo());	
			return;
		}

		if (mPhotoOdsResponse.getErrorNo() == 0) {
			TobTrashPhotoOds[]array = mPhotoOdsResponse.getTrashList();
			// Results are placed at the batch's offset, and progress counts the entries returned
			// rather than the ids sent.
			System.arraycopy(array, 0, mTobTrashPhotoOdList, mStartIndex * MAX_SIZE, array.length);
			mTrashSize += array.length;
			LogUtil.d(TAG, "mTrashSize="+mTrashSize+",mStartIndex="+mStartIndex);
			mStartIndex++;
			if (mStartIndex < mPageSize && mTrashSize < mAllSize) {
				// Example with 250 ids: after the first batch, (250-100)/100 = 1, so a full batch
				// of 100 follows. After the second batch, 50/100 = 0, so the last batch holds 250
				// % 100 = 50 ids. With 200 ids the loop stops once mTrashSize reaches 200.
				int mLeftBatch = (mAllSize-mTrashSize) / MAX_SIZE;//获取剩下的批次
				LogUtil.d_tag(TAG, "trash left num is "+mLeftBatch);
				if (mLeftBatch > 0) {
					long [] mBatchFileId = new long[MAX_SIZE];
					System.arraycopy(mTrashFileIdList, mStartIndex * MAX_SIZE, mBatchFileId, 0, MAX_SIZE);
					trashFileId(mBatchFileId);	
				} else {
					int actualSize = mAllSize % MAX_SIZE;//除去整批数剩余文件数
					LogUtil.d_tag(TAG, "delete last num is "+actualSize);
					long [] mBatchFileId = new long[actualSize];
					System.arraycopy(mTrashFileIdList, mStartIndex * MAX_SIZE, mBatchFileId, 0, actualSize);
					trashFileId(mBatchFileId);	
				}
			} else {
				// With all batches done, the gathered array is checked item by item as a single
				// result.
				getTrashResult(mTobTrashPhotoOdList, 0);
			}
		} else {
			// A failure on the first batch is reported as is. A later failure is reported with
			// the errorNo of the failed batch.
			if (mStartIndex == 0) {
				onException(mPhotoOdsResponse.getErrorNo(), ALiErrorUtil.getErrorMessage(mPhotoOdsResponse.getErrorNo()));	
			} else {
				TobTrashPhotoOds[] dstArray= new TobTrashPhotoOds[mTrashSize];
				System.arraycopy(mTobTrashPhotoOdList, 0, dstArray, 0, mTrashSize);
		   		getTrashResult(dstArray, mPhotoOdsResponse.getErrorNo());
			}

		}
	}
}
