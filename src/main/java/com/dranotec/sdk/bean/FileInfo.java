/*
 * Database-mapped file or folder node stored in the t_node table, extending BaseBean. Each field
 * is bound to a column by @Column, mostly through the constants in the nested Impl interface,
 * while update_time, create_time and trash_time are written as literals. The id is the identity
 * key generated by the database, and the Long id and parentId are separate columns from the String
 * nodeId and nodeParentId.
 */
package com.dranotec.sdk.bean;

import com.dranotec.sdk.repository.sqlitetools.BaseBean;
import com.dranotec.sdk.repository.sqlitetools.annotation.Annotation;
import com.dranotec.sdk.repository.sqlitetools.annotation.Column;
import com.dranotec.sdk.repository.sqlitetools.annotation.Entity;
import com.dranotec.sdk.repository.sqlitetools.annotation.GeneratedValue;
import com.dranotec.sdk.repository.sqlitetools.annotation.Id;

/**
 * The table name and every column name below form the persisted schema, so renaming any of them
 * changes which stored data this bean maps to.
 */
@Entity(table = "t_node")
public class FileInfo extends BaseBean {

    @Column(name = Impl.STATE)
    private String state;

    @Column(name = Impl.UUID)
    private String uuid;

    /**
     * Identity primary key under the IDENTITY strategy: the database assigns the value, so a
     * freshly built instance carries no id of its own.
     */
    @Id
    @GeneratedValue(strategy = Annotation.GenerationType.IDENTITY)
    @Column(name = Impl.ID)
    private Long id;

    /**
     * These three column names are literals rather than Impl constants, so code that looks columns
     * up through Impl has no constant for them.
     */
    @Column(name = "update_time")
    private String updateTime;

    @Column(name = "create_time")
    private String createTime;

    /**
     * The Java field is hash but the column is sha, so queries must use the column name, not the
     * field name.
     */
    @Column(name = Impl.SHA)
    private String hash;

    @Column(name = Impl.SERVER_PATH)
    private String serverPath;

    /**
     * parentId is a Long, unlike the String nodeParentId further down; they are separate columns
     * and neither is derived from the other here.
     */
    @Column(name = Impl.PARENT_ID)
    private Long parentId;

    @Column(name = Impl.NODE_ID)
    private String nodeId;

    @Column(name = Impl.LOCAL_THUMBNAIL)
    private String localThumbnail;

    @Column(name = Impl.LOCAL_PATH)
    private String localPath;

    @Column(name = Impl.DRIVER_ID)
    private String driverId;

    @Column(name = Impl.DOWNLOAD_URL)
    private String downloadUrl;

    /**
     * Boxed Long, null when unset; unboxing it without a check throws NullPointerException.
     */
    @Column(name = Impl.SIZE)
    private Long size;

    @Column(name = Impl.NODE_PARENT_ID)
    private String nodeParentId;

    /**
     * Holds the string that isFolder compares against.
     */
    @Column(name = Impl.TYPE)
    private String type;

    @Column(name = Impl.NODE_NAME)
    private String nodeName;

    /**
     * Field category maps to the column named catalog through the constant CATAGLOG.
     */
    @Column(name = Impl.CATAGLOG)
    private String category;

    @Column(name = Impl.THUMBNAIL)
    private String thumbnail;
    @Column(name = "trash_time")
    private String trashTime;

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

    public String getTrashTime() {
        return trashTime;
    }

    public String getType() {
        return type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * True only when type is exactly folder, case-sensitive, so a type of Folder gives false; a
     * null type also gives false because the literal is the receiver of equals.
     */
    public boolean isFolder() {
        return "folder".equals(this.type);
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

    public void setTrashTime(String trashTime) {
        this.trashTime = trashTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public interface Impl {
        String STATE = "state";
        String UUID = "uuid";
        String ID = "id";
        String SHA = "sha";
        String SERVER_PATH = "server_path";
        String PARENT_ID = "parent_id";
        String NODE_ID = "node_id";
        String LOCAL_THUMBNAIL = "local_thumbnail";
        String LOCAL_PATH = "local_path";
        String DRIVER_ID = "driver_id";
        String DOWNLOAD_URL = "download_url";
        String SIZE = "size";
        String NODE_PARENT_ID = "node_parent_id";
        String TYPE = "type";
        String NODE_NAME = "node_name";
        String CATAGLOG = "catalog";
        String THUMBNAIL = "thumbnail";
    }
}
