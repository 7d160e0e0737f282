/*
 * Fetches metadata for a single path and reports it as a MetaRes. The constructor points mPath and
 * mPid at the parent folder and looks up the path's own id, so the base request lists the parent.
 * doResponse ignores the listed entries and reads the one entry by its id from TobPhotoOdsManager.
 */
package cn.dradaria.cloud.ali.http.request;

import android.content.Context;

import cn.dradaria.cloud.ali.framework.TaskManager;
import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.storage.common.bean.MetaRes;

import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.photoods.TobPhotoOdsManager;
import com.dranotec.sdk.photoods.model.TobPhotoOds;
import com.dranotec.sdk.photoods.response.TobUpdatePhotoOdsListResponse;

import java.io.File;

public class GetMetaRequest extends BaseGetFilesRequest<MetaRes> {
    /**
     * Id of the requested path itself, while mPid holds the parent's id.
     */
    private long fileId = 0;

    private GetMetaRequest(Context context, String path, boolean needTotal,
                           IFileOper<MetaRes> fileOper) {
        super(context, path, needTotal, fileOper);
        // For example "/a/b.jpg" becomes "/a". File.getParent returns null for a path without a
        // parent, such as "/".
        mPath = new File(path).getParent();
        mPid = TobPhotoOdsManager.getPhotoOdsIdByPath(mPath);
        fileId = TobPhotoOdsManager.getPhotoOdsIdByPath(path);
    }

    public static TobRequest<TobUpdatePhotoOdsListResponse> newRequest(Context context,
                                                            String path, boolean needTotal,
                                                            IFileOper<MetaRes> fileOper) {
        GetMetaRequest request = new GetMetaRequest(context, path, needTotal, fileOper);

        return new TobRequest<TobUpdatePhotoOdsListResponse>(request);
    }

    @Override
    protected void doResponse(String nextMarker, TobPhotoOds[] resultList) {
        // Without a listener nothing is built; the result goes straight to mListener.onComplete.
        if (mListener != null) {
            TobPhotoOds TobPicOds = TobPhotoOdsManager.getPhotoOds(fileId);
            MetaRes res = new MetaRes();
            res.commonFileInfo = TaskManager.getFileInfoByLocalPath(mContext, TobPicOds);
            mListener.onComplete(res);
        }
    }
}
