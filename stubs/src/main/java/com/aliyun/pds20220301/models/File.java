/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model File (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class File extends com.aliyun.tea.TeaModel {
    public String driveId;
    public String fileId;
    public String parentFileId;
    public String name;
    public String type;
    public Long size;
    public String category;
    public String downloadUrl;
    public String thumbnail;
    public String createdAt;
    public String updatedAt;
    public String trashedAt;

    public File setDriveId(String driveId) {
        this.driveId = driveId;
        return this;
    }

    public String getDriveId() {
        return driveId;
    }

    public File setFileId(String fileId) {
        this.fileId = fileId;
        return this;
    }

    public String getFileId() {
        return fileId;
    }

    public File setParentFileId(String parentFileId) {
        this.parentFileId = parentFileId;
        return this;
    }

    public String getParentFileId() {
        return parentFileId;
    }

    public File setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public File setType(String type) {
        this.type = type;
        return this;
    }

    public String getType() {
        return type;
    }

    public File setSize(Long size) {
        this.size = size;
        return this;
    }

    public Long getSize() {
        return size;
    }

    public File setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public File setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public File setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public File setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
