/*
 * Holds one MMS address entry as three strings. Each starts empty rather than null, so it can be
 * read before any setter runs; shared behaviour comes from SuperNode.
 */
package com.braranor.backup.format.td.mms;

import com.braranor.backup.format.td.SuperNode;

public class Addr extends SuperNode {
	private String address = "";
	private String type = "";
	private String charset = "";

	public String getAddress() {
		return address;
	}

	public String getType() {
		return type;
	}

	public String getCharset() {
		return charset;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

}
