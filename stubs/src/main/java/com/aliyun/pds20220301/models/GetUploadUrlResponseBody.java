/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model GetUploadUrlResponseBody (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class GetUploadUrlResponseBody extends com.aliyun.tea.TeaModel {
    public String driveId;
    public String fileId;
    public String uploadId;
    public java.util.List<UploadPartInfo> partInfoList;

    public GetUploadUrlResponseBody setDriveId(String driveId) {
        this.driveId = driveId;
        return this;
    }

    public String getDriveId() {
        return driveId;
    }

    public GetUploadUrlResponseBody setFileId(String fileId) {
        this.fileId = fileId;
        return this;
    }

    public String getFileId() {
        return fileId;
    }

    public GetUploadUrlResponseBody setUploadId(String uploadId) {
        this.uploadId = uploadId;
        return this;
    }

    public String getUploadId() {
        return uploadId;
    }

    public GetUploadUrlResponseBody setPartInfoList(java.util.List<UploadPartInfo> partInfoList) {
        this.partInfoList = partInfoList;
        return this;
    }

    public java.util.List<UploadPartInfo> getPartInfoList() {
        return partInfoList;
    }
}
