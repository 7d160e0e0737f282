/*
 * Holds the string keys used to select a resource type: folders, files, or both.
 */
package com.dranotec.sdk.common;

public class Constants {

    //资源类型定义：folder/文件夹，file/文件，all/所有类型
    public static final String TYPE_FOLDER = "folder";
    public static final String TYPE_FILE = "file";
    public static final String TYPE_ALL = "all";
}
