/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model CreateFileResponseBody (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class CreateFileResponseBody extends com.aliyun.tea.TeaModel {
    public String driveId;
    public String fileId;
    public String parentFileId;
    public String fileName;
    public String type;
    public String uploadId;
    public Boolean exist;
    public java.util.List<UploadPartInfo> partInfoList;

    public CreateFileResponseBody setDriveId(String driveId) {
        this.driveId = driveId;
        return this;
    }

    public String getDriveId() {
        return driveId;
    }

    public CreateFileResponseBody setFileId(String fileId) {
        this.fileId = fileId;
        return this;
    }

    public String getFileId() {
        return fileId;
    }

    public CreateFileResponseBody setParentFileId(String parentFileId) {
        this.parentFileId = parentFileId;
        return this;
    }

    public String getParentFileId() {
        return parentFileId;
    }

    public CreateFileResponseBody setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public CreateFileResponseBody setType(String type) {
        this.type = type;
        return this;
    }

    public String getType() {
        return type;
    }

    public CreateFileResponseBody setUploadId(String uploadId) {
        this.uploadId = uploadId;
        return this;
    }

    public String getUploadId() {
        return uploadId;
    }

    public CreateFileResponseBody setPartInfoList(java.util.List<UploadPartInfo> partInfoList) {
        this.partInfoList = partInfoList;
        return this;
    }

    public java.util.List<UploadPartInfo> getPartInfoList() {
        return partInfoList;
    }
}
