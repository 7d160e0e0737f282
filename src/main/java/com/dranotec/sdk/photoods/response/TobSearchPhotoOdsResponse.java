/*
 * Read-only response for a search: an overall error code and an array of full TobPhotoOds entries.
 * The entries are mutable beans held by reference, so changing one through a setter also changes
 * what later getPhotoOdsList calls return.
 */
package com.dranotec.sdk.photoods.response;

import com.dranotec.sdk.photoods.model.TobPhotoOds;

/**
 * 搜索相册响应处理模型
 */
public class TobSearchPhotoOdsResponse
{

	/* 错误码 */
	private int mErrorNo;

	/* 图片列表 */
	private TobPhotoOds[] mPhotoOdsList;

	/*创建模型实例*/
	public static TobSearchPhotoOdsResponse create(int errorNo, TobPhotoOds[] photoOdsList) {
		TobSearchPhotoOdsResponse searchPhotoOdsResponse = new TobSearchPhotoOdsResponse();
		searchPhotoOdsResponse.mErrorNo = errorNo;
		searchPhotoOdsResponse.mPhotoOdsList = photoOdsList;
		return searchPhotoOdsResponse;
	}
	
	/*获取错误码*/
	public int getErrorNo() {
		return mErrorNo;
	}

	/*获取图片列表*/
	public TobPhotoOds[] getPhotoOdsList() {
		return mPhotoOdsList;
	}
}
