/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model RestoreFileResponse (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class RestoreFileResponse extends com.aliyun.tea.TeaModel {
    public java.util.Map<String, String> headers;
    public Integer statusCode;
    public java.util.Map<String, String> body;

    public RestoreFileResponse setHeaders(java.util.Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public java.util.Map<String, String> getHeaders() {
        return headers;
    }

    public RestoreFileResponse setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public RestoreFileResponse setBody(java.util.Map<String, String> body) {
        this.body = body;
        return this;
    }

    public java.util.Map<String, String> getBody() {
        return body;
    }
}
