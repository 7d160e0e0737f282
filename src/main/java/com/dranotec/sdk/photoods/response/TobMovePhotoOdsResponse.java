/*
 * Read-only response for a move request: an overall error code and an array of per-item move
 * results, each identified by source path and name. create stores the array reference as passed,
 * and getMoveList returns that same reference.
 */
package com.dranotec.sdk.photoods.response;

import com.dranotec.sdk.photoods.model.TobMovePhotoOds;

/**
 * 移动响应处理模型
 */
public class TobMovePhotoOdsResponse
{
    /* 错误码 */
    private int mErrorNo;

    /* 移动结果列表 */
    private TobMovePhotoOds[] mMoveList;

    /*创建模型实例*/
    public static TobMovePhotoOdsResponse create(int errorNo, TobMovePhotoOds[] moveList)
    {
        TobMovePhotoOdsResponse response = new TobMovePhotoOdsResponse();
        response.mErrorNo = errorNo;
        response.mMoveList = moveList;
        return response;
    }

    /*获取错误码*/
    public int getErrorNo()
    {
        return mErrorNo;
    }

    /*获取移动结果列表*/
    public TobMovePhotoOds[] getMoveList()
    {
        return mMoveList;
    }
}
