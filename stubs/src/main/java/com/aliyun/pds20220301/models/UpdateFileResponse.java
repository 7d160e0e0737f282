/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model UpdateFileResponse (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class UpdateFileResponse extends com.aliyun.tea.TeaModel {
    public java.util.Map<String, String> headers;
    public Integer statusCode;
    public File body;

    public UpdateFileResponse setHeaders(java.util.Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public java.util.Map<String, String> getHeaders() {
        return headers;
    }

    public UpdateFileResponse setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public UpdateFileResponse setBody(File body) {
        this.body = body;
        return this;
    }

    public File getBody() {
        return body;
    }
}
