/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model CompleteFileResponseBody (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class CompleteFileResponseBody extends com.aliyun.tea.TeaModel {
    public String driveId;
    public String fileId;
    public String name;
    public Long size;

    public CompleteFileResponseBody setDriveId(String driveId) {
        this.driveId = driveId;
        return this;
    }

    public String getDriveId() {
        return driveId;
    }

    public CompleteFileResponseBody setFileId(String fileId) {
        this.fileId = fileId;
        return this;
    }

    public String getFileId() {
        return fileId;
    }

    public CompleteFileResponseBody setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public CompleteFileResponseBody setSize(Long size) {
        this.size = size;
        return this;
    }

    public Long getSize() {
        return size;
    }
}
