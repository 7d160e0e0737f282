/*
 * Holds the fields of one MMS part as plain strings with getters and setters and no conversion.
 * Every field starts as an empty string, and values are stored exactly as given, so a setter
 * passed null makes its getter return null. Shared behaviour comes from SuperNode.
 */
package com.braranor.backup.format.td.mms;

import com.braranor.backup.format.td.SuperNode;

public class Part extends SuperNode {
	/**
	 * charset and charsetName are separate fields with independent setters, so setting one leaves
	 * the other unchanged.
	 */
	private String charset = "";
	private String contentIdentifier = "";
	private String fileName = "";
	private String contentDisposition = "";
	private String contentName = "";
	private String ctStart = "";
	private String contentType = "";
	private String name = "";
	private String charsetName = "";
	private String contentId = "";
	private String contentLocation = "";
	private String text = "";
	private String contentTransferEncoding = "";

	public String getCharsetName() {
		return charsetName;
	}

	public String getName() {
		return name;
	}

	public String getContentDisposition() {
		return contentDisposition;
	}

	public String getContentLocation() {
		return contentLocation;
	}

	public String getFileName() {
		return fileName;
	}

	public String getText() {
		return text;
	}

	public String getContentTransferEncoding() {
		return contentTransferEncoding;
	}

	public String getContentId() {
		return contentId;
	}

	public String getCharset() {
		return charset;
	}

	public String getContentType() {
		return contentType;
	}

	public String getContentIdentifier() {
		return contentIdentifier;
	}

	public String getCtStart() {
		return ctStart;
	}

	public String getContentName() {
		return contentName;
	}

	/**
	 * No setter trims, parses or checks its value, and none touches any other field.
	 */
	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContentDisposition(String contentDisposition) {
		this.contentDisposition = contentDisposition;
	}

	public void setContentLocation(String contentLocation) {
		this.contentLocation = contentLocation;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setContentTransferEncoding(String contentTransferEncoding) {
		this.contentTransferEncoding = contentTransferEncoding;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setContentIdentifier(String contentIdentifier) {
		this.contentIdentifier = contentIdentifier;
	}

	public void setCtStart(String ctStart) {
		this.ctStart = ctStart;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

}
