/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model GetUploadUrlResponse (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class GetUploadUrlResponse extends com.aliyun.tea.TeaModel {
    public java.util.Map<String, String> headers;
    public Integer statusCode;
    public GetUploadUrlResponseBody body;

    public GetUploadUrlResponse setHeaders(java.util.Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public java.util.Map<String, String> getHeaders() {
        return headers;
    }

    public GetUploadUrlResponse setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public GetUploadUrlResponse setBody(GetUploadUrlResponseBody body) {
        this.body = body;
        return this;
    }

    public GetUploadUrlResponseBody getBody() {
        return body;
    }
}
