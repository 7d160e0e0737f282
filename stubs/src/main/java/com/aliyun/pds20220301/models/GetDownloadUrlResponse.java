/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model GetDownloadUrlResponse (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class GetDownloadUrlResponse extends com.aliyun.tea.TeaModel {
    public java.util.Map<String, String> headers;
    public Integer statusCode;
    public GetDownloadUrlResponseBody body;

    public GetDownloadUrlResponse setHeaders(java.util.Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public java.util.Map<String, String> getHeaders() {
        return headers;
    }

    public GetDownloadUrlResponse setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public GetDownloadUrlResponse setBody(GetDownloadUrlResponseBody body) {
        this.body = body;
        return this;
    }

    public GetDownloadUrlResponseBody getBody() {
        return body;
    }
}
