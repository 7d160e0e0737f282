/*
 * One entry of a CpRecord, holding a path, type code, status, a start/end pair and a note; label
 * and comment stay null and start/end are set together.
 */
package com.braranor.weshare.cpnew;

public class CpRecordItem {
	private String path;
	private int type;
	private int status;
	private long start;
	private long end;
	private String note="";
	private String label=null;
	private String comment=null;
	/**
	 * Stores both ends at once; the code does not check that start is at most end.
	 */
	public void setRange(long start, long end) {
		this.start = start;
		this.end = end;
	}
	public long getStart() {
		return start;
	}
	public int getType() {
		return type;
	}
	public long getEnd() {
		return end;
	}
	public String getPath() {
		return path;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
