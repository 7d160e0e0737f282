/*
 * A plain holder for one named, timestamped record of a type, grouping a list of CpRecordItem
 * entries. setItems keeps the given list reference, and type and timestamp are write-only here.
 */
package com.braranor.weshare.cpnew;

import java.util.List;

public class CpRecord{
	private String name;
	private long timestamp;
	private int type;
	private List<CpRecordItem> items;
	public List<CpRecordItem> getItems(){
		return items;
	}
	public String getName() {
		return name;
	}
	public void setType(int type) {
		this.type = type;
	}

	public void setItems(List<CpRecordItem> items) {
		this.items = items;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
