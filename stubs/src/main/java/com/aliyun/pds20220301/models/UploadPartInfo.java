/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model UploadPartInfo (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class UploadPartInfo extends com.aliyun.tea.TeaModel {
    public String etag;
    public Integer partNumber;
    public Long partSize;
    public String uploadUrl;

    public UploadPartInfo setEtag(String etag) {
        this.etag = etag;
        return this;
    }

    public String getEtag() {
        return etag;
    }

    public UploadPartInfo setPartNumber(Integer partNumber) {
        this.partNumber = partNumber;
        return this;
    }

    public Integer getPartNumber() {
        return partNumber;
    }

    public UploadPartInfo setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
        return this;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }
}
