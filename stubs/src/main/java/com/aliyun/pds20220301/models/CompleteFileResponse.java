/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK model CompleteFileResponse (not served by any registry): the members the app calls.
 */
package com.aliyun.pds20220301.models;

public class CompleteFileResponse extends com.aliyun.tea.TeaModel {
    public java.util.Map<String, String> headers;
    public Integer statusCode;
    public CompleteFileResponseBody body;

    public CompleteFileResponse setHeaders(java.util.Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public java.util.Map<String, String> getHeaders() {
        return headers;
    }

    public CompleteFileResponse setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public CompleteFileResponse setBody(CompleteFileResponseBody body) {
        this.body = body;
        return this;
    }

    public CompleteFileResponseBody getBody() {
        return body;
    }
}
