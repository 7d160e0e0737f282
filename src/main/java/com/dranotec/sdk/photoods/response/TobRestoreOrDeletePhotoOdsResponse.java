/*
 * Read-only response for a batch restore or delete: an overall error code and the array of
 * per-item results, each keyed by a string file id. The array getter is named getRestoreList and
 * returns the same array reference given to create.
 */
package com.dranotec.sdk.photoods.response;

import com.dranotec.sdk.photoods.model.TobRestoreOrDeletePhotoOds;

/**
 * 批量还原/删除响应处理模型
 */
public class TobRestoreOrDeletePhotoOdsResponse
{

	/* 错误码 */
	private int mErrorNo;

	/* 还原/删除结果列表 */
	private TobRestoreOrDeletePhotoOds[] mList;

	/*创建模型实例*/
	public static TobRestoreOrDeletePhotoOdsResponse create(int errorNo, TobRestoreOrDeletePhotoOds[] list) {
		TobRestoreOrDeletePhotoOdsResponse response = new TobRestoreOrDeletePhotoOdsResponse();
		response.mErrorNo = errorNo;
		response.mList = list;
		return response;
	}
	
	/*获取错误码*/
	public int getErrorNo() {
		return mErrorNo;
	}

	/*获取还原/删除结果列表*/
	public TobRestoreOrDeletePhotoOds[] getRestoreList() {
		return mList;
	}
}
