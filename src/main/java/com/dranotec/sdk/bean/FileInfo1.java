/*
 * Plain bean for a file identified by string ids (fileId, parentId, uploadId), plus its name,
 * size, type, category, timestamps, thumbnail and two URLs. It has no persistence mapping and no
 * behaviour beyond getters and setters.
 */
package com.dranotec.sdk.bean;

public class FileInfo1 {

    private String fileId;

    private String parentId;

    private String uploadId;

    private String name;

    /**
     * Boxed Long, null until set, so callers must check it before unboxing.
     */
    private Long size;

    /**
     * Stored under mDownloadUrl but exposed as getDownloadUrl and setDownloadUrl, so the m prefix
     * never appears in the accessor names.
     */
    private String mDownloadUrl;

    private String fileType;

    private String category;

    /**
     * updateAt and createAt are kept as strings; no parsing or format check happens here.
     */
    private String updateAt;

    /**
     * mUrl is a separate field from mDownloadUrl; setUrl leaves the download URL untouched, and
     * the reverse holds too.
     */
    private String mUrl;

    private String createAt;

    private String thumbnail;

    public String getCategory() {
        return category;
    }

    public String getCreateAt() {
        return createAt;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileType() {
        return fileType;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public Long getSize() {
        return size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public String getUploadId() {
        return uploadId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
