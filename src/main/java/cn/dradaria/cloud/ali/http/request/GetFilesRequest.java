/*
 * Lists one folder and reports a ListInfoRes with folders first, then files. The constructors turn
 * sort and order strings into the inherited mSortType and mIsDesc, and newRequest wraps the
 * instance in a TobRequest. The base class calls doResponse with the next marker and the entries.
 * doResponse loads every stored transfer task from TransferInfo and builds source-to-target and
 * target-to-source maps. It passes them to TaskManager.getFileInfoByLocalPath to build each
 * FileInfo. A null entry array reports an empty ListInfoRes.
 */
package cn.dradaria.cloud.ali.http.request;

import android.content.Context;

import cn.dradaria.cloud.ali.framework.TaskManager;
import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.ali.provider.TransferInfo;
import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.utils.LogUtil;

import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.photoods.model.TobPhotoOds;
import com.dranotec.sdk.photoods.response.TobUpdatePhotoOdsListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetFilesRequest extends BaseGetFilesRequest<ListInfoRes> {
    private static final String TAG = "nubiaCloud_ALi_GetFilesRequest";

    /**
     * Only "desc", in any letter case, gives descending order. Null or any other order string
     * gives ascending.
     */
    public static final String ORDER_DESC = "desc";

    /**
     * getSortType maps these names, ignoring case, to 0, 1 and 2.
     */
    public static final String BY_NAME = "name";
    public static final String BY_SIZE = "size";
    public static final String BY_TIME = "time";

    //mSortType，排序方式逻辑顺序，0为文件名，1为文件大小，2为文件上传时间。默认以文件大小排序。
    //mIsDesc，true为降序排列，false为升序排列。默认为false。

    private GetFilesRequest(Context context, String path, String sortType, String order,
                            boolean needTotal, IFileOper<ListInfoRes> fileOper) {
        super(context, path, needTotal, fileOper);

        // mSortType and mIsDesc are not declared here; they are inherited from the base class.
        mSortType = getSortType(sortType);
        mIsDesc = order == null ? false : order.equalsIgnoreCase(ORDER_DESC);
    }

    private GetFilesRequest(Context context, String path, boolean needTotal,
                            IFileOper<ListInfoRes> fileOper) {
        // This constructor leaves sort type and direction as the base class sets them.
        super(context, path, needTotal, fileOper);
    }

    private int getSortType(String sortType) {
        // Null or an unknown name falls back to 1 (size). For example "TIME" gives 2 and "date"
        // gives 1.
        if (sortType == null) {
            return 1;
        }

        int resultType = 1;
        if (sortType.equalsIgnoreCase(BY_NAME)) {
            resultType = 0;
        } else if (sortType.equalsIgnoreCase(BY_SIZE)) {
            resultType = 1;
        } else if (sortType.equalsIgnoreCase(BY_TIME)) {
            resultType = 2;
        }

        return resultType;
    }

    public static TobRequest<TobUpdatePhotoOdsListResponse> newRequest(Context context, String path,
                                                            String sortType, String order,
                                                            boolean needTotal,
                                                            IFileOper<ListInfoRes> fileOper) {
        LogUtil.d_tag(TAG, "new GetFilesRequest path:" + path + " order:" + order);
        GetFilesRequest request = new GetFilesRequest(context, path,
                sortType, order, needTotal, fileOper);

        return new TobRequest<>(request);
    }

    /**
     * This overload takes no sort arguments, so the base class defaults apply.
     */
    public static TobRequest<TobUpdatePhotoOdsListResponse> newRequest(Context context, String path,
                                                            boolean needTotal,
                                                            IFileOper<ListInfoRes> fileOper) {
        LogUtil.d_tag(TAG, "new GetFilesRequest path:" + path);
        GetFilesRequest request = new GetFilesRequest(context, path, needTotal, fileOper);

        return new TobRequest<>(request);
    }

    @Override
    protected void doResponse(String nextMarker, TobPhotoOds[] resultList) {
        if (resultList != null) {
            LogUtil.d_tag(TAG, "doResponse list size:" + resultList.length
                    + ",nextMarker:" + nextMarker);
            ListInfoRes listInfoRes = new ListInfoRes(0, "");
            listInfoRes.setRequestId("listInfoRes1");
            listInfoRes.setTaskId("listInfoRes2");
            // The marker is passed through so the caller can request the next page.
            listInfoRes.nextMarker = nextMarker;

            List<FileInfo> folderList = new ArrayList<>();
            List<FileInfo> fileList = new ArrayList<>();
            FileInfo FileInfo;
            long start = System.currentTimeMillis();

            List<FileTransferTask> fileTransferTaskList =
                    TransferInfo.getAllFileTransferTask(mContext);
            Map<String, String> map = new HashMap<>();
            Map<String, String> mapTarget = new HashMap<>();
            // HashMap.put keeps only the last task for a repeated source or target, so earlier
            // duplicates are dropped from the lookups.
            for (FileTransferTask fileTransferTask : fileTransferTaskList) {
                map.put(fileTransferTask.getSource(), fileTransferTask.getTarget());
                mapTarget.put(fileTransferTask.getTarget(), fileTransferTask.getSource());
            }

            LogUtil.d_tag(TAG, "create map time:" + (System.currentTimeMillis() - start));

            for (TobPhotoOds TobPicOds : resultList) {
                // Each entry is matched against the transfer maps, so local state can be attached
                // to the FileInfo.
                FileInfo = TaskManager.getFileInfoByLocalPath(mContext, TobPicOds, map,
                        mapTarget);
                if (FileInfo.isDir) {
                    folderList.add(FileInfo);
                } else {
                    fileList.add(FileInfo);
                }
            }

            // The maps and task list are cleared once every entry has been built.
            map.clear();
            mapTarget.clear();
            fileTransferTaskList.clear();

            LogUtil.d_tag(TAG, "doResponse time:" + (System.currentTimeMillis() - start));

            // Capacity equals the entry count. Folders go in before files, and each group keeps
            // the server's order.
            listInfoRes.list = new ArrayList<FileInfo>(resultList.length);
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
            ListInfoRes listInfoRes = new ListInfoRes(0, "");
            onComplete(listInfoRes);

        }
    }
}
