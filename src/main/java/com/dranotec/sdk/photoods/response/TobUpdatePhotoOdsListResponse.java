/*
 * Read-only response for one page of a list update: an error code, an update count, a finished
 * flag, the page's TobPhotoOds entries and a marker string for the next page. create sets all five
 * fields, and none change afterwards. The count is stored separately from the array, so nothing
 * ties getUpdateCount to the array's length.
 */
package com.dranotec.sdk.photoods.response;

import com.dranotec.sdk.photoods.model.TobPhotoOds;

/**
 * 更新列表响应处理模型
 */
public class TobUpdatePhotoOdsListResponse
{

    /* 错误码 */
    private int mErrorNo;

    /* 更新数量 */
    private int mUpdateCount;

    /* 是否完成*/
    private boolean mHasFinished;

    /* 图片列表 */
    private TobPhotoOds[] folderList;

    /* 下一页标记 */
    private String nextMarker;

    /*创建模型实例*/
    public static TobUpdatePhotoOdsListResponse create(int errorNo, int updateCount, boolean hasFinished, TobPhotoOds[] folderList, String nextMarker)
    {
        TobUpdatePhotoOdsListResponse updateListResponse = new TobUpdatePhotoOdsListResponse();
        updateListResponse.mErrorNo = errorNo;
        updateListResponse.mUpdateCount = updateCount;
        updateListResponse.mHasFinished = hasFinished;
        updateListResponse.folderList = folderList;
        updateListResponse.nextMarker = nextMarker;
        return updateListResponse;
    }

    /*获取错误码*/
    public int getErrorNo()
    {
        return mErrorNo;
    }

    /*获取更新数量*/
    public int getUpdateCount()
    {
        return mUpdateCount;
    }

    /*获取是否完成*/
    public boolean getHasFinished()
    {
        return mHasFinished;
    }

    /*获取相册列表*/
    public TobPhotoOds[] getFolderList()
    {
        return folderList;
    }

    /**
     * Returns the next-page marker string exactly as given to create; the class itself never reads
     * it.
     */
    public String getNextMarker()
    {
        return nextMarker;
    }
}
