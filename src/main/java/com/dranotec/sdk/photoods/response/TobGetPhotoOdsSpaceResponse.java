/*
 * Read-only response for a storage space query, holding the error code, used space and total
 * capacity, the last two in bytes. create takes them in the order errorNo, used, total. Swapping
 * the last two would go unnoticed, since both are longs and nothing compares used with total.
 */
package com.dranotec.sdk.photoods.response;

/**
 * 空间响应处理模型
 */
public class TobGetPhotoOdsSpaceResponse
{

    /* 错误码 */
    private int mErrorNo;

    /* 已使用空间(字节) */
    private long mUsedSpace;

    /* 总容量(字节) */
    private long mTotalSpace;

    /*创建模型实例*/
    public static TobGetPhotoOdsSpaceResponse create(int errorNo, long used, long total)
    {
        TobGetPhotoOdsSpaceResponse getPhotoOdsSpaceResponse = new TobGetPhotoOdsSpaceResponse();
        getPhotoOdsSpaceResponse.mErrorNo = errorNo;
        getPhotoOdsSpaceResponse.mUsedSpace = used;
        getPhotoOdsSpaceResponse.mTotalSpace = total;
        return getPhotoOdsSpaceResponse;
    }

    /*获取错误码*/
    public int getErrorNo()
    {
        return mErrorNo;
    }

    /*获取已使用空间*/
    public long getUsedSpace() {
        return mUsedSpace;
    }

    /*获取总容量*/
    public long getTotalSpace() {
        return mTotalSpace;
    }

}
