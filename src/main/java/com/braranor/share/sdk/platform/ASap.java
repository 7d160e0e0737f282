/*
 * Empty serializable type with a fixed serialVersionUID and no fields.
 */
package com.braranor.share.sdk.platform;

import java.io.Serializable;

public class ASap implements Serializable {
	/**
	 * SUID
	 */
	private static final long serialVersionUID = 1112233654L;

	public ASap() {
		super();
	}
}
