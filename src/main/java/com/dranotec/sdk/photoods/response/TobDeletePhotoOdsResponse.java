/*
 * Read-only response for a batch delete: an overall error code plus an array of per-item delete
 * results, returned by getDeleteList. Each item also carries its own error code and message.
 */
package com.dranotec.sdk.photoods.response;

import com.dranotec.sdk.photoods.model.TobDeletePhotoOds;

/**
 * 批量删除响应处理模型
 */
public class TobDeletePhotoOdsResponse
{

	/* 错误码 */
	private int mErrorNo;

	/* 删除结果列表 */
	private TobDeletePhotoOds[] mList;

	/*创建模型实例*/
	public static TobDeletePhotoOdsResponse create(int errorNo, TobDeletePhotoOds[] list) {
		TobDeletePhotoOdsResponse response = new TobDeletePhotoOdsResponse();
		response.mErrorNo = errorNo;
		response.mList = list;
		return response;
	}
	
	/*获取错误码*/
	public int getErrorNo() {
		return mErrorNo;
	}

	/*获取删除结果列表*/
	public TobDeletePhotoOds[] getDeleteList() {
		return mList;
	}
}
