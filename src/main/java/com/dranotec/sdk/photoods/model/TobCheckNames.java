/*
 * Immutable result of a duplicate-name check that pairs a checked name with whether that name
 * already exists, built through create.
 */
package com.dranotec.sdk.photoods.model;

/**
 * 检测重名结果模型
 */
public class TobCheckNames
{
	
	/* 检测名称 */
	private String mName;

	/* 是否存在 */
	private boolean mIsExist;
	
	/*创建模型实例*/
	public static TobCheckNames create(String name, boolean isExist) {
		TobCheckNames model = new TobCheckNames();
		model.mName = name;
		model.mIsExist = isExist;
		return model;
	}
	
	/*获取检测文件名*/
	public String getCheckName() {
		return mName;
	}
	
	/*获取是否存在*/
	public boolean getIsExist() {
		return mIsExist;
	}
}
