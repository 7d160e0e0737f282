/*
 * Read-only pair of an error code and a numeric id, set together by create. The id getter is named
 * getPhotoOdsId as in the upload response, so the two classes have the same shape.
 */
package com.dranotec.sdk.photoods.response;

/**
 * 通过云端返回路径查询相册响应处理模型
 */
public class TobGetIdByPathResponse
{

    /* 错误码 */
    private int mErrorNo;

    /* 相册ID*/
    private long mPhotoOdsId;

    /*创建模型实例*/
    public static TobGetIdByPathResponse create(int errorNo, long photoOdsId)
    {
        TobGetIdByPathResponse response = new TobGetIdByPathResponse();
        response.mErrorNo = errorNo;
        response.mPhotoOdsId = photoOdsId;
        return response;
    }

    /*获取错误码*/
    public int getErrorNo()
    {
        return mErrorNo;
    }

    /*获取图片ID*/
    public long getPhotoOdsId()
    {
        return mPhotoOdsId;
    }
}
