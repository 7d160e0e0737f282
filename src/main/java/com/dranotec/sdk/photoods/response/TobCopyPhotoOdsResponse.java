/*
 * Read-only response for a copy request that pairs the overall error code with an array of
 * per-item copy results. The array reference passed to create is stored and returned unchanged by
 * getCopyList, so it is null or empty exactly when the caller passed it that way.
 */
package com.dranotec.sdk.photoods.response;

import com.dranotec.sdk.photoods.model.TobCopyPhotoOds;

/**
 * 图片复制响应处理模型
 */
public class TobCopyPhotoOdsResponse
{

    /* 错误码 */
    private int mErrorNo;

    /* 复制结果列表 */
    private TobCopyPhotoOds[] mCopyList;

    /*创建模型实例*/
    public static TobCopyPhotoOdsResponse create(int errorNo, TobCopyPhotoOds[] copyList)
    {
        TobCopyPhotoOdsResponse photoOdsResponse = new TobCopyPhotoOdsResponse();
        photoOdsResponse.mErrorNo = errorNo;
        photoOdsResponse.mCopyList = copyList;
        return photoOdsResponse;
    }

    /*获取错误码*/
    public int getErrorNo()
    {
        return mErrorNo;
    }

    /*获取复制结果列表*/
    public TobCopyPhotoOds[] getCopyList()
    {
        return mCopyList;
    }
}
