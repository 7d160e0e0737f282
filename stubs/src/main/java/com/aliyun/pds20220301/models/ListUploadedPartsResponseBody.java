/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model ListUploadedPartsResponseBody (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class ListUploadedPartsResponseBody extends com.aliyun.tea.TeaModel {
    public String fileId;
    public String uploadId;
    public java.util.List<UploadPartInfo> uploadedParts;

    public ListUploadedPartsResponseBody setFileId(String fileId) {
        this.fileId = fileId;
        return this;
    }

    public String getFileId() {
        return fileId;
    }

    public ListUploadedPartsResponseBody setUploadId(String uploadId) {
        this.uploadId = uploadId;
        return this;
    }

    public String getUploadId() {
        return uploadId;
    }
}
