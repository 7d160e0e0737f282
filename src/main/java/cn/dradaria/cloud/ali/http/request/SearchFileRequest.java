/*
 * Converts the SDK's photo search result into a ListInfoRes for the caller. On error number 0,
 * TaskManager.getFileInfoByLocalPath maps each TobPhotoOds to a FileInfo using the stored context,
 * keeping the SDK's order. Any other code goes to onException with an empty message.
 */
package cn.dradaria.cloud.ali.http.request;

import android.content.Context;

import cn.dradaria.cloud.ali.framework.TaskManager;
import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;

import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.common.TobResponse;
import com.dranotec.sdk.photoods.model.TobPhotoOds;
import com.dranotec.sdk.photoods.response.TobSearchPhotoOdsResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchFileRequest extends BaseRequest<ListInfoRes> implements
        TobResponse<TobSearchPhotoOdsResponse> {

    private Context mContext;

    private SearchFileRequest(final Context context, IFileOper<ListInfoRes> fileOper) {
        super(fileOper);
        mContext = context;
    }

    /**
     * Only way to build the request; the context passed here is the one each result lookup later
     * uses.
     */
    public static TobRequest<TobSearchPhotoOdsResponse> newRequest(final Context context,
            IFileOper<ListInfoRes> fileOper) {
        SearchFileRequest request = new SearchFileRequest(context, fileOper);
        return new TobRequest<TobSearchPhotoOdsResponse>(request);
    }

    @Override
    public void onResponse(TobSearchPhotoOdsResponse tobSearchPhotoOdsResponse) {
        int errorCode = tobSearchPhotoOdsResponse.getErrorNo();
        if (errorCode == 0) {
            ListInfoRes listInfoRes = new ListInfoRes(errorCode, "");
            TobPhotoOds[] tobPhotoOdses = tobSearchPhotoOdsResponse.getPhotoOdsList();
            List<FileInfo> fileinfos = new ArrayList<>();
            // Each FileInfo is added as returned with no filtering, so the list length matches the
            // SDK array.
            for (TobPhotoOds tobPhotoOds : tobPhotoOdses) { // 用path获取另一边来整
                FileInfo fileInfo = TaskManager.getFileInfoByLocalPath(mContext, tobPhotoOds);
                fileinfos.add(fileInfo);
            }
            listInfoRes.list = fileinfos;
            onComplete(listInfoRes);
        } else {
            onException(errorCode, "");
        }
    }
}
