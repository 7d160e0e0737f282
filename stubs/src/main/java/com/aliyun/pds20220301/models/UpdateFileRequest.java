/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model UpdateFileRequest (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class UpdateFileRequest extends com.aliyun.tea.TeaModel {
    public String driveId;
    public String fileId;
    public String name;

    public UpdateFileRequest setDriveId(String driveId) {
        this.driveId = driveId;
        return this;
    }

    public String getDriveId() {
        return driveId;
    }

    public UpdateFileRequest setFileId(String fileId) {
        this.fileId = fileId;
        return this;
    }

    public String getFileId() {
        return fileId;
    }

    public UpdateFileRequest setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }
}
