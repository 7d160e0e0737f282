/*
 * Runs a restore or a delete on a list of cloud file ids through TobPhotoOdsManager and reports
 * one SimpleRes or one error to the caller. startRestoreOrDelete sends the ids, and the SDK calls
 * onResponse on this same object after each batch. The state fields track which batch is in
 * flight, and onResponse sends the next batch until all ids are done. getRestoreOrDeleteResult
 * then reports success only when no entry carries a non-zero error number.
 */
package cn.dradaria.cloud.ali.http.request;

import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.ali.util.ALiErrorUtil;
import cn.dradaria.cloud.storage.common.bean.BaseBean;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.utils.LogUtil;

import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.common.TobResponse;
import com.dranotec.sdk.photoods.TobPhotoOdsManager;
import com.dranotec.sdk.photoods.model.TobRestoreOrDeletePhotoOds;
import com.dranotec.sdk.photoods.response.TobRestoreOrDeletePhotoOdsResponse;

import java.util.Arrays;
import java.util.List;

/***
 * 恢复或删除文件，超过100条时按每批最多100条分批执行
 */
public class RestoreOrDeleteRequest extends BaseRequest<SimpleRes> implements TobResponse<TobRestoreOrDeletePhotoOdsResponse> {

    private static final String TAG = "nubiaCloud_ALi_RestoreOrDeleteRequest";

    private static final int MAX_SIZE = 100;

    /**
     * -1 marks a single-call request. A value of 0 or more is the index of the batch in flight and
     * sets the offset into both the id list and the result array.
     */
    private int mStartIndex = -1;
    private int mPageSize = 0;
    /**
     * mAllSize is the total id count and mRestoreSize the number of results received so far; both
     * are set only on the batched path.
     */
    private int mAllSize = 0;
    private int mRestoreSize = 0;

    private boolean mRestore = true;
    private List<String> mRestoreFileIdList;
    private TobRestoreOrDeletePhotoOds[] mTobRestoreOrDeletePhotoOdList;

    public RestoreOrDeleteRequest(IFileOper<SimpleRes> fileOper, List<String> restoreFileIdList) {
        super(fileOper);
        mRestoreFileIdList = restoreFileIdList;
    }

    /**
     * Must be called once after construction to start work; the flag is stored so every later
     * batch sends the same mode.
     */
    public void startRestoreOrDelete(boolean restore) {
        mRestore = restore;
        int size = mRestoreFileIdList.size();
        LogUtil.d(TAG, "delete size is " + size);
        // Up to 100 ids go in one call. A larger list is split, e.g. 250 ids give mPageSize 3 and
        // batches of 100, 100 and 50.
        if (size <= MAX_SIZE) {
            mStartIndex = -1;
            TobPhotoOdsManager.restoreOrDeleteFiles(mRestoreFileIdList, mRestore, new TobRequest<>(this));
        } else {
            mAllSize = size;
            mStartIndex = 0;
            mRestoreSize = 0;
            // With an exact multiple such as 200 this counts one batch more than is sent, but the
            // mRestoreSize check in onResponse ends the run first.
            mPageSize = size / MAX_SIZE + 1;
            mTobRestoreOrDeletePhotoOdList = new TobRestoreOrDeletePhotoOds[size];
            String[] tempStrings = new String[MAX_SIZE];
            System.arraycopy(mRestoreFileIdList.toArray(), mStartIndex * MAX_SIZE, tempStrings, 0, MAX_SIZE);
            restoreOrDeleteFileId(Arrays.asList(tempStrings));
        }
    }

