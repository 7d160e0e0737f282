/*
 * Bean for a drive: its domain, owner, id, and its total and used sizes.
 */
package com.dranotec.sdk.bean;

public class DriverInfo {

    private String domainId;

    private String owner;

    private String driverId;

    /**
     * totalSize and useSize are boxed Long, so they are null until set and unboxing them unchecked
     * throws NullPointerException.
     */
    private Long totalSize;

    private Long useSize;

    public String getDomainId() {
        return domainId;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getOwner() {
        return owner;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    public Long getUseSize() {
        return useSize;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public void setUseSize(Long useSize) {
        this.useSize = useSize;
    }
}
