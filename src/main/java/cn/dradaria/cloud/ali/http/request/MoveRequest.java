/*
 * Handles the SDK response to moving cloud files into one target directory and reports which files
 * moved. When the batch succeeds, onResponse gathers the source path and name of each item that
 * moved. refresh then reloads the target directory listing through ALiFileRemoteOperator. Once
 * that completes, it builds one FromToInfo per moved file and passes the FromToRes to onComplete.
 * Errors from the move or from the refresh go to onException.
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
import com.dranotec.sdk.photoods.model.TobMovePhotoOds;
import com.dranotec.sdk.photoods.response.TobMovePhotoOdsResponse;

import java.util.ArrayList;
import java.util.List;

public class MoveRequest extends BaseRequest<FromToRes> implements
        TobResponse<TobMovePhotoOdsResponse> {

    private static final String TAG = "nubiaCloud_ALi_MoveRequest";

    private static final String MOVE_ERROR = "移动失败";

    /**
     * 移动到目标目录
     */
    private String mTargetDir;

    /**
     * 移动的文件的锁在目录
     */
    private String mSourceDir;

    /**
     * The move list must hold at least one path, because mSourceDir is derived from its first
     * entry only.
     */
    private MoveRequest(IFileOper<FromToRes> fileOper,
            final List<String> moveList, final String dstTarget) {
        super(fileOper);
        mTargetDir = dstTarget;
        mSourceDir = FileUtil.getParent(moveList.get(0));
    }

    public static TobRequest<TobMovePhotoOdsResponse> newRequest(IFileOper<FromToRes> fileOper,
            final List<String> moveList, final String dstTarget) {
        LogUtil.d_tag(TAG, "targetPath:" + dstTarget);
        MoveRequest request = new MoveRequest(fileOper, moveList, dstTarget);
        return new TobRequest<TobMovePhotoOdsResponse>(request);
    }

    @Override
    public void onResponse(TobMovePhotoOdsResponse tobMovePhotoOdsResponse) {
        int errorCode = tobMovePhotoOdsResponse.getErrorNo();
        LogUtil.d_tag(TAG, "move errorCode is " + errorCode);
        // A non-zero top-level error code ends the request at once with the SDK error message;
        // item codes are only checked when it is zero.
        if (errorCode == 0) {
            TobMovePhotoOds[] tobMovePhotoOdses = tobMovePhotoOdsResponse.getMoveList();
            int size = tobMovePhotoOdses.length;
            // flag stays true only when no item reported error 0. In that case the whole move is
            // reported as failed with code 31061, even though the batch itself succeeded.
            boolean flag = true;
            List<String> souceList = new ArrayList<>();
            List<String> nameList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                // Items with a non-zero code are left out, so the result covers only the files
                // that moved.
                if (tobMovePhotoOdses[i].getErrorNo() == 0) {
                    String sourcePath = tobMovePhotoOdses[i].getSrcPath();
                    String name = tobMovePhotoOdses[i].getSrcName();
                    souceList.add(sourcePath);
                    nameList.add(name);
                    flag = false;
                }
            }
            if (flag) {
                onException(31061, MOVE_ERROR);
            } else {
                refresh(souceList, nameList);
            }
        } else {
            onException(errorCode, ALiErrorUtil.getErrorMessage(errorCode));
        }
    }

    /**
     * The returned ListInfoRes plays no part in the result. The FromToRes is built only from the
     * two lists collected in onResponse, which stay index-aligned because both are appended
     * together.
     */
    private void refresh(final List<String> souceList, final List<String> nameList) {
        ALiFileRemoteOperator.refreshFileList(mTargetDir, false, null, -1,
                new IFileOper<ListInfoRes>() {
                    @Override
                    public void onException(int errorCode, String errorMsg) {
                        MoveRequest.this.onException(errorCode, errorMsg);
                    }

                    @Override
                    public void onComplete(ListInfoRes response) {
                        FromToRes fromToRes = new FromToRes(0, "");
                        List<FromToInfo> fromToInfos = new ArrayList<>();
                        for (int i = 0; i < souceList.size(); i++) {
                            // The target path is the target directory plus a slash and the
                            // original file name, e.g. "/album" and "a.jpg" give "/album/a.jpg".
                            String targetPath = mTargetDir + "/" + nameList.get(i);
                            String sourcPath = souceList.get(i);
                            LogUtil.d_tag(TAG, " targetPath is " + targetPath
                                    + " sourcePath is " + sourcPath);
                            FromToInfo fromToInfo = new FromToInfo(
                                    sourcPath,
                                    targetPath);
                            fromToInfos.add(fromToInfo);
                        }
                        fromToRes.list = fromToInfos;
                        LogUtil.d_tag(TAG, " move fromToRes is " + fromToRes.toString());
                        MoveRequest.this.onComplete(fromToRes);
                    }
                });
    }


}
