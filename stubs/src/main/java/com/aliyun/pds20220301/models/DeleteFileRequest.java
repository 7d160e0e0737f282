/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model DeleteFileRequest (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class DeleteFileRequest extends com.aliyun.tea.TeaModel {
    public String driveId;
    public String fileId;

    public DeleteFileRequest setDriveId(String driveId) {
        this.driveId = driveId;
        return this;
    }

    public String getDriveId() {
        return driveId;
    }

    public DeleteFileRequest setFileId(String fileId) {
        this.fileId = fileId;
        return this;
    }

    public String getFileId() {
        return fileId;
    }
}
