/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model CreateFileRequest (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class CreateFileRequest extends com.aliyun.tea.TeaModel {
    public String driveId;
    public String parentFileId;
    public String name;
    public String type;
    public String checkNameMode;
    public Long size;

    public CreateFileRequest setDriveId(String driveId) {
        this.driveId = driveId;
        return this;
    }

    public String getDriveId() {
        return driveId;
    }

    public CreateFileRequest setParentFileId(String parentFileId) {
        this.parentFileId = parentFileId;
        return this;
    }

    public String getParentFileId() {
        return parentFileId;
    }

    public CreateFileRequest setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public CreateFileRequest setType(String type) {
        this.type = type;
        return this;
    }

    public String getType() {
        return type;
    }

    public CreateFileRequest setCheckNameMode(String checkNameMode) {
        this.checkNameMode = checkNameMode;
        return this;
    }

    public CreateFileRequest setSize(Long size) {
        this.size = size;
        return this;
    }

    public Long getSize() {
        return size;
    }
}
