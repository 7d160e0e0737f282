/*
 * Lists the recycle bin and reports a RecyclebinListInfoRes with folders first, then files. Both
 * constructors pass "/" as the path to the base request, and the shorter one always asks for the
 * total. The base class calls doResponse with the next marker and entries. doResponse runs each
 * entry through getRecyclebinFileInfo, which reads only the SDK entry and no local transfer
 * records. A null entry array reports an empty result.
 */
package cn.dradaria.cloud.ali.http.request;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.cloud.ali.framework.TaskManager;
import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.storage.common.MediaType;
import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.storage.common.bean.RecyclebinFileInfo;
import cn.dradaria.cloud.storage.common.bean.RecyclebinListInfoRes;
import cn.dradaria.cloud.utils.LogUtil;

import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.photoods.model.TobPhotoOds;
import com.dranotec.sdk.photoods.response.TobUpdatePhotoOdsListResponse;

import java.util.ArrayList;
import java.util.List;

public class GetRecyclebinFilesRequest extends BaseGetFilesRequest<RecyclebinListInfoRes> {
    private static final String TAG = "nubiaCloud_ALi_GetRecyclebinFilesRequest";

    /**
     * This constructor fixes needTotal to true, while the other one lets the caller choose.
     */
    private GetRecyclebinFilesRequest(Context context, IFileOper<RecyclebinListInfoRes> fileOper) {
        super(context, "/", true, fileOper);
    }

    private GetRecyclebinFilesRequest(Context context, boolean needTotal,
                           IFileOper<RecyclebinListInfoRes> fileOper) {
        super(context, "/", needTotal, fileOper);
    }

    public static TobRequest<TobUpdatePhotoOdsListResponse> newRequest(Context context,
                                                            boolean needTotal,
                                                            IFileOper<RecyclebinListInfoRes>
                                                                    fileOper) {
        LogUtil.d_tag(TAG, "new GetRecyclebinFilesRequest ");
        GetRecyclebinFilesRequest request = new GetRecyclebinFilesRequest(context, needTotal,
                fileOper);

        return new TobRequest<TobUpdatePhotoOdsListResponse>(request);
    }

    public static TobRequest<TobUpdatePhotoOdsListResponse> newRequest(Context context,
                                                            IFileOper<RecyclebinListInfoRes>
                                                                    fileOper) {
        LogUtil.d_tag(TAG, "new GetRecyclebinFilesRequest ");
        GetRecyclebinFilesRequest request = new GetRecyclebinFilesRequest(context, fileOper);

        return new TobRequest<TobUpdatePhotoOdsListResponse>(request);
    }

    /**
     * Public and static, so any code holding a TobPhotoOds can build the same recycle bin record.
     */
    public static RecyclebinFileInfo getRecyclebinFileInfo(Context context, TobPhotoOds TobPicOds) {
        RecyclebinFileInfo FileInfo = new RecyclebinFileInfo();
        // Both times are divided by 1000 with the remainder dropped, e.g. 1500 becomes 1.
        FileInfo.cTime = TobPicOds.getCreateTime() / 1000;
        FileInfo.mTime = TobPicOds.getModifyTime() / 1000;

        // A null name, MD5 or server path becomes an empty string, so these fields are never null.
        if (TobPicOds.getPhotoOdsName() == null) {
            FileInfo.displayName = "";
        } else {
            FileInfo.displayName = TobPicOds.getPhotoOdsName();
        }

        FileInfo.size = TobPicOds.getPhotoOdsSize();
        FileInfo.hasSubFolder = TobPicOds.getHasSubFolder();

        if (TobPicOds.getPhotoOdsMD5() == null) {
            FileInfo.blockList = "";
        } else {
            FileInfo.blockList = TobPicOds.getPhotoOdsMD5();
        }

        // This type-based media type is only a fallback; a non-empty category below replaces it.
        FileInfo.mediaType = TaskManager.getMediaType(TobPicOds.getPhotoOdsType());

        String path = TobPicOds.getServerPath();
        if (path == null) {
            FileInfo.path = "";
        } else {
            FileInfo.path = path;
        }

        // file type 0 is a plain file, anything else a folder
        int mType = TaskManager.getFileType(TobPicOds.getPhotoOdsType());
        if (mType == 0) {
            FileInfo.isDir = false;
        } else {
            FileInfo.isDir = true;
        }

        // The six known categories map to their media types and any other non-empty value gives
        // UNKNOWN, e.g. "pdf". A null or empty category keeps the value from the type.
        if (!TextUtils.isEmpty(TobPicOds.getCategory())) {
            if ("image".equals(TobPicOds.getCategory())) {
                FileInfo.mediaType = MediaType.IMAGE;
            } else if ("video".equals(TobPicOds.getCategory())) {
                FileInfo.mediaType = MediaType.VIDEO;
            } else if ("audio".equals(TobPicOds.getCategory())) {
                FileInfo.mediaType = MediaType.AUDIO;
            } else if ("doc".equals(TobPicOds.getCategory())) {
                FileInfo.mediaType = MediaType.DOC;
            } else if ("app".equals(TobPicOds.getCategory())) {
                FileInfo.mediaType = MediaType.APP;
            } else if ("zip".equals(TobPicOds.getCategory())) {
                FileInfo.mediaType = MediaType.ZIP;
            } else {
                FileInfo.mediaType = MediaType.UNKNOWN;
             }
        }

        // Trash time is divided by 1000 in the same way as the create and modify times.
        FileInfo.trashTime =  TobPicOds.getTrashTime() / 1000;
        FileInfo.fsId = TobPicOds.getFileId();

        return FileInfo;
    }

    @Override
    protected void doResponse(String nextMarker, TobPhotoOds[] resultList) {
        if (resultList != null) {
            LogUtil.d_tag(TAG, "doResponse list size:" + resultList.length
                    + ",nextMarker:" + nextMarker);
            RecyclebinListInfoRes listInfoRes = new RecyclebinListInfoRes(0, "");
            listInfoRes.setRequestId("listInfoRes1");
            listInfoRes.setTaskId("listInfoRes2");
            listInfoRes.nextMarker = nextMarker;

            List<RecyclebinFileInfo> folderList = new ArrayList<RecyclebinFileInfo>();
            List<RecyclebinFileInfo> fileList = new ArrayList<RecyclebinFileInfo>();
            RecyclebinFileInfo FileInfo;
            long start = System.currentTimeMillis();

            // Each entry is sorted into folders or files by the isDir value set from its file
            // type.
            for (TobPhotoOds TobPicOds : resultList) {
                FileInfo = getRecyclebinFileInfo(mContext, TobPicOds);
                if (FileInfo.isDir) {
                    folderList.add(FileInfo);
                } else {
                    fileList.add(FileInfo);
                }
            }

            LogUtil.d_tag(TAG, "doResponse time:" + (System.currentTimeMillis() - start));

            // Capacity equals the entry count. Folders come before files, and each group keeps the
            // server's order.
            listInfoRes.list = new ArrayList<RecyclebinFileInfo>(resultList.length);

            if (folderList.size() > 0) {
                listInfoRes.list.addAll(folderList);
            }

            if (fileList.size() > 0) {
                listInfoRes.list.addAll(fileList);
            }

            onComplete(listInfoRes);
        } else {
            LogUtil.d_tag(TAG, "doResponse folderList==null");
            // For a null array the result has no list, ids or next marker set.
            RecyclebinListInfoRes listInfoRes = new RecyclebinListInfoRes(0, "");
            onComplete(listInfoRes);
        }
    }
}
