/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model Drive (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class Drive extends com.aliyun.tea.TeaModel {
    public String domainId;
    public String driveId;
    public Long totalSize;
    public Long usedSize;

    public Drive setDomainId(String domainId) {
        this.domainId = domainId;
        return this;
    }

    public String getDomainId() {
        return domainId;
    }

    public Drive setDriveId(String driveId) {
        this.driveId = driveId;
        return this;
    }

    public String getDriveId() {
        return driveId;
    }

    public Drive setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
        return this;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    public Long getUsedSize() {
        return usedSize;
    }
}
