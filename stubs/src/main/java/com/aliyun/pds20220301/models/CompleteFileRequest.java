/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model CompleteFileRequest (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class CompleteFileRequest extends com.aliyun.tea.TeaModel {
    public String driveId;
    public String fileId;
    public String uploadId;

    public CompleteFileRequest setDriveId(String driveId) {
        this.driveId = driveId;
        return this;
    }

    public String getDriveId() {
        return driveId;
    }

    public CompleteFileRequest setFileId(String fileId) {
        this.fileId = fileId;
        return this;
    }

    public String getFileId() {
        return fileId;
    }

    public CompleteFileRequest setUploadId(String uploadId) {
        this.uploadId = uploadId;
        return this;
    }

    public String getUploadId() {
        return uploadId;
    }
}
