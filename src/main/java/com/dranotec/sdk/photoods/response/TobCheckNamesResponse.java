/*
 * Read-only response for a duplicate-name check: an error code, a folder id read through getPid,
 * and an array of per-name results. create stores the array reference as passed, so later changes
 * to that array show through getCheckList.
 */
package com.dranotec.sdk.photoods.response;

import com.dranotec.sdk.photoods.model.TobCheckNames;

/**
 * 检测重名响应处理模型
 */
public class TobCheckNamesResponse
{

	/* 错误码 */
	private int mErrorNo;

	/* 相册ID */
	private long mPid;

	/* 检测结果列表 */
	private TobCheckNames[] mCheckList;
	
	/*创建模型实例*/
	public static TobCheckNamesResponse create(int errorNo, long pid, TobCheckNames[] checkList) {
		TobCheckNamesResponse response = new TobCheckNamesResponse();
		response.mErrorNo = errorNo;
		response.mPid = pid;
		response.mCheckList = checkList;
		return response;
	}
	
	/*获取错误码*/
	public int getErrorNo() {
		return mErrorNo;
	}
	
	/*获取文件夹ID*/
	public long getPid() {
		return mPid;
	}

	/*获取检测结果列表*/
	public TobCheckNames[] getCheckList() {
		return mCheckList;
	}
}
