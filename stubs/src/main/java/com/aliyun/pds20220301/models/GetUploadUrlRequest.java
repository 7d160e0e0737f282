/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model GetUploadUrlRequest (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class GetUploadUrlRequest extends com.aliyun.tea.TeaModel {
    public String driveId;
    public String fileId;
    public String uploadId;
    public java.util.List<GetUploadUrlRequestPartInfoList> partInfoList;

    public GetUploadUrlRequest setDriveId(String driveId) {
        this.driveId = driveId;
        return this;
    }

    public String getDriveId() {
        return driveId;
    }

    public GetUploadUrlRequest setFileId(String fileId) {
        this.fileId = fileId;
        return this;
    }

    public String getFileId() {
        return fileId;
    }

    public GetUploadUrlRequest setUploadId(String uploadId) {
        this.uploadId = uploadId;
        return this;
    }

    public String getUploadId() {
        return uploadId;
    }

    public GetUploadUrlRequest setPartInfoList(java.util.List<GetUploadUrlRequestPartInfoList> partInfoList) {
        this.partInfoList = partInfoList;
        return this;
    }

    public java.util.List<GetUploadUrlRequestPartInfoList> getPartInfoList() {
        return partInfoList;
    }

    public static class GetUploadUrlRequestPartInfoList extends com.aliyun.tea.TeaModel {
        public Integer partNumber;

        public GetUploadUrlRequestPartInfoList setPartNumber(Integer partNumber) {
            this.partNumber = partNumber;
            return this;
        }

        public Integer getPartNumber() {
            return partNumber;
        }
    }
}
