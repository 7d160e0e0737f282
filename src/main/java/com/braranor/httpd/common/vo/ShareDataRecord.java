/*
 * Serializable record with one public content string, read and written directly.
 */
package com.braranor.httpd.common.vo;

import java.io.Serializable;

public class ShareDataRecord implements Serializable {
    public String content;
}
