/*
 * Read-only record of one item in a move result. It identifies the item by source path and source
 * name rather than by an id, and also holds an error code and a failure message. create sets all
 * four fields, and getMoveMsg returns the message.
 */
package com.dranotec.sdk.photoods.model;

/**
 * 移动结果模型
 */
public class TobMovePhotoOds
{
	
	/* 源路径 */
	private String mSrcPath;

	/* 源名称 */
	private String mSrcName;
	
	/* 错误码 */
	private int mErrorNo;

	/* 处理失败提示信息 */
	private String mItemMsg;
	
	/*创建模型实例*/
	public static TobMovePhotoOds create(String srcPath, String srcName, int errorNo, String itemMsg) {
		TobMovePhotoOds model = new TobMovePhotoOds();
		model.mSrcPath = srcPath;
		model.mSrcName = srcName;
		model.mErrorNo = errorNo;
		model.mItemMsg = itemMsg;
		return model;
	}
	
	/*获取源路径*/
	public String getSrcPath() {
		return mSrcPath;
	}
	
	/*获取源名称*/
	public String getSrcName() {
		return mSrcName;
	}
	
	/*获取错误码*/
	public int getErrorNo() {
		return mErrorNo;
	}
	
	/*获取移动提示信息*/
	public String getMoveMsg() {
		return mItemMsg;
	}
}
