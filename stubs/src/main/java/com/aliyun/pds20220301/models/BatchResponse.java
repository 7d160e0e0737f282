/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model BatchResponse (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class BatchResponse extends com.aliyun.tea.TeaModel {
    public java.util.Map<String, String> headers;
    public Integer statusCode;
    public BatchResponseBody body;

    public BatchResponse setHeaders(java.util.Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public java.util.Map<String, String> getHeaders() {
        return headers;
    }

    public BatchResponse setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public BatchResponse setBody(BatchResponseBody body) {
        this.body = body;
        return this;
    }

    public BatchResponseBody getBody() {
        return body;
    }
}
