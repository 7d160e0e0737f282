/*
 * Finds which of several named files already exist in one cloud folder and reports their full
 * paths. The constructor reduces each input path to its name and takes the folder from the first
 * input. start() then makes two asynchronous SDK calls in order: it looks up the folder's cloud
 * id, and that callback stores the id in mPid and calls checkNames on all the names, with this
 * object as the handler. onResponse collects the names that exist into a ListInfoRes for the
 * listener, and each failure goes to onException with a code.
 */
package cn.dradaria.cloud.ali.task;

import cn.dradaria.cloud.ali.util.ALiErrorUtil;
import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SimpleListener;

import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.common.TobResponse;
import com.dranotec.sdk.photoods.TobPhotoOdsManager;
import com.dranotec.sdk.photoods.model.TobCheckNames;
import com.dranotec.sdk.photoods.response.TobCheckNamesResponse;
import com.dranotec.sdk.photoods.response.TobGetIdByPathResponse;

import java.util.ArrayList;

public class ALiCheckCloudFile implements TobResponse<TobCheckNamesResponse> {
    private static final String TAG = "nubiaCloud_ALi_checkcloudfile";
    /**
     * Holds only the name of each input path; the folder comes from the first input alone, so
     * inputs from other folders are checked against that folder.
     */
    private String[] mFileNameList;
    /**
     * Cloud id of mParentPath, written by the id-lookup callback and then passed to checkNames.
     */
    private long mPid;
    private SimpleListener<ListInfoRes> mListener;
    private String mParentPath;
    private TobRequest<TobCheckNamesResponse> mCheckNameRequest;

    /**
     * Builds a FileInfo with only its path set; other fields keep their defaults.
     */
    private FileInfo getFileInfo(String path) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.path = path;
        return fileInfo;
    }

    /**
     * A null or empty array leaves mFileNameList and mParentPath null, which start() reports as
     * error -1006.
     */
    public ALiCheckCloudFile(String[] fileNameList, SimpleListener<ListInfoRes> listener) {
        if (fileNameList != null && fileNameList.length > 0) {
            mFileNameList = new String[fileNameList.length];
            for (int i = 0; i < fileNameList.length; i++) {
                mFileNameList[i] = FileUtil.getName(fileNameList[i]);
            }
            mParentPath = FileUtil.getParent(fileNameList[0]);
        }
        mListener = listener;
    }

    /**
     * Nothing is sent to the SDK until this runs; the checkNames request is only issued from
     * inside the id-lookup callback, after mPid is known.
     */
    public void start() {
        LogUtil.d_tag(TAG, " mListener error is " + mListener);
        if (mFileNameList == null || mFileNameList.length == 0) {
            if (mListener != null) {
                mListener.onException(-1006, "参数错误 FileNameList is null");
            }
            return;
        }
        try {
            TobResponse<TobGetIdByPathResponse> getIdResponse = new TobResponse<TobGetIdByPathResponse>() {

                @Override
                public void onResponse(TobGetIdByPathResponse response) {
                    LogUtil.d_tag(TAG, " onResponse error is " + (response != null ? response.getErrorNo() : -1));
                    // A null response gives an id of 0 and is reported below as error -1.
                    mPid = (response != null ? response.getPhotoOdsId() : 0);
                    LogUtil.d_tag(TAG, " parentPath is " + mParentPath + " mPid is " + mPid);
                    // A negative id is reported as success with an empty list, and this test runs
                    // before the error number is read, so a response with a negative id and a
                    // nonzero error also ends here.
                    if (mPid < 0) {
                        if (mListener != null) {
                            ListInfoRes res = new ListInfoRes(0, "");
                            res.list = new ArrayList<>();
                            mListener.onComplete(res);
                        }
                        return;
                    }
                    // Reached only with an id of zero or more; a nonzero error is passed on with
                    // the text from ALiErrorUtil, and no name check is made.
                    int idErr = (response != null ? response.getErrorNo() : -1);
                    if (idErr != 0) {
                        if (mListener != null) {
                            mListener.onException(idErr, ALiErrorUtil.getErrorMessage(idErr));
                        }
                        return;
                    }
                    // This object is the response handler, so the check result arrives in
                    // onResponse below.
                    mCheckNameRequest = new TobRequest<TobCheckNamesResponse>(ALiCheckCloudFile.this);
                    TobPhotoOdsManager.checkNames(mFileNameList, mPid, mCheckNameRequest);
                }
            };
            TobRequest<TobGetIdByPathResponse> getIdRequest = new TobRequest<TobGetIdByPathResponse>(getIdResponse);
            TobPhotoOdsManager.asyncGetPhotoOdsIdByPath(mParentPath, getIdRequest);
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onException(-2999, "调用阿狸接口出现异常");
            }
        }
    }

    @Override
    public void onResponse(TobCheckNamesResponse response) {
        int err = response.getErrorNo();
        LogUtil.d_tag(TAG, " onResponse error is " + err);
        if (err == 0) {
            ListInfoRes res = new ListInfoRes(0, "");
            res.list = new ArrayList<>();
            TobCheckNames[] tobCheckNames = response.getCheckList();
            int i = 0;
            // Each name that exists becomes mParentPath + "/" + name; for example, parent /a and
            // name x.jpg give /a/x.jpg. The counter i is used only in the log.
            for (TobCheckNames tobCheckName : tobCheckNames) {
                LogUtil.d_tag(TAG, " tobCheckName.getIsExist() index is " + i + "isExit is " + tobCheckName.getIsExist()
                        + "tobCheckName.getCheckName() is "
                        + tobCheckName.getCheckName());
                if (tobCheckName.getIsExist()) {
                    String itemName = tobCheckName.getCheckName();
                    res.list.add(getFileInfo(mParentPath + "/" + itemName));
                }
                i++;
            }
            if (mListener != null) {
                mListener.onComplete(res);
            }
        } else {
            // A nonzero error code from the name check is passed on with ALiErrorUtil's message.
            if (mListener != null) {
                mListener.onException(err, ALiErrorUtil.getErrorMessage(err));
            }
        }
    }
}
