/*
 * Serializable response that carries a status code, a text message and raw byte data; status can
 * be set but has no getter here, while message and data have both.
 */
package com.braranor.httpd.common.vo;

import java.io.Serializable;

public class BaseStreamRsp implements Serializable {

	private static final long serialVersionUID = 1L;
	private int status;
	private String message;
	private byte[] data;
	public byte[] getData() {
		return data;
	}
	public String getMessage() {
		return message;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
}
