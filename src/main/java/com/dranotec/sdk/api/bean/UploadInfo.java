/*
 * Public fields describing one upload: its id, target URL, drive, file type and file id.
 */
package com.dranotec.sdk.api.bean;

/**
 * 上传文件时，获取到的UploadInfo
 */
public class UploadInfo {

    public String uploadId;

    public String uploadUrl;

    public String driverId;

    // 上传的是文件还是文件夹
    public String fileType;

    public String filedId;

}
