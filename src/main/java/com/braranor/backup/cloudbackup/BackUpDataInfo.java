/*
 * Plain holder for one backup data item's type, status, size, name, path and checksum.
 */
package com.braranor.backup.cloudbackup;

public class BackUpDataInfo {
	public BackUpDataInfo()
	{}
	
	int dataType = 0;

	int status = 0;
	
	//大小
	long size = 0;
	
	//数据类型名称
	String name = null;
	
	//路径
	String path = null;
	
	//校验值
	String checksum = null;
	
}
