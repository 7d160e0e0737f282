/*
 * Read-only response for an upload. It holds the overall error code and the numeric id of the
 * picture, both set once by create, with no setters after creation.
 */
package com.dranotec.sdk.photoods.response;

/**
 * 图片上传响应处理
 */
public class TobAddPhotoOdsResponse
{

    /* 错误码 */
    private int mErrorNo;

    /* 图片ID*/
    private long mPhotoOdsId;

    /*创建模型实例*/
    public static TobAddPhotoOdsResponse create(int errorNo, long photoOdsId)
    {
        TobAddPhotoOdsResponse response = new TobAddPhotoOdsResponse();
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
