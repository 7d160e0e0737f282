/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model UpdateDriveRequest (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class UpdateDriveRequest extends com.aliyun.tea.TeaModel {
    public String driveId;
    public Long totalSize;

    public UpdateDriveRequest setDriveId(String driveId) {
        this.driveId = driveId;
        return this;
    }

    public String getDriveId() {
        return driveId;
    }

    public UpdateDriveRequest setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
        return this;
    }

    public Long getTotalSize() {
        return totalSize;
    }
}
