/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model GetDownloadUrlResponseBody (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class GetDownloadUrlResponseBody extends com.aliyun.tea.TeaModel {
    public String url;
    public Long size;
    public String expiration;

    public GetDownloadUrlResponseBody setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public GetDownloadUrlResponseBody setSize(Long size) {
        this.size = size;
        return this;
    }

    public Long getSize() {
        return size;
    }
}
