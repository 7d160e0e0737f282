/*
 * Read-only record of one item in a copy result: the source id, the target id, the id of the newly
 * created copy, an error code and a message for failures. create fills every field at once and the
 * getters expose them. There are no setters, so the values are fixed after creation.
 */
package com.dranotec.sdk.photoods.model;

/**
 * 复制结果模型
 */
public class TobCopyPhotoOds
{
	
	/* 源图片ID */
	private long mSrcId;
	
	/* 复制后目标ID */
	private long mTargetId;
	
	/* 复制后全屋相册id */
	private long mNewId;

	/* 错误码 */
	private int mErrorNo;

	/* 处理失败提示信息 */
	private String mItemMsg;
	
	/*创建模型实例*/
	public static TobCopyPhotoOds create(long srcId, long targetId, long newPhotoOdsId, int errorNo, String itemMsg) {
		TobCopyPhotoOds copyPhotoOds = new TobCopyPhotoOds();
		copyPhotoOds.mSrcId = srcId;
		copyPhotoOds.mTargetId = targetId;
		copyPhotoOds.mNewId = newPhotoOdsId;
		copyPhotoOds.mErrorNo = errorNo;
		copyPhotoOds.mItemMsg = itemMsg;
		return copyPhotoOds;
	}
	
	/*获取源ID*/
	public long getSourceId() {
		return mSrcId;
	}
	
	/*获取目标ID*/
	public long getTargetId() {
		return mTargetId;
	}
	
	/*获取新图片ID*/
	public long getNewId() {
		return mNewId;
	}
	
	/*获取错误码*/
	public int getErrorNo() {
		return mErrorNo;
	}
	
	/*获取复制提示信息*/
	public String getCopyMsg() {
		return mItemMsg;
	}

}
