/*
 * Shared base for folder-listing requests: the constructor resolves the folder id for the path
 * from the local store, and onResponse takes the SDK's list reply. On success it either completes
 * with null when mProcessData is false, or hands the folder list and next marker to the subclass's
 * doResponse. A failure is passed to onException, and so is an exception thrown while the reply is
 * processed.
 */
package cn.dradaria.cloud.ali.http.request;

import android.content.Context;

import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.utils.LogUtil;

import com.dranotec.sdk.common.TobResponse;
import com.dranotec.sdk.photoods.TobPhotoOdsManager;
import com.dranotec.sdk.photoods.model.TobPhotoOds;
import com.dranotec.sdk.photoods.response.TobUpdatePhotoOdsListResponse;

import java.util.HashMap;

public abstract class BaseGetFilesRequest<T> extends BaseRequest<T> implements
        TobResponse<TobUpdatePhotoOdsListResponse> {
    private static final String TAG = "nubiaCloud_ALi_BaseGetFilesRequest";
    /**
     * Static, so every instance shares it; each processed reply that carries a list overwrites it
     * with that list's length.
     */
    public static int sFileSize = 50;
    protected Context mContext;
    protected long mPid;
    protected String mPath;
    protected String mState = "all";
    protected int mSortType = 1;
    protected boolean mIsDesc = false;
    private boolean mProcessData; // 是否处理数据
    // id - fileId map,size - file size map
    private HashMap<String, String> fileIdMap = new HashMap<String, String>();
    private HashMap<String, Long> fileSizeMap = new HashMap<String, Long>();

    public BaseGetFilesRequest(Context context, String path,
            boolean processData, IFileOper<T> listener) {
        super(listener);
        mProcessData = processData;
        mPath = path;
        // mPid is looked up once, at construction, and is not refreshed later.
        mPid = TobPhotoOdsManager.getPhotoOdsIdByPath(path);
        mContext = context;
        fileIdMap = new HashMap<String, String>();
        fileSizeMap = new HashMap<String, Long>();
    }

    /**
     * Called with the reply's next marker and list, or with both null when the reply carried no
     * list.
     */
    protected abstract void doResponse(String nextMarker,
            TobPhotoOds[] fileList);

    public TobPhotoOds[] getFileListFromDB(long pid, String state,
            int sortType, boolean isDesc) {
        return TobPhotoOdsManager.getPhotoOdsList(
                pid, state, state, sortType, isDesc);
    }

    @Override
    public void onResponse(TobUpdatePhotoOdsListResponse response) {
        int errorCode = response.getErrorNo();
        LogUtil.d_tag(TAG, " getFileList ErrorCode is " + errorCode);
        if (errorCode == 0) {
            LogUtil.d_tag(TAG, " count is " + response.getUpdateCount());
            if (!mProcessData) {
                onComplete(null);
                return;
            }
            try {
                TobPhotoOds[] folderList = response.getFolderList();
                if (folderList != null) {
                    sFileSize = folderList.length;
                    LogUtil.d_tag(TAG, " all fileList size is "
                            + BaseGetFilesRequest.sFileSize);
                    doResponse(response.getNextMarker(), folderList);
                } else {
                    doResponse(null, null);
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "getFileList onResponse failed. ", e);
                onException(-1, "");
            }
        } else {
            // 请求失败
            onException(errorCode, "");
        }
    }

    public String getFileId(String filePath) {
        return fileIdMap.get(filePath);
    }

    /**
     * Returns 0 for a path with no recorded size.
     */
    public long getFileSize(String filePath) {
        Long size = fileSizeMap.get(filePath);
        return size != null ? size : 0L;
    }

    public void deleteFileById(long fid) {

    }
}
