/*
 * Minimal read-only response holding just an error code, supplied once through create and read
 * back through getErrorNo.
 */
package com.dranotec.sdk.photoods.response;

/**
 * 默认响应处理模型
 */
public class TobBaseResponse
{

	/* 错误码 */
	private int mErrorNo;

	/*创建模型实例*/
	public static TobBaseResponse create(int errorNo) {
		TobBaseResponse baseResponse = new TobBaseResponse();
		baseResponse.mErrorNo = errorNo;
		return baseResponse;
	}

	/*获取错误码*/
	public int getErrorNo() {
		return mErrorNo;
	}
}
