/*
 * Mutable holder for one block's transfer record. It stores identity (numeric id, block id, name,
 * driver), the local path, record details, size progress, a checksum and the transfer id, status
 * and type. Every field is private and reached only through its getter and setter. Setters store
 * values as given, with no validation or cross-field checks.
 */
package com.dranotec.sdk.repository.ido;

public class Block {

    /**
     * Numeric key, 0 until set, kept separate from the string blockId.
     */
    private long id;

    private int recordCount;

    private String driverId;

    private String blockId;

    private String blockName;

    private String localPath;

    private String recordInfo;

    /**
     * Neither setter checks this against totalSize, so any ratio of the two is only as sound as
     * the values callers store.
     */
    private long currentSize;

    private long totalSize;

    /**
     * Stored as given; no hashing happens in this class.
     */
    private String sha;

    private String transferId;

    /**
     * Plain ints with no named constants here; their meaning comes from the code that sets them,
     * and both default to 0.
     */
    private int transferStatus;

    private int transferType;

    /**
     * Independent of recordCount, with its own setter; setting one never changes the other.
     */
    private int count;

    public String getBlockId() {
        return blockId;
    }

    public String getBlockName() {
        return blockName;
    }

    public int getCount() {
        return count;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public String getDriverId() {
        return driverId;
    }

    public long getId() {
        return id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public String getRecordInfo() {
        return recordInfo;
    }

    public String getSha() {
        return sha;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getTransferId() {
        return transferId;
    }

    public int getTransferStatus() {
        return transferStatus;
    }

    public int getTransferType() {
        return transferType;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public void setRecordInfo(String recordInfo) {
        this.recordInfo = recordInfo;
    }

    public void setSha(String sha) {
        this.sha = sha;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    public void setTransferStatus(int transferStatus) {
        this.transferStatus = transferStatus;
    }

    public void setTransferType(int transferType) {
        this.transferType = transferType;
    }
}
