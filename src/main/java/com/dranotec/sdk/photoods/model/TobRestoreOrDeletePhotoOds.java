/*
 * Read-only record of one item in a batch restore-or-delete result, all set by create. Unlike the
 * delete and trash records, it identifies the item by a string file id instead of a numeric id,
 * alongside an error code and a failure message.
 */
package com.dranotec.sdk.photoods.model;

/**
 * 批量还原/删除结果模型
 */
public class TobRestoreOrDeletePhotoOds
{
	/* 相册ID */
	private String mFileId;

	/* 错误码 */
	private int mErrorNo;

	/* 处理失败提示信息 */
	private String mItemMsg;

	/*创建模型实例*/
	public static TobRestoreOrDeletePhotoOds create(String fileId, int errorNo, String itemErrorMsg) {
		TobRestoreOrDeletePhotoOds DeletePhotoOds = new TobRestoreOrDeletePhotoOds();
		DeletePhotoOds.mFileId = fileId;
		DeletePhotoOds.mErrorNo = errorNo;
		DeletePhotoOds.mItemMsg = itemErrorMsg;
		return DeletePhotoOds;
	}

	/*获取目录id*/
	public String getFileId() {
		return mFileId;
	}

	/*获取错误码*/
	public int getErrorNo() {
		return mErrorNo;
	}

	/*获取还原/删除提示信息*/
	public String getMsg() {
		return mItemMsg;
	}
}
