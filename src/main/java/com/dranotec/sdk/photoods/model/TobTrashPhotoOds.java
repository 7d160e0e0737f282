/*
 * Read-only record of one item in a move-to-trash result: a numeric id, an error code and a
 * failure message, set together by create with no setters afterwards. Its fields and accessors
 * match TobDeletePhotoOds one for one, but the two are separate types.
 */
package com.dranotec.sdk.photoods.model;

/**
 * 批量删除结果模型
 */
public class TobTrashPhotoOds
{

    /* 图片ID */
    private long mId;

    /* 错误码 */
    private int mErrorNo;

    /* 处理失败提示信息 */
    private String mItemMsg;

    /*创建模型实例*/
    public static TobTrashPhotoOds create(long id, int errorNo, String itemErrorMsg) {
        TobTrashPhotoOds DeletePhotoOds = new TobTrashPhotoOds();
        DeletePhotoOds.mId = id;
        DeletePhotoOds.mErrorNo = errorNo;
        DeletePhotoOds.mItemMsg = itemErrorMsg;
        return DeletePhotoOds;
    }

    /*获取图片ID*/
    public long getId() {
        return mId;
    }

    /*获取错误码*/
    public int getErrorNo() {
        return mErrorNo;
    }

    /*获取删除提示信息*/
    public String getMsg() {
        return mItemMsg;
    }
}
