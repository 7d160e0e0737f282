/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model CreateFileResponse (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class CreateFileResponse extends com.aliyun.tea.TeaModel {
    public java.util.Map<String, String> headers;
    public Integer statusCode;
    public CreateFileResponseBody body;

    public CreateFileResponse setHeaders(java.util.Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public java.util.Map<String, String> getHeaders() {
        return headers;
    }

    public CreateFileResponse setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public CreateFileResponse setBody(CreateFileResponseBody body) {
        this.body = body;
        return this;
    }

    public CreateFileResponseBody getBody() {
        return body;
    }
}