    @Override
    public void onResponse(TobRestoreOrDeletePhotoOdsResponse tobDefaultResponse) {
        int errorCode = tobDefaultResponse.getErrorNo();
        LogUtil.d(TAG, " restore errorNo is " + errorCode + ", mStartIndex=" + mStartIndex);
        if (mStartIndex == -1) {
            getRestoreOrDeleteResult(tobDefaultResponse.getRestoreList(),
                    tobDefaultResponse.getErrorNo());
        } else {
            boolean isFinish = false;
            if (tobDefaultResponse.getErrorNo() == 0) {
                TobRestoreOrDeletePhotoOds[] restoreList = tobDefaultResponse.getRestoreList();
                // Results are copied into the shared array at the batch's offset, so the final
                // array keeps the order of the id list.
                System.arraycopy(restoreList, 0, mTobRestoreOrDeletePhotoOdList,
                        mStartIndex * MAX_SIZE, restoreList.length);
                mRestoreSize += restoreList.length;
                LogUtil.d(TAG, "mRestoreSize=" + mRestoreSize + ",mStartIndex=" + mStartIndex);
                ++mStartIndex;
                if ((mStartIndex < mPageSize) && (mRestoreSize < mAllSize)) {
                    // 还有剩余，继续下一批
                    int leftNum = (mAllSize - mRestoreSize) / MAX_SIZE;
                    LogUtil.d_tag(TAG, "restore left num is " + leftNum);
                    if (leftNum > 0) {
                        String[] tempStrings = new String[MAX_SIZE];
                        System.arraycopy(mRestoreFileIdList.toArray(), mStartIndex * MAX_SIZE, tempStrings, 0, MAX_SIZE);
                        restoreOrDeleteFileId(Arrays.asList(tempStrings));
                    } else { // 最后一批
                        int lastNum = mAllSize % MAX_SIZE;
                        LogUtil.d_tag(TAG, "delete last num is " + lastNum);
                        String[] tempStrings = new String[lastNum];
                        System.arraycopy(mRestoreFileIdList.toArray(), mStartIndex * MAX_SIZE, tempStrings, 0, lastNum);
                        restoreOrDeleteFileId(Arrays.asList(tempStrings));
                    }
                } else {
                    // All batches are back, so the full result array is checked in one pass below.
                    isFinish = true;
                }
            } else {
                if (mStartIndex == 0) { // 第一批失败直接报错
                    onException(tobDefaultResponse.getErrorNo(),
                            ALiErrorUtil.getErrorMessage(tobDefaultResponse.getErrorNo()));
                } else { // 后续批次失败时返回该批次的错误
                    // Only the first mRestoreSize results are kept. The failed batch's error number
                    // is reported.
                    TobRestoreOrDeletePhotoOds[] tempTobRestoreOrDeletePhotoOds = new TobRestoreOrDeletePhotoOds[mRestoreSize];
                    System.arraycopy(mTobRestoreOrDeletePhotoOdList, 0,
                            tempTobRestoreOrDeletePhotoOds, 0, mRestoreSize);
                    getRestoreOrDeleteResult(tempTobRestoreOrDeletePhotoOds, tobDefaultResponse.getErrorNo());
                }
            }
            if (isFinish) {
                getRestoreOrDeleteResult(mTobRestoreOrDeletePhotoOdList, 0);
            }
        }
    }

    private void restoreOrDeleteFileId(List<String> restoreFileIdList) {
        TobPhotoOdsManager.restoreOrDeleteFiles(restoreFileIdList, mRestore, new TobRequest<>(this));
    }

    /**
     * Null entries are skipped, so unfilled slots in the result array count as success. The first
     * non-zero item code found becomes the reported error.
     */
    private void getRestoreOrDeleteResult(TobRestoreOrDeletePhotoOds[] restoreList, int errorNo) {
        if (errorNo == 0) {
            boolean isAllSuccess = true;
            int errorCode = -1;
            for (TobRestoreOrDeletePhotoOds restoreOrDeletePhotoOds : restoreList) {
                if (restoreOrDeletePhotoOds != null) {
                    if (restoreOrDeletePhotoOds.getErrorNo() != 0) {
                        isAllSuccess = false;
                        errorCode = restoreOrDeletePhotoOds.getErrorNo();
                        break;
                    }
                }
            }
            if (isAllSuccess) {
                SimpleRes baseBean = new SimpleRes();
                baseBean.errorCode = 0;
                onComplete(baseBean);
            } else {
                onException(errorCode, ALiErrorUtil.getErrorMessage(errorCode));
            }
        } else {
            onException(errorNo, ALiErrorUtil.getErrorMessage(errorNo));
        }
    }


}
