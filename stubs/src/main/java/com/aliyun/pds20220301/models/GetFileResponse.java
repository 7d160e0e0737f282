/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model GetFileResponse (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class GetFileResponse extends com.aliyun.tea.TeaModel {
    public java.util.Map<String, String> headers;
    public Integer statusCode;
    public File body;

    public GetFileResponse setHeaders(java.util.Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public java.util.Map<String, String> getHeaders() {
        return headers;
    }

    public GetFileResponse setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public GetFileResponse setBody(File body) {
        this.body = body;
        return this;
    }

    public File getBody() {
        return body;
    }
}
