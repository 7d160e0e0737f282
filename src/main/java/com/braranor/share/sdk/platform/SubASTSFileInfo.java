/*
 * Mutable holder for one file's path, title, type, size, id, modification time and a JSON array of
 * entries, all filled through setters. title starts empty and lastModified starts at 0.
 */
package com.braranor.share.sdk.platform;

import org.json.JSONArray;

public class SubASTSFileInfo {
	private String filePath;
	private String title = "";
	private int fileType;
	private long size;
	private String fileId;
	private long lastModified = 0;
	/**
	 * Holds the caller's JSONArray reference as given, so later changes to that array show through
	 * getEntries.
	 */
	private JSONArray entries;

	public String getFilePath() {
		return filePath;
	}

	public String getTitle() {
		return title;
	}

	public long getSize() {
		return size;
	}

	public String getFileId() {
		return fileId;
	}

	public JSONArray getEntries() {
		return entries;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public void setEntries(JSONArray addFileArray) {
		entries = addFileArray;
	}
}
