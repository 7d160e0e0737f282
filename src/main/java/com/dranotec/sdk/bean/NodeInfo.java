/*
 * Plain bean carrying the same node fields as FileInfo except uuid and trashTime, with no table
 * mapping and no isFolder helper. Values are only stored and returned; nothing is validated or
 * derived.
 */
package com.dranotec.sdk.bean;

public class NodeInfo {

    private String state;

    /**
     * Nothing generates id here, so it holds whatever the caller sets, including null.
     */
    private Long id;

    private String updateTime;

    private String createTime;

    /**
     * Named hash as in FileInfo, where the same value maps to the column sha.
     */
    private String hash;

    private String serverPath;

    private Long parentId;

    /**
     * nodeId and nodeParentId are Strings separate from the Long id and parentId; setting one pair
     * does not touch the other.
     */
    private String nodeId;

    private String localThumbnail;

    private String localPath;

    private String driverId;

    private String downloadUrl;

    /**
     * Boxed Long, null until set; unboxing it unchecked throws NullPointerException.
     */
    private Long size;

    private String nodeParentId;

    /**
     * Unlike FileInfo there is no isFolder helper, so any folder test must compare this raw string
     * directly.
     */
    private String type;

    private String nodeName;

    /**
     * FileInfo stores the same value in a column named catalog.
     */
    private String category;

    private String thumbnail;

    public String getCategory() {
        return category;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getHash() {
        return hash;
    }

    public Long getId() {
        return id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getLocalThumbnail() {
        return localThumbnail;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getNodeParentId() {
        return nodeParentId;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getServerPath() {
        return serverPath;
    }

    public Long getSize() {
        return size;
    }

    public String getState() {
        return state;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setLocalThumbnail(String localThumbnail) {
        this.localThumbnail = localThumbnail;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setNodeParentId(String nodeParentId) {
        this.nodeParentId = nodeParentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
