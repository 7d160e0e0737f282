/*
 * Serializable holder for a folder list and a file list; both start null and only the file list
 * has a setter here.
 */
package com.braranor.httpd.common.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseFiles implements Serializable {

	private static final long serialVersionUID = 1L;
	private ArrayList folderList = null;
	private ArrayList fileList = null;
	public void setFileList(ArrayList fileList) {
		this.fileList = fileList;
	}
	
}
