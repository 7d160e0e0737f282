/*
 * Serializable base share entry whose only field is a display name that starts as an empty string.
 */
package com.braranor.httpd.common.vo;

import java.io.Serializable;

/**
 * 扩展的Share文件信息....
 */
public class ExtShareFileInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name = "";//显示的名称...
}
