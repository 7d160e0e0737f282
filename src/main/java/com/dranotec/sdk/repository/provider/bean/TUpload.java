/*
 * Maps one row of the t_upload table to a bean. Its columns match TBlock's except for the parent
 * link: parent_file_id holds a String where TBlock has a Long parent_id. id is a
 * database-generated identity key, and every field is boxed, so any of them may be null. Impl
 * repeats each @Column name as a constant, and no method here does more than read or write one
 * field.
 */
package com.dranotec.sdk.repository.provider.bean;

import com.dranotec.sdk.repository.sqlitetools.BaseBean;
import com.dranotec.sdk.repository.sqlitetools.annotation.Annotation;
import com.dranotec.sdk.repository.sqlitetools.annotation.Column;
import com.dranotec.sdk.repository.sqlitetools.annotation.Entity;
import com.dranotec.sdk.repository.sqlitetools.annotation.GeneratedValue;
import com.dranotec.sdk.repository.sqlitetools.annotation.Id;

/**
 * 文件上传表
 */
@Entity(table = "t_upload")
public class TUpload extends BaseBean {

    public interface Impl {
        /**
         * Identity key column, generated by the database.
         */
        String ID = "id";
        String DRIVER_ID = "driver_id";    //驱动id
        /**
         * A text column backed by the String field parentFileId, not by a Long as in TBlock.
         */
        String PARENT_FILE_ID = "parent_file_id";  //父文件Id
        String ETAG = "etag";    //etag
        String TRANSFER_TYPE = "transfer_type";   //传输类型
        String TRANSFER_STATUS = "transfer_status";  //传输状态
        String LOCAL_PATH = "local_path";    //本地路径
        String FILE_NAME = "file_name";   //文件名称
        String FILE_ID = "file_id";    //文件id
        String UPLOAD_URL = "upload_url";   //上传地址
        String CURRENT_SIZE = "current_size";   //当前大小
        String TOTAL_SIZE = "total_size";  //文件总大小
        String TRANSFER_ID = "transfer_id";   //通信Id
        String NUMBER = "number";   //分片块的个数

    }

    /**
     * 上传id
     */
    @Column(name = "id")
    @Id
    @GeneratedValue(strategy = Annotation.GenerationType.IDENTITY)
    private Long id;

    /**
     * 上传单节点id
     */
    @Column(name = "transfer_id")
    private String transferId;

    /**
     * 上传驱动id
     */
    @Column(name = "driver_id")
    private String driverId;

    /**
     * 父文件id
     */
    @Column(name = "parent_file_id")
    private String parentFileId;

    /**
     * 文件名字
     */
    @Column(name = "file_name")
    private String fileName;

    /**
     * 本地路径
     */
    @Column(name = "local_path")
    private String localPath;

    /**
     * 云端文件id
     */
    @Column(name = "file_id")
    private String fileId;

    /**
     * etag
     */
    @Column(name = "etag")
    private String eTag;

    /**
     * 上传类型
     */
    @Column(name = "transfer_type")
    private Integer transferType;

    /**
     * 上传状态
     */
    @Column(name = "transfer_status")
    private Integer transferStatus;


    /**
     * 上传地址
     */
    @Column(name = "upload_url")
    private String uploadUrl;

    /**
     * 上传的数据大小
     */
    @Column(name = "current_size")
    private Long currentSize;

    /**
     * 上传的文件的总大小
     */
    @Column(name = "total_size")
    private Long totalSize;


    /**
     * 分片的个数
     */
    @Column(name = "number")
    private Long number;


    /**
     * Boxed Long, null until set; nothing here ties it to totalSize.
     */
    public Long getCurrentSize() {
        return currentSize;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getETag() {
        return eTag;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Null for a bean that has not yet been given its generated key.
     */
    public Long getId() {
        return id;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * A Long count held in the number column; zero and null are both accepted.
     */
    public Long getNumber() {
        return number;
    }

    /**
     * Returns the String parent link, so compare it with equals, not ==.
     */
    public String getParentFileId() {
        return parentFileId;
    }

    /**
     * With currentSize 30 and totalSize 120, progress is 30/120 = 25%, but nothing here computes
     * it.
     */
    public Long getTotalSize() {
        return totalSize;
    }

    public String getTransferId() {
        return transferId;
    }

    /**
     * Integer state code, stored without checks.
     */
    public Integer getTransferStatus() {
        return transferStatus;
    }

    public Integer getTransferType() {
        return transferType;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    /**
     * Accepts any Long, including null or a value above totalSize.
     */
    public void setCurrentSize(Long currentSize) {
        this.currentSize = currentSize;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setNumber(Long number) {
        this.number = number;
    }

    /**
     * Stores the id as given; it is not checked against any row.
     */
    public void setParentFileId(String parentFileId) {
        this.parentFileId = parentFileId;
    }

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    public void setTransferStatus(Integer transferStatus) {
        this.transferStatus = transferStatus;
    }

    /**
     * An Integer code; TSlice documents 1 and 2 for its own transfer_type, but this class sets no
     * range.
     */
    public void setTransferType(Integer transferType) {
        this.transferType = transferType;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }
}
