/*
 * Read-only response for moving items to the trash: an overall error code plus the array of
 * per-item trash results returned by getTrashList. It mirrors the batch-delete response but holds
 * TobTrashPhotoOds items.
 */
package com.dranotec.sdk.photoods.response;

import com.dranotec.sdk.photoods.model.TobTrashPhotoOds;

/**
 * 图片移到回收站响应处理模型
 */
public class TobTrashPhotoOdsResponse
{

    /* 错误码 */
    private int mErrorNo;

    /* 删除结果列表 */
    private TobTrashPhotoOds[] mList;

    /*创建模型实例*/
    public static TobTrashPhotoOdsResponse create(int errorNo, TobTrashPhotoOds[] list) {
        TobTrashPhotoOdsResponse response = new TobTrashPhotoOdsResponse();
        response.mErrorNo = errorNo;
        response.mList = list;
        return response;
    }

    /*获取错误码*/
    public int getErrorNo() {
        return mErrorNo;
    }

    /*获取删除结果列表*/
    public TobTrashPhotoOds[] getTrashList() {
        return mList;
    }
}
